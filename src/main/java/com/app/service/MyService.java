/*
 * Keeps AppController in step with the chat server while the service is started. onStartCommand
 * begins a loop: sync starts a worker thread, syncOnce fetches the buddy list and the messages
 * newer than the last sync time, and apply merges them on the main thread before the next round is
 * posted. The running flag is written and read only on the main thread, and it stops the loop: a
 * round already in flight checks it before applying and rescheduling. fetch is also the shared
 * HTTP helper for the activities and tests. Changes are announced with an ACTION_UPDATE broadcast
 * limited to this package.
 */
package com.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.app.config.Config;
import com.app.model.Buddy;
import com.app.model.BuddyListResponse;
import com.app.model.Message;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * The background service: from start to stop it fetches the buddy list and pulls new messages into
 * AppController, and tells the chat screen of each change with an ACTION_UPDATE broadcast.
 */
public class MyService extends Service {
	public static final String ACTION_UPDATE = "com.fb.chat.UPDATE";
	public static final long POLL_DELAY = 3000;
	/**
	 * Gson needs the full generic type to build an ArrayList of Message rather than a list of
	 * plain maps.
	 */
	public static final Type MESSAGES = new TypeToken<ArrayList<Message>>() {
	}.getType();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean running;
	private boolean synced;
	/**
	 * Posted to the main-looper handler, but it only spawns a thread, so the network calls never
	 * block the main thread.
	 */
	private final Runnable sync = () -> new Thread(this::syncOnce).start();

	/**
	 * Calls an action of the chat server with the given name and value pairs and reads its JSON
	 * answer. Any answer but a success throws.
	 */
	public static <T> T fetch(String action, Type type, String... params) throws IOException {
		// Parameters come as name, value pairs, and only the values are URL-encoded. An unpaired
		// last name is dropped. For example ("user","7","since","0") gives base + action +
		// "?user=7&since=0&", with a trailing ampersand.
		StringBuilder url = new StringBuilder(Config.apiBaseUrl).append(action).append('?');
		for (int i = 0; i + 1 < params.length; i += 2) {
			url.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], Config.charsetName)).append('&');
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
		connection.setConnectTimeout(Config.timeoutMs);
		connection.setReadTimeout(Config.timeoutMs);
		// getInputStream throws an IOException for an HTTP error status, which is how answers
		// other than a success reach the caller.
		try (Reader reader = new InputStreamReader(connection.getInputStream(), Config.charsetName)) {
			return new Gson().fromJson(reader, type);
		} finally {
			connection.disconnect();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The service is started, never bound, so it offers no binding interface.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A repeated start command does not start a second loop. START_STICKY asks the system to
		// recreate the service after the process is killed.
		if (!running) {
			running = true;
			handler.post(sync);
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		running = false;
		// Removes a queued next round. A round whose thread is already fetching is stopped later,
		// because running is false when its result is posted.
		handler.removeCallbacks(sync);
		super.onDestroy();
	}

	/**
	 * Runs off the main thread; the answers are applied on it, and the next round follows
	 * POLL_DELAY later, or nextRetryDelay() after a failure.
	 */
	private void syncOnce() {
		AppController app = AppController.getInstance();
		String me = app.getAccountId();
		try {
			BuddyListResponse list = fetch(Config.buddyAction, BuddyListResponse.class, "user", me);
			// Both calls must succeed before anything is applied. since is the largest message
			// timestamp applied so far.
			ArrayList<Message> news = fetch(Config.pullAction, MESSAGES, "user", me, "since", app.getLastSyncTime() + "");
			handler.post(() -> {
				if (running) {
					apply(list, news);
					handler.postDelayed(sync, POLL_DELAY);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			handler.post(() -> {
				if (running) {
					handler.postDelayed(sync, app.nextRetryDelay());
				}
			});
		}
	}

	private void apply(BuddyListResponse list, ArrayList<Message> news) {
		AppController app = AppController.getInstance();
		ArrayList<Buddy> buddies = app.getBuddies();
		// The first apply always broadcasts, even with nothing new, so the chat screen drops its
		// loading cover for an empty list too.
		boolean changed = !synced;
		synced = true;
		for (Buddy friend : list.getFriendData()) {
			// A new friend is added as the object the server sent. A known friend keeps its
			// existing object and only its online flag changes. Online means its id appears in
			// getBuddyList().
			int i = buddies.indexOf(friend);
			Buddy buddy = i < 0 ? friend : buddies.get(i);
			boolean online = list.getBuddyList().contains(friend.getUserId());
			changed |= i < 0 || buddy.isOnline() != online;
			if (i < 0) {
				buddies.add(buddy);
			}
			buddy.setOnline(online);
		}
		long me = app.getCurrentBuddy().getUserId();
		// A single Buddy whose user id is reset for each message serves as the search key for
		// indexOf.
		Buddy other = new Buddy();
		for (Message message : news) {
			// The value only grows: with it at 45, messages stamped 50 and 40 leave it at 50.
			app.setLastSyncTime(Math.max(app.getLastSyncTime(), message.getTimestamp()));
			// For a message this account sent, the other party is its otherUserId; otherwise it is
			// the sender.
			other.setUserId(message.getSenderId() == me ? message.getOtherUserId() : message.getSenderId());
			int i = buddies.indexOf(other);
			// Messages from users who are not in the buddy list are dropped. When addMessage
			// returns false, neither the change flag nor the badge moves.
			if (i >= 0 && buddies.get(i).addMessage(message)) {
				changed = true;
				Buddy buddy = buddies.get(i);
				// Only an incoming message for a buddy that is not currently open raises its
				// badge.
				if (message.getSenderId() != me && !buddy.equals(app.getSelectedBuddy())) {
					buddy.setUnseenCount(buddy.getUnseenCount() + 1);
				}
			}
		}
		if (changed) {
			// setPackage keeps the broadcast inside this app.
			sendBroadcast(new Intent(ACTION_UPDATE).setPackage(getPackageName()));
		}
	}
}
