/*
 * Backs a picker grid whose first cells are the emoticons from MessageAdapter and whose remaining
 * cells are the files under the "stickers" asset folder, listed once in the constructor. Each
 * position maps to one or the other by comparing it with the emoticon count: with 25 emoticons,
 * position 27 shows stickers[2]. Tapping a cell reports the choice to the hosting context, which
 * the constructor casts to ChatListener and so must implement it.
 */
package com.app.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.app.listener.ChatListener;
import com.fb.chat.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class StickerAdapter extends BaseAdapter {

    String[] stickers;
    Context context;
    LayoutInflater inflater;
    ChatListener callback;

    @Override
    public Object getItem(int position) {
        return getItemName(position);
    }

    public StickerAdapter(Context context) {
        this.context = context;
        callback = (ChatListener)context;
        this.inflater = LayoutInflater.from(this.context);
        this.stickers = listAssets("stickers");
    }

    private String[] listAssets(String assetPath) {
        AssetManager assets = context.getResources().getAssets();
        String[] files;
        try {
            files = assets.list(assetPath);
        } catch (IOException e) {
            e.printStackTrace();
            files = null;
        }

        return files;
    }

    @Override
    public int getCount() {
        return this.stickers.length + MessageAdapter.emoticons.size();
    }

    public String getItemName(int position) {
        if (position < MessageAdapter.emoticons.size()) {
            // Keys are copied into a new list on each call; for an unchanged HashMap the key and
            // value views iterate in the same order, so index i here matches index i of the values
            // used for the images in getView.
            return new ArrayList<String>(MessageAdapter.emoticons.keySet()).get(position);
        }
        return stickers[position - MessageAdapter.emoticons.size()];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.cell, parent, false);
        final ImageView img = layout.findViewById(R.id.iv);
        if (position < MessageAdapter.emoticons.size()) {
            img.setImageResource(new ArrayList<Integer>(MessageAdapter.emoticons.values()).get(position));
        } else {
            InputStream ims = null;
            try {
                // The asset path is the folder name plus the file name from the listing made in
                // the constructor.
                ims = context.getAssets().open("stickers/" + this.stickers[position - MessageAdapter.emoticons.size()]);
            } catch (IOException e) {
                e.printStackTrace();
            }
            img.setImageBitmap(BitmapFactory.decodeStream(ims));
            if (ims != null) {
                try {
                    ims.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position < MessageAdapter.emoticons.values().size()) {
                    // Emoticons are sent with type 1 as their code plus a trailing space, ready to
                    // insert into text; stickers are sent with type 3 as the file name with ".png"
                    // removed.
                    callback.onStickerSelected(1, new ArrayList<String>(MessageAdapter.emoticons.keySet()).get(position) + " ");
                } else {
                    callback.onStickerSelected(3, stickers[position - MessageAdapter.emoticons.size()].replace(".png", ""));
                }
            }
        });

        return layout;
    }

}
