/*
 * Exercises sign-in, the background service and message polling under Robolectric against a chat
 * server that ChatRun runs in the same process. The tests check what AppController keeps, which
 * service and activity are started, which toasts appear, and the buddy list. Results that depend
 * on a server reply are awaited with waitFor. Time on the main looper is moved forward by hand, so
 * scheduled polls and retries run only when a test idles it.
 */
package com.app;

import static com.app.ChatRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;

import com.app.config.Config;
import com.app.model.Buddy;
import com.app.model.Message;
import com.app.service.AppController;
import com.app.service.ChatActivity;
import com.app.service.LoginActivity;
import com.app.service.MyService;
import com.app.utils.Utils;
import com.fb.chat.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {
	/**
	 * JUnit makes a new test instance for each test, so every test gets its own ChatRun.
	 */
	ChatRun run = new ChatRun();

	@After
	public void stop() {
		// Runs after every test, even a failing one, so no server or service outlives its test.
		run.stop();
	}

	/**
	 * Looks up a buddy by user id in the controller's current list and returns null when it is
	 * absent.
	 */
	private Buddy buddy(long id) {
		for (Buddy b : AppController.getInstance().getBuddies()) {
			if (b.getUserId() == id) {
				return b;
			}
		}
		return null;
	}

	@Test
	public void signInSavesTheAccountStartsTheServiceAndChatAndIsReused() throws Exception {
		run.startServer(0);
		LoginActivity login = ChatRun.signIn("Alice", "alice1");
		waitFor(login::isFinishing);
		AppController app = AppController.getInstance();
		assertEquals("Alice", app.getAccountName());
		assertEquals("1", app.getAccountId());
		assertEquals(1, app.getCurrentBuddy().getUserId());
		assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(ChatActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

		// A second launch must show the saved name and password already filled in, which proves
		// the account was stored.
		LoginActivity again = ChatRun.launch();
		assertEquals("Alice", ((EditText) again.findViewById(R.id.name)).getText().toString());
		assertEquals("alice1", ((EditText) again.findViewById(R.id.password)).getText().toString());
	}

	@Test
	public void emptyFieldOrRefusedSignInShowsAMessage() throws Exception {
		run.startServer(0);
		LoginActivity empty = ChatRun.signIn("Alice", "");
		// The empty field is rejected before any request is made, so the toast is checked without
		// waiting.
		assertEquals(empty.getString(R.string.enter_name_password), ShadowToast.getTextOfLatestToast());
		assertFalse(empty.isFinishing());

		LoginActivity wrong = ChatRun.signIn("Alice", "bob2");
		// The refusal comes back from the server asynchronously, so the test waits until that
		// toast is the latest one.
		waitFor(() -> wrong.getString(R.string.login_failed).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(wrong.isFinishing());
		// A refused sign-in leaves no account id and no stored password.
		assertNull(AppController.getInstance().getAccountId());
		assertEquals("", Utils.getPreference(wrong, "pass"));
	}

	@Test
	public void serviceFillsBuddiesAndRelaysAnotherAccountsMessage() throws Exception {
		run.startServer(0);
		waitFor(ChatRun.signIn("Alice", "alice1")::isFinishing);
		run.startService();
		waitFor(() -> AppController.getInstance().getBuddies().size() == 3);
		assertTrue(buddy(2).isOnline());
		assertFalse(buddy(3).isOnline());

		// Bob writes to Alice: her next pull brings it to Bob's entry, with one unseen.
		Message sent = MyService.fetch(Config.sendAction, Message.class, "user", "2", Config.otherUserKey, "1", "body", "hello");
		// Moving the main looper ahead by one poll delay lets the scheduled pull run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MyService.POLL_DELAY));
		waitFor(() -> buddy(2).getMessages().contains(sent));
		assertEquals(1, buddy(2).getUnseenCount());
		// The sync mark moves to the newest message's timestamp, so the next pull asks only for
		// later ones.
		assertEquals(sent.getTimestamp(), AppController.getInstance().getLastSyncTime());
		assertEquals(0, buddy(3).getUnseenCount());
	}

	@Test
	public void failedSyncWaitsTheRetryDelayThenTriesAgain() throws Exception {
		run.startServer(0);
		waitFor(ChatRun.signIn("Alice", "alice1")::isFinishing);
		// Keeps the bound port so the server can come back on the same address after it is
		// stopped.
		int port = run.server.getAddress().getPort();
		run.server.stop(0);
		run.startService();
		Looper main = Looper.getMainLooper();
		// The first sync fails against the stopped server, and a task scheduled in the future
		// shows that a retry is pending.
		waitFor(() -> shadowOf(main).getNextScheduledTaskTime().toMillis() > SystemClock.uptimeMillis());

		run.startServer(port);
		// This stops 100 ms short of the retry delay; the sleep and idle then let any work already
		// posted finish, so an empty list proves the retry has not fired early.
		shadowOf(main).idleFor(Duration.ofMillis(AppController.DEFAULT_RETRY_DELAY - 100));
		Thread.sleep(300);
		shadowOf(main).idle();
		assertTrue(AppController.getInstance().getBuddies().isEmpty());
		// The last 100 ms reaches the delay, and the retry then fills in all three buddies.
		shadowOf(main).idleFor(Duration.ofMillis(100));
		waitFor(() -> AppController.getInstance().getBuddies().size() == 3);
	}
}
