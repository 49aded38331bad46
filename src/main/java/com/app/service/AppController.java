/*
 * Application subclass that holds the process-wide chat session state: the contact list, current
 * and selected buddy, messages, titles and account details, reached through the static getInstance
 * set in onCreate. On creation it loads Config from config.json and installs a crash handler that
 * wipes that state, schedules the login screen and ends the process. nextRetryDelay turns
 * Config.retryDelaysMs into a growing wait between retries. resetState is the shared way to drop a
 * session, used by the crash handler and by BaseActivity on logout or restart.
 */
package com.app.service;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.app.config.Config;
import com.app.model.Buddy;
import com.app.model.Message;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.Thread.UncaughtExceptionHandler;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

public class AppController extends Application {
	public static final long DEFAULT_RETRY_DELAY = 1000 * 60;

	/**
	 * Returns the next backoff step and advances the index. With the defaults, calls yield 60000,
	 * 120000, 240000, then 240000 again each time, because an index past the end is pulled back to
	 * the last slot. A configured step below DEFAULT_RETRY_DELAY, say 5000, comes back as 60000.
	 */
	public long nextRetryDelay() {
		long delay = DEFAULT_RETRY_DELAY;
		if (retryIndex >= Config.retryDelaysMs.length) {
			retryIndex = Config.retryDelaysMs.length - 1;
		}

		delay = Config.retryDelaysMs[retryIndex];
		retryIndex++;

		if (delay < DEFAULT_RETRY_DELAY) {
			delay = DEFAULT_RETRY_DELAY;
		}
		return delay;
	}

	/**
	 * Gives fresh objects for the current buddy and the buddy list but clears the message list in
	 * place. A list obtained earlier from getMessages therefore becomes empty, while one obtained
	 * from getBuddies keeps its old contents.
	 */
	public void resetState() {
		currentBuddy = new Buddy();
		selectedBuddy = null;
		buddies = new ArrayList<Buddy>();
		messages.clear();
		chatTitle = "";
		chatSubject = "";
	}

	private UncaughtExceptionHandler crashHandler = new UncaughtExceptionHandler() {

		@Override
		public void uncaughtException(Thread thread, Throwable throwable) {
			AppController.getInstance().resetState();
			// Schedule the login screen to be relaunched, then terminate the process
			int duration = 15 * 1000;
			PendingIntent pendingIntent = PendingIntent.getActivity(
					getBaseContext(), 192837, new Intent(getBaseContext(),
							LoginActivity.class),
					PendingIntent.FLAG_ONE_SHOT);
			AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			// ELAPSED_REALTIME counts from boot and does not wake the device, so the login screen
			// opens 15 seconds later, or at the next wake after that.
			mgr.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + duration, pendingIntent);
			System.exit(2);
			defaultExceptionHandler.uncaughtException(thread, throwable);
		}
	};
	private UncaughtExceptionHandler defaultExceptionHandler;
	private ArrayList<Buddy> buddies = new ArrayList<Buddy>();
	private String chatTitle;
	private String chatSubject;

	private boolean paused;
	private String accountName;
	private String accountId;
	private Buddy selectedBuddy;

	private Buddy currentBuddy = new Buddy();
	private int retryIndex = 0;
	private long lastSyncTime;
	private static AppController instance;
	private static Context appContext;
	private ArrayList<String> onlineNames = new ArrayList<String>();
	private ArrayList<String> offlineNames = new ArrayList<String>();
	private ArrayList<String> pendingNames = new ArrayList<String>();

	private ArrayList<Message> messages = new ArrayList<Message>();

	@Override
	public void onCreate() {
		super.onCreate();
		setLastSyncTime(System.currentTimeMillis());
		AppController.appContext = getApplicationContext();
		AppController.instance = this;

		// Keeps the previous handler before replacing it; instance is assigned above first so the
		// crash handler's call to getInstance finds this object.
		this.defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(crashHandler);
		loadSettings();
	}

	/**
	 * Reads Config's fields from assets/config.json, where each key is the field's own serialized
	 * name.
	 */
	private void loadSettings() {
		// If the asset cannot be opened, the IOException is printed and Config keeps its compiled
		// defaults.
		try (Reader reader = new InputStreamReader(getAssets().open("config.json"), Config.charsetName)) {
			new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
					.excludeFieldsWithModifiers(Modifier.TRANSIENT).create().fromJson(reader, Config.class);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null until onCreate has run.
	 */
	public static synchronized AppController getInstance() {
		return AppController.instance;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public ArrayList<Buddy> getBuddies() {
		return buddies;
	}

	public void setBuddies(ArrayList<Buddy> buddies) {
		this.buddies = buddies;
	}

	public Buddy getSelectedBuddy() {
		return selectedBuddy;
	}

	public void setSelectedBuddy(Buddy selectedBuddy) {
		this.selectedBuddy = selectedBuddy;
	}

	public Buddy getCurrentBuddy() {
		return currentBuddy;
	}

	public void setCurrentBuddy(Buddy currentBuddy) {
		this.currentBuddy = currentBuddy;
	}

	public long getLastSyncTime() {
		return lastSyncTime;
	}

	public void setLastSyncTime(long lastSyncTime) {
		this.lastSyncTime = lastSyncTime;
	}

	public ArrayList<Message> getMessages() {
		return messages;
	}

	public void setMessages(ArrayList<Message> messages) {
		this.messages = messages;
	}

	public String getChatSubject() {
		return chatSubject;
	}

	public void setChatSubject(String chatSubject) {
		this.chatSubject = chatSubject;
	}

	public String getChatTitle() {
		return chatTitle;
	}

	public void setChatTitle(String chatTitle) {
		this.chatTitle = chatTitle;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	public ArrayList<String> getOnlineNames() {
		return onlineNames;
	}

	public ArrayList<String> getOfflineNames() {
		return offlineNames;
	}

	public ArrayList<String> getPendingNames() {
		return pendingNames;
	}
}
