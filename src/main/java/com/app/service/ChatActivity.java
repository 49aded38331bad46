/*
 * Drives the chat screen: it binds three lists and a sticker grid to AppController's shared
 * collections and redraws them on each ACTION_UPDATE broadcast from MyService. Messages are sent
 * and histories loaded through call(), which fetches on a worker thread and applies the answer on
 * the main thread. showChat() is the one place that rebuilds the visible conversation, refilling
 * AppController's message list that messageAdapter reads. Every path that changes the selection or
 * a buddy's messages therefore ends by calling it. onCreate must check the session before building
 * any adapter, because without an account id it finishes early.
 */
package com.app.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import com.app.adapter.MessageAdapter;
import com.app.adapter.StickerAdapter;
import com.app.adapter.UserAdapter;
import com.app.config.Config;
import com.app.listener.ChatListener;
import com.app.model.Buddy;
import com.app.model.Message;
import com.fb.chat.R;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.function.Consumer;

/**
 * The chat screen: the buddy list, the open chats, the conversation of the selected buddy, the
 * sticker grid and the compose box.
 */
public class ChatActivity extends BaseActivity implements ChatListener {

	UserAdapter buddyAdapter;
	UserAdapter chatAdapter;
	MessageAdapter messageAdapter;
	EditText compose;

	/**
	 * Runs on the main thread for each broadcast from MyService. The first one also hides the
	 * loading cover that onCreate shows while the buddy list is still empty.
	 */
	private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			hideLoading();
			buddyAdapter.reload();
			chatAdapter.refreshView();
			showChat();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppController app = AppController.getInstance();
		if (app.getAccountId() == null) {
			// The process was restarted without a session: sign in again.
			restartToLogin();
			// Returns before setContentView, so the adapters stay null. onDestroy relies on that
			// null to skip unregistering.
			finish();
			return;
		}
		setContentView(R.layout.activity_chat);
		// Built on AppController's buddy list, the same list MyService.apply adds to. reload() is
		// called again on every broadcast.
		buddyAdapter = new UserAdapter(this, app.getBuddies(), false);
		buddyAdapter.reload();
		// The open-chat list starts empty on each creation. onBuddySelected passes each opened
		// buddy to chatAdapter.selectUser.
		chatAdapter = new UserAdapter(this, new ArrayList<Buddy>(), true);
		// showChat clears and refills this same list object in place instead of replacing it.
		messageAdapter = new MessageAdapter(this, app.getMessages());
		((ListView) findViewById(R.id.buddies)).setAdapter(buddyAdapter);
		((ListView) findViewById(R.id.chats)).setAdapter(chatAdapter);
		((ListView) findViewById(R.id.messages)).setAdapter(messageAdapter);
		((GridView) findViewById(R.id.stickers)).setAdapter(new StickerAdapter(this));
		compose = findViewById(R.id.compose);
		((EditText) findViewById(R.id.filter)).addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				buddyAdapter.setFilter(s.toString());
			}
		});
		// Sends the compose text as a body message, then clears the box even when send ignored it
		// for lack of a selected buddy or for blank text.
		findViewById(R.id.send).setOnClickListener(v -> {
			send("body", compose.getText().toString());
			compose.setText("");
		});
		// Registered only after the adapters exist, since onReceive uses all of them.
		registerReceiver(updateReceiver, new IntentFilter(MyService.ACTION_UPDATE));
		// An empty buddy list means the service has not delivered its first round yet. The cover
		// stays until the first broadcast.
		if (app.getBuddies().isEmpty()) {
			showLoading();
		}
	}

	@Override
	protected void onDestroy() {
		// buddyAdapter is null only when onCreate returned early for a missing session. In that
		// case the receiver was never registered, and unregistering it would throw.
		if (buddyAdapter != null) {
			unregisterReceiver(updateReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back does not close the screen directly; leaving goes through confirmExit.
		confirmExit();
	}

	/**
	 * Code 1 puts an emoticon key into the compose text, code 3 sends the named sticker.
	 */
	@Override
	public void onStickerSelected(int code, String value) {
		if (code == 1) {
			compose.append(value);
		} else if (code == 3) {
			send("sticker", value);
		}
	}

	/**
	 * Closes the chat with this buddy.
	 */
	@Override
	public void onChatClosed(Buddy buddy) {
		AppController app = AppController.getInstance();
		// Closing a chat that is not selected leaves the conversation as it is. Only closing the
		// selected one clears it.
		if (buddy.equals(app.getSelectedBuddy())) {
			app.setSelectedBuddy(null);
			showChat();
		}
	}

	/**
	 * Opens the chat with this buddy: from the buddy list its history is loaded, from the open
	 * chats (small) it is only switched to.
	 */
	@Override
	public void onBuddySelected(Buddy buddy, boolean small) {
		AppController.getInstance().setSelectedBuddy(buddy);
		// Clears the badge that MyService.apply counts up for buddies that are not selected, then
		// redraws the buddy list so the badge disappears.
		buddy.setUnseenCount(0);
		chatAdapter.selectUser(buddy);
		buddyAdapter.refreshView();
		showChat();
		// History is fetched only when the buddy is opened from the buddy list. Each returned
		// message goes through buddy.addMessage, the same method MyService.apply uses, and call()
		// then reruns showChat so the history appears sorted.
		if (!small) {
			Consumer<ArrayList<Message>> history = messages -> messages.forEach(buddy::addMessage);
			call(Config.loadMessageAction, MyService.MESSAGES, history, "user",
					AppController.getInstance().getAccountId(), Config.otherUserKey, buddy.getUserId() + "");
		}
	}

	/**
	 * Shows the selected buddy's messages, oldest first.
	 */
	void showChat() {
		AppController app = AppController.getInstance();
		ArrayList<Message> messages = app.getMessages();
		// Clearing first means a null selection leaves an empty conversation. The sort is
		// ascending and stable: timestamps 30, 10, 20 show as 10, 20, 30, and ties keep the order
		// they had in the buddy's list.
		messages.clear();
		if (app.getSelectedBuddy() != null) {
			messages.addAll(app.getSelectedBuddy().getMessages());
			messages.sort(Comparator.comparingLong(Message::getTimestamp));
		}
		messageAdapter.refresh();
	}

	void send(String key, String value) {
		Buddy buddy = AppController.getInstance().getSelectedBuddy();
		// Nothing is sent without a selected buddy or for whitespace-only text, and value must not
		// be null. The server's answer is parsed as one Message and added to the buddy, so the
		// sent message appears only after the round trip.
		if (buddy != null && !value.trim().isEmpty()) {
			call(Config.sendAction, Message.class, buddy::addMessage, "user", AppController.getInstance().getAccountId(),
					Config.otherUserKey, buddy.getUserId() + "", key, value);
		}
	}

	/**
	 * Calls an action of the chat server off the main thread, then applies its answer on the main
	 * thread and shows the chat again.
	 */
	private <T> void call(String action, Type type, Consumer<T> result, String... params) {
		// Each call gets its own thread, so answers can arrive in any order; each one reruns
		// showChat on the main thread. Only an IOException becomes the request_failed toast.
		new Thread(() -> {
			try {
				T answer = MyService.fetch(action, type, params);
				runOnUiThread(() -> {
					result.accept(answer);
					showChat();
				});
			} catch (IOException e) {
				e.printStackTrace();
				runOnUiThread(() -> Toast.makeText(this, R.string.request_failed, Toast.LENGTH_SHORT).show());
			}
		}).start();
	}
}
