/*
 * Fills a list with one row per MenuItem, each row showing the item's icon and label. getView
 * inflates a fresh row_more layout on every call and ignores convertView, so rows are never
 * recycled. A label containing "<b>" is rendered as HTML and hides the check view; any other label
 * is shown as plain text with the check visible.
 */
package com.app.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.model.MenuItem;
import com.fb.chat.R;

public class MenuAdapter extends BaseAdapter {

    MenuItem[] items;
    Context context;

    public MenuAdapter(Context context, MenuItem[] items) {
        this.context = context;
        this.items = items;
    }


    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(this.context);
        View row = inflater.inflate(R.layout.row_more, parent, false);
        MenuItem item = items[position];

        ImageView icon = row.findViewById(R.id.icon);
        icon.setImageResource(item.iconId);

        // The check view depends on the label's markup: "<b>Name</b>" gets bold text and no check,
        // while "Name" gets plain text and a visible check.
        if (item.label.contains("<b>")) {
            TextView title = row.findViewById(R.id.title);
            title.setText(Html.fromHtml(item.label));

            View check = row.findViewById(R.id.check);
            check.setVisibility(View.GONE);
        } else {
            TextView title = row.findViewById(R.id.title);
            title.setText(item.label);
            View check = row.findViewById(R.id.check);
            check.setVisibility(View.VISIBLE);
        }

        return row;
    }

}
