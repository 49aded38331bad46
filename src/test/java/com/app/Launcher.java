/*
 * Manual driver run as a JUnit test: it launches the app, prints the screen, then runs each step
 * from the steps system property and prints the screen again. After every step it plays the host:
 * it starts any requested service, stops one that was asked to stop, and moves on to the next
 * requested activity. That way the printout follows the app across the launcher and chat screens.
 * Intents meant for other apps are only printed.
 */
package com.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.app.service.AppController;
import com.app.service.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Starts the app in Robolectric as a device would (AppController, then the launcher activity) and
 * prints what the screen shows; then runs the steps given in -Dsteps, separated by ";":
 * type ID TEXT, click TEXT, item ID POSITION, menu POSITION, dialog BUTTON, back, wait MS.
 * The app talks to the chat server that its settings name (start the stand-in first).
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	Activity current;
	ChatRun run = new ChatRun();

	@Test
	public void run() throws ClassNotFoundException {
		current = ChatRun.launch();
		print("start");
		// Blank steps are skipped, and each step is split into at most three words so a typed text
		// may contain spaces.
		for (String step : System.getProperty("steps", "").split(";")) {
			if (!step.isBlank()) {
				step(step.trim().split(" ", 3));
				print(step.trim());
			}
		}
	}

	private void step(String[] s) throws ClassNotFoundException {
		Looper main = Looper.getMainLooper();
		switch (s[0]) {
		case "type":
			// Ids are looked up by resource name in the app package, so "type compose hi there"
			// sets the compose field to "hi there".
			EditText field = current.findViewById(current.getResources().getIdentifier(s[1], "id", "com.fb.chat"));
			field.setText(s.length > 2 ? s[2] : "");
			break;
		case "click":
			// The words after "click" are joined back together, so "click A B" looks for the text
			// "A B".
			clickText(current.getWindow().getDecorView(), s[1] + (s.length > 2 ? " " + s[2] : ""));
			break;
		case "item":
			AdapterView<?> list = current.findViewById(current.getResources().getIdentifier(s[1], "id", "com.fb.chat"));
			// Clicks the row view the adapter builds for that position, as ChatRun.row does.
			list.getAdapter().getView(Integer.parseInt(s[2]), null, list).performClick();
			break;
		case "menu":
			((BaseActivity) current).openMenu(null);
			shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(Integer.parseInt(s[1]));
			break;
		case "dialog":
			clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), s[1]);
			break;
		case "back":
			current.onBackPressed();
			break;
		case "wait":
			// Advances the paused main looper clock, which releases delayed work such as the
			// service's next poll.
			shadowOf(main).idleFor(Duration.ofMillis(Long.parseLong(s[1])));
			break;
		default:
			System.out.println("unknown step: " + s[0]);
		}
		// About half a second of idling and sleeping lets worker threads finish and post their
		// results.
		for (int i = 0; i < 20; i++) {
			shadowOf(main).idle();
			sleep();
		}
		// peek leaves the request queued so ChatRun.startService can take it.
		if (shadowOf(AppController.getInstance()).peekNextStartedService() != null) {
			run.startService();
		}
		// getNextStoppedService consumes the request. This runner never starts a server, so
		// ChatRun.stop only destroys the service.
		if (shadowOf(AppController.getInstance()).getNextStoppedService() != null) {
			run.stop();
		}
		Intent next = shadowOf(current).getNextStartedActivity();
		// An intent without a component is meant for another app, such as a view or share, and is
		// printed instead of followed.
		if (next != null && next.getComponent() == null) {
			System.out.println("-- the app asks the device to open: " + next);
		} else if (next != null) {
			// The requested class is loaded by name and built with the same intent, and it becomes
			// the activity that later steps act on.
			current = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		}
		shadowOf(main).idle();
	}

	private boolean clickText(View view, String text) {
		// Needs an exact text match, then climbs to the nearest clickable ancestor, since a label
		// is often not clickable itself. If none is clickable, the outermost view is clicked.
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			View target = view;
			while (!target.isClickable() && target.getParent() instanceof View) {
				target = (View) target.getParent();
			}
			return target.performClick();
		}
		// The search is depth-first in child order, and the first match wins.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (clickText(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	private void print(String step) {
		System.out.println("== " + step + " -> " + current.getClass().getSimpleName() + " ==");
		System.out.print(ChatRun.screen(current));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only a dialog that is still showing is printed, because getLatestDialog keeps returning
		// the last one after it is dismissed.
		if (dialog != null && dialog.isShowing()) {
			System.out.println("-- dialog --");
			System.out.print(ChatRun.text(dialog.getWindow().getDecorView()));
		}
	}

	private static void sleep() {
		try {
			Thread.sleep(25);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
