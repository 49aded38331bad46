/*
 * Test harness that plays the Android host around the app. It runs a local chat server and points
 * Config at it, launches the launcher, and starts by hand the service and activities that
 * Robolectric only records as requested. waitFor bridges the worker threads the app spawns and the
 * paused main looper by idling the looper repeatedly. text() renders a view tree as plain lines so
 * tests can compare what the screen shows.
 */
package com.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.app.config.Config;
import com.app.service.AppController;
import com.app.service.ChatActivity;
import com.app.service.LoginActivity;
import com.app.service.MyService;
import com.fb.chat.R;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.function.BooleanSupplier;

import chatserver.ChatServer;

/**
 * Runs the app as its host would: the stand-in chat server, the launcher, and whatever activity or
 * service the app asks the host to start.
 */
public class ChatRun {
	public HttpServer server;
	public ServiceController<MyService> service;

	/**
	 * Starts the stand-in on a free port (or the given one) and points the settings at it.
	 */
	public ChatRun startServer(int port) throws Exception {
		server = ChatServer.start(port, "stubs/chat-data.json", "src/main/assets/stickers");
		// Uses the port the server actually bound, which differs from the argument when that is 0.
		Config.apiBaseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		Config.avatarUrlPattern = Config.apiBaseUrl + "avatar/%s";
		return this;
	}

	public void stop() {
		// The service is destroyed first so its polling is not rescheduled against a closed
		// server.
		if (service != null) {
			service.destroy();
			service = null;
		}
		if (server != null) {
			// A delay of 0 closes the server at once.
			server.stop(0);
		}
	}

	/**
	 * Idles the main looper until the condition holds, while background threads do their work.
	 */
	public static void waitFor(BooleanSupplier condition) {
		// Up to 500 tries with 10 ms sleeps, about five seconds plus idle time, before failing.
		for (int i = 0; i < 500; i++) {
			// Runs the work that worker threads posted through runOnUiThread or the service's
			// handler.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		throw new AssertionError("timed out");
	}

	public static LoginActivity launch() {
		// Starts from the intent the manifest declares for launching the package, as a device
		// would.
		Intent start = AppController.getInstance().getPackageManager().getLaunchIntentForPackage("com.fb.chat");
		return Robolectric.buildActivity(LoginActivity.class, start).setup().get();
	}

	/**
	 * Types into the launcher's fields and taps sign-in; returns the launcher.
	 */
	public static LoginActivity signIn(String name, String pass) {
		LoginActivity login = launch();
		((EditText) login.findViewById(R.id.name)).setText(name);
		((EditText) login.findViewById(R.id.password)).setText(pass);
		// Sign-in continues on a worker thread, so callers must wait for the launcher to finish.
		login.findViewById(R.id.login).performClick();
		return login;
	}

	/**
	 * Signs in, then starts the service and the chat screen that sign-in asked for, and waits for
	 * the first buddy list.
	 */
	public ChatActivity openChatScreen(String name, String pass) {
		LoginActivity login = signIn(name, pass);
		// isFinishing turns true only once signedIn has applied the login answer.
		waitFor(login::isFinishing);
		// Robolectric only records startService, so the recorded request is started here.
		startService();
		Intent next = shadowOf(login).getNextStartedActivity();
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, next).setup().get();
		// Waits until the status cover is gone, which happens when the first broadcast reaches the
		// screen.
		waitFor(() -> chat.findViewById(R.id.status_cover).getVisibility() == View.GONE);
		return chat;
	}

	public void startService() {
		Intent intent = shadowOf(AppController.getInstance()).getNextStartedService();
		// startCommand(0, 1) passes flags 0 and start id 1, which begins the sync loop.
		service = Robolectric.buildService(MyService.class, intent).create().startCommand(0, 1);
	}

	/**
	 * The row of an adapter view that shows the given text, laid out as the screen shows it.
	 */
	public static View row(AdapterView<?> list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows are built fresh through getView rather than taken from the laid-out children,
			// so rows off screen are found too.
			View row = list.getAdapter().getView(i, null, list);
			if (text(row).contains(text)) {
				return row;
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	/**
	 * The text that a view and its visible children show, one line each; list rows included.
	 */
	public static String text(View view) {
		StringBuilder out = new StringBuilder();
		// Views that are invisible or gone add nothing, and neither do their children.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		// EditText and Button extend TextView, so they are tested before it. An edit field prints
		// as its id name and text, e.g. "compose: hi", and a button as "[label]".
		if (view instanceof EditText) {
			out.append(view.getResources().getResourceEntryName(view.getId())).append(": ")
					.append(((TextView) view).getText()).append('\n');
		} else if (view instanceof Button) {
			out.append('[').append(((TextView) view).getText()).append("]\n");
		} else if (view instanceof TextView) {
			out.append(((TextView) view).getText()).append('\n');
		} else if (view instanceof AdapterView) {
			// Adapter views are read through their adapters, because their children hold only the
			// rows laid out.
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				out.append(text(list.getAdapter().getView(i, null, list)));
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.append(text(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out.toString();
	}

	public static String screen(Activity activity) {
		return text(activity.getWindow().getDecorView());
	}
}
