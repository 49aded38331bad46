/*
 * Shows a list of chat buddies with avatar, online marker and unseen-message badge, and tracks
 * which buddy is selected. The constructor copies the given list without duplicates, while reload
 * replaces the contents with AppController's buddies filtered by the text from setFilter. Row taps
 * and, in the small layout, the delete button report to the hosting context as a ChatListener and
 * update selectedUser before redrawing. In the small layout the selected buddy's row is
 * highlighted, so getView there needs selectedUser to be set.
 */
package com.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.config.Config;
import com.app.listener.ChatListener;
import com.app.model.Buddy;
import com.app.service.AppController;
import com.app.ui.CircleTransform;
import com.fb.chat.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class UserAdapter extends BaseAdapter {

    ArrayList<Buddy> users = new ArrayList<Buddy>();
    Context context;
    LayoutInflater inflater;
    ChatListener callback;
    String filter = "";
    boolean isSmall;
    private Buddy selectedUser;

    @Override
    public Object getItem(int position) {
        return getUser(position);
    }

    public UserAdapter(Context context, ArrayList<Buddy> users, boolean isSmall) {
        this.users.clear();

        // Duplicates are dropped through contains, which relies on Buddy's equals; the first
        // occurrence keeps its place.
        ArrayList<Buddy> cloned = (ArrayList<Buddy>)users.clone();

        for (int i = 0; i < cloned.size(); i++) {
            if (!this.users.contains(cloned.get(i))) {
                this.users.add(cloned.get(i));
            }
        }
        this.context = context;
        callback = (ChatListener)context;
        this.inflater = LayoutInflater.from(this.context);
        this.isSmall = isSmall;
    }

    public void setFilter(String s) {
        // Lower-casing here matches reload, which lower-cases display names before the contains
        // check; an empty filter matches every buddy.
        this.filter = s.toLowerCase();
        reload();
    }

    @Override
    public int getCount() {
        return this.users.size();
    }

    public Buddy getUser(int position) {
        return this.users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * A buddy not yet in the list is appended, so the selected buddy has a row to highlight.
     */
    public void selectUser(Buddy u) {
        selectedUser = u;
        if (!this.users.contains(u)) {
            this.users.add(u);
        }
        notifyDataSetChanged();
    }

    /**
     * The list is rebuilt from scratch, so users added by the constructor or selectUser that fail
     * the filter drop out. Online buddies and those with unseen messages are each inserted at the
     * front, which reverses their order: [A offline, B online, C online] becomes [C, B, A].
     */
    public synchronized void reload() {
        ArrayList<Buddy> buddies = AppController.getInstance().getBuddies();
        users.clear();

        for (int i = 0; i < buddies.size(); i++) {
            Buddy buddy = buddies.get(i);

            if (buddy.getDisplayName().toLowerCase().contains(filter)) {
                if (buddy.isOnline() || buddy.getUnseenCount() > 0) {
                    users.add(0, buddy);
                } else {
                    users.add(buddy);
                }

            }
        }
        notifyDataSetChanged();
    }

    public synchronized void refreshView() {
        notifyDataSetChanged();
    }

    private class ViewHolder {
        TextView nameView;
        ImageView avatarView;
        TextView countView;
        ImageView deleteView;

        public ViewHolder(View view) {
            nameView = view.findViewById(R.id.name);
            avatarView = view.findViewById(R.id.icon);
            countView = view.findViewById(R.id.count);
            deleteView = view.findViewById(R.id.delete);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Recycled rows carry their ViewHolder in the tag; isSmall is set only in the constructor,
        // so a recycled view has the layout this adapter chose.
        if (convertView == null) {
            if (this.isSmall) {
                convertView = inflater.inflate(R.layout.adapter_user_small, parent, false);
            } else {
                convertView = inflater.inflate(R.layout.adapter_user, parent, false);
            }

            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        final Buddy buddy = this.users.get(position);
        holder.nameView.setText(buddy.getDisplayName());
        // Config.avatarUrlPattern is used as a format pattern filled with the user id as a string.
        String imageUrl = String.format(Config.avatarUrlPattern, buddy.getUserId() + "");
        // The avatar is cropped by CircleTransform and shows default_picture until the image has
        // loaded.
        Picasso.with(context).load(imageUrl).placeholder(R.drawable.default_picture).transform(new CircleTransform()).into(holder.avatarView);

        if (buddy.isOnline()) {
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_online, 0, 0, 0);
        } else {
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_offline, 0, 0, 0);
        }

        if (this.isSmall) {
            if (buddy.getUserId() == selectedUser.getUserId()) {
                convertView.setBackgroundColor(Color.parseColor("#cdd7e0"));
            } else {
                convertView.setBackgroundColor(Color.TRANSPARENT);
            }

            convertView.findViewById(R.id.delete).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // After the chat is closed and the buddy removed, if it was the selected one
                    // the last remaining buddy is selected and reported through onBuddySelected;
                    // with none left the selection becomes null. Exceptions from that callback are
                    // printed and do not stop the update.
                    callback.onChatClosed(buddy);
                    users.remove(buddy);
                    if (buddy == selectedUser) {
                        if (users.size() > 0) {
                            try {
                                callback.onBuddySelected(users.get(users.size() - 1), isSmall);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            selectedUser = users.get(users.size() - 1);
                        } else {
                            selectedUser = null;
                        }
                    }
                    notifyDataSetChanged();
                }

            });

        }

        TextView count = convertView.findViewById(R.id.count);
        // The badge is hidden for zero unseen messages and otherwise shows the count as text.
        if (buddy.getUnseenCount() == 0) {
            count.setVisibility(View.GONE);
        } else {
            count.setVisibility(View.VISIBLE);
            count.setText(buddy.getUnseenCount() + "");
        }

        convertView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The selection changes and the list redraws even when onBuddySelected throws.
                try {
                    callback.onBuddySelected(buddy, isSmall);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                selectedUser = buddy;
                notifyDataSetChanged();
            }

        });

        return convertView;
    }

    /**
     * Returns the adapter's own list rather than a copy, so changes made by the caller alter what
     * getView shows.
     */
    public ArrayList<Buddy> getUsers() {
        return this.users;
    }

    public Buddy getSelectedUser() {
        return this.selectedUser;
    }

}
