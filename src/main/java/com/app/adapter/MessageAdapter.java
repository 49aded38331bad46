/*
 * Builds the views of a chat transcript from a list of Message objects, one vertical LinearLayout
 * per message. The constructor and refresh compute a map from list position to a date heading, and
 * getView reads that map to put a centered gray heading above the message that opens a date.
 * getView then adds a bubble for the text, with emoticon codes drawn as images through
 * applyEmoticons, followed by one view per supported attachment. Taps on photos, animated images
 * and files go through openLink to an ACTION_VIEW intent. The list is held by reference, so after
 * the caller changes it refresh must run to realign headings with positions.
 */
package com.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.app.config.Config;
import com.app.model.Message;
import com.app.service.AppController;
import com.app.utils.DateUtils;
import com.app.utils.Utils;
import com.fb.chat.R;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class MessageAdapter extends BaseAdapter {

    LayoutInflater inflater;
    ArrayList<Message> messages = new ArrayList<Message>();
    private Context context;
    boolean initialized = true;
    // store date heading for messages
    HashMap<Integer, String> dateHeaders = new HashMap<Integer, String>();
    long timeOffset;

    // emoticons
    public static HashMap<String, Integer> emoticons = new HashMap<String, Integer>();

    static {
        // Maps each text code to its drawable; applyEmoticons scans message text for these keys
        // and StickerAdapter lists them as the first picker cells, so an added entry shows up in
        // both places.
        emoticons.put(":)", R.drawable.e1);
        emoticons.put(":(", R.drawable.e2);
        emoticons.put(":P", R.drawable.e3);
        emoticons.put("=D", R.drawable.e4);
        emoticons.put(":o", R.drawable.e5);
        emoticons.put(";)", R.drawable.e6);
        emoticons.put("8-)", R.drawable.e7);
        emoticons.put("B|", R.drawable.e8);
        emoticons.put(">:(", R.drawable.e9);
        emoticons.put(":/", R.drawable.e10);
        emoticons.put(":'(", R.drawable.e11);
        emoticons.put("O:)", R.drawable.e12);
        emoticons.put(":*", R.drawable.e13);
        emoticons.put("^_^", R.drawable.e14);
        emoticons.put("-_-", R.drawable.e15);
        emoticons.put("o.O", R.drawable.e16);
        emoticons.put("O.o", R.drawable.e17);
        emoticons.put(":3", R.drawable.e18);
        emoticons.put(">:o", R.drawable.e19);
        emoticons.put(":v", R.drawable.e20);
        emoticons.put(":poop:", R.drawable.e21);
        emoticons.put(":|]", R.drawable.e22);
        emoticons.put("3:)", R.drawable.e23);
        emoticons.put("(y)", R.drawable.e24);
        emoticons.put("<3", R.drawable.e25);
    }

    public MessageAdapter(Context context, ArrayList<Message> messages) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        TimeZone tz = TimeZone.getDefault();
        this.timeOffset = tz.getOffset(new Date().getTime());
        // The offset from the default time zone is replaced by zero, so each date below is built
        // from the raw timestamp.
        this.timeOffset = 0l;
        // The caller's list is kept rather than copied, so later additions to it are seen by
        // getCount and getView.
        this.messages = messages;
        // create date headers
        for (int i = 0; i < this.messages.size(); i++) {
            Date curDate = new Date(this.messages.get(i).getTimestamp() + this.timeOffset);
            String curDateStr;

            if (DateUtils.isToday(curDate)) {
                curDateStr = "Today";
            } else {
                curDateStr = new SimpleDateFormat("dd/MM/yyyy").format(curDate);
            }

            // Only the first position carrying a given date string gets a heading, checked against
            // every heading stored so far: messages on days A, B, A get headings at positions 0
            // and 1 only, since the third date string is already a value.
            if (!this.dateHeaders.containsValue(curDateStr)) {
                this.dateHeaders.put(i, curDateStr);
            }
        }
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Walks the text one index at a time and, at each index, tries the emoticon keys in the map's
     * iteration order; the first key whose characters match exactly is covered by an ImageSpan of
     * its drawable, and the index jumps past the match. For "ok :) <3", ":)" is spanned over 3..5
     * and "<3" over 6..8. The original characters stay in the text and are only drawn as images.
     */
    public Spannable applyEmoticons(Context context, String message) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(message);
        for (int i = 0; i < builder.length(); i++)
            for (Map.Entry<String, Integer> entry : emoticons.entrySet()) {
                String key = entry.getKey();
                // The length check keeps subSequence in bounds when a key is longer than the text
                // left after index i.
                if (i + key.length() <= builder.length() && builder.subSequence(i, i + key.length()).toString().equals(key)) {
                    builder.setSpan(new ImageSpan(context, entry.getValue()), i, i + key.length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Subtracting one offsets the outer loop's own increment; after ":)" at index
                    // 3 the next test starts at index 5.
                    i += key.length() - 1;
                    break;
                }
            }
        return builder;

    }

    /**
     * A new layout is inflated on each call and convertView is not reused, so each row is rebuilt
     * from the message and the date-heading map.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Message message = messages.get(position);
        // inflate the layout
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.layout_message, null, false);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        boolean me = false;

        // A message counts as "me" when its sender id equals the id of AppController's current
        // buddy; that choice sets alignment, text color and bubble background below.
        if (AppController.getInstance().getCurrentBuddy().getUserId() == message.getSenderId()) {
            me = true;
        }

        if (this.dateHeaders.containsKey(position)) {
            final String curDate = this.dateHeaders.get(position);
            LinearLayout.LayoutParams params1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

            TextView dateText = new TextView(context);
            dateText.setLayoutParams(params1);
            dateText.setTextColor(Color.GRAY);
            dateText.setGravity(Gravity.CENTER);
            dateText.setPadding(10, 10, 10, 10);
            dateText.setTextSize(13);
            dateText.setText(curDate);

            layout.addView(dateText);
        }

        int top = 0;

        // Vertical margins group consecutive messages from one sender: the outer edges of a run
        // get 25 and inner edges get 1. For senders A, A, B, position 0 has top 25 and bottom 1,
        // position 1 top 1 and bottom 25, position 2 both 25.
        if (position == 0 || message.getSenderId() != messages.get(position - 1).getSenderId()) {
            top = 25;
        } else {
            top = 1;
        }

        int bottom = 0;

        if (position == messages.size() - 1 || message.getSenderId() != messages.get(position + 1).getSenderId()) {
            bottom = 25;
        } else {
            bottom = 1;
        }

        int paddingLeft = 30;
        int paddingRight = 10;
        int bgResource = R.drawable.bg_chat_me;

        // for own messages
        if (me) {
            paddingLeft = 30;
            paddingRight = 10;
            params.gravity = Gravity.RIGHT;
            bgResource = R.drawable.bg_chat_me;
            // The 300 margin on the opposite side keeps the bubble away from the far edge, so the
            // two kinds of message sit on different sides.
            params.setMargins(300, top, 10, bottom);
        } else {
            paddingLeft = 10;
            paddingRight = 30;
            params.gravity = Gravity.LEFT;
            bgResource = R.drawable.bg_chat_you;
            params.setMargins(10, top, 300, bottom);
        }

        // Blank or whitespace-only bodies produce no text bubble, so a message with only
        // attachments shows just those views.
        if (message.getBody() != null && !message.getBody().trim().isEmpty()) {
            TextView messageTextView = new TextView(context);
            messageTextView.setMinHeight((int)Utils.dpToPx(context, 30.0F));
            messageTextView.setGravity(Gravity.CENTER_VERTICAL);
            if (me) {
                messageTextView.setTextColor(Color.WHITE);
            } else {
                messageTextView.setTextColor(Color.BLACK);
            }

            // The same params object goes on the text, image and file views, so all views of one
            // message share its alignment and margins.
            messageTextView.setLayoutParams(params);


            messageTextView.setText(applyEmoticons(context, message.getBody()));
            messageTextView.setPadding(paddingLeft, 10, paddingRight, 10);
            messageTextView.setBackgroundResource(bgResource);
            layout.addView(messageTextView);

        }

        for (int i = 0; i < message.getAttachments().size(); i++) {
            final Message.Attachment attachment = message.getAttachments().get(i);

            // Photos, stickers and animated images load their preview URL through Picasso; only
            // photos and animated images are made tappable to open the full URL. Types other than
            // these and "file" add no view.
            if (attachment.getAttachType().equals("photo") || attachment.getAttachType().equals("sticker") || attachment.getAttachType().equals("animated_image")) {
                ImageView imgView = new ImageView(context);
                imgView.setLayoutParams(params);
                imgView.setPadding(paddingLeft, 10, paddingRight, 10);
                // The target size is Config.imageScale times the attachment size, and the
                // int cast truncates toward zero.
                Picasso.with(context).load(attachment.getPreviewUrl()).resize((int)(Config.imageScale * attachment.getWidth()), (int)(Config.imageScale * attachment.getHeight())).into(imgView);
                layout.addView(imgView);

                if (attachment.getAttachType().equals("photo") || attachment.getAttachType().equals("animated_image")) {
                    imgView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openLink(attachment.getUrl());
                        }
                    });
                }
            }
            else if (attachment.getAttachType().equals("file")) {
                TextView fileText = new TextView(context);
                fileText.setLayoutParams(params);
                fileText.setText(attachment.getName());

                if (me) {
                    fileText.setTextColor(Color.WHITE);
                } else {
                    fileText.setTextColor(Color.BLACK);
                }

                fileText.setPadding(paddingLeft, 10, paddingRight, 10);
                fileText.setBackgroundResource(bgResource);
                fileText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_file, 0, 0, 0);
                layout.addView(fileText);
                fileText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openLink(attachment.getUrl());
                    }
                });
            }

        }

        return layout;
    }

    /**
     * Starts, from the adapter's context, an activity that handles ACTION_VIEW for the parsed URI.
     */
    private void openLink(String name) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(name));
        context.startActivity(browserIntent);
    }

    /**
     * Rebuilds the date headings with the constructor's rules, clearing first so headings at old
     * positions are dropped, then notifies the list so getView reads the new map. Call it after
     * the shared message list changes.
     */
    public void refresh() {
        this.dateHeaders.clear();
        for (int i = 0; i < messages.size(); i++) {
            Date curDate = new Date(this.messages.get(i).getTimestamp() + this.timeOffset);
            String curDateStr = "";

            if (DateUtils.isToday(curDate)) {
                curDateStr = "Today";
            } else {
                curDateStr = new SimpleDateFormat("dd/MM/yyyy").format(curDate);
            }

            if (!this.dateHeaders.containsValue(curDateStr)) {
                this.dateHeaders.put(i, curDateStr);
            }
        }
        notifyDataSetChanged();
    }
}
