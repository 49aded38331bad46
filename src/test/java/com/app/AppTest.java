/*
 * Robolectric tests of start-up and failure paths. They check that the application object is
 * AppController with its settings and crash handler in place. They check that the crash handler
 * clears the session, schedules the launcher and exits. They also check that the chat screen
 * without a session sends the user back to sign-in.
 */
package com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.app.config.Config;
import com.app.model.Buddy;
import com.app.service.AppController;
import com.app.service.ChatActivity;
import com.app.service.LoginActivity;
import com.fb.chat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	@Test
	public void hostStartsAppControllerWithSettingsThenTheLauncher() {
		AppController app = AppController.getInstance();
		assertSame(RuntimeEnvironment.getApplication(), app);
		// The default handler's class name must start with AppController's, as a nested class's
		// name does.
		assertTrue(Thread.getDefaultUncaughtExceptionHandler().getClass().getName().startsWith(AppController.class.getName()));
		assertEquals("http://127.0.0.1:8080/", Config.apiBaseUrl);
		assertEquals("http://127.0.0.1:8080/avatar/%s", Config.avatarUrlPattern);
		assertNull(Config.placeholderKey);

		LoginActivity login = ChatRun.launch();
		assertTrue(ChatRun.screen(login).contains(login.getString(R.string.login)));
	}

	@Test
	public void crashResetsTheSessionAndSchedulesTheLauncher() {
		AppController app = AppController.getInstance();
		app.setSelectedBuddy(new Buddy());
		app.getBuddies().add(new Buddy());
		SecurityManager previous = System.getSecurityManager();
		// Allows every permission but turns System.exit into an exception, so the handler's exit
		// can be observed without ending the test JVM.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException());
			// Reached only if the handler returned without exiting.
			fail("the handler did not exit");
		} catch (SecurityException e) {
			assertEquals("exit 2", e.getMessage());
		} finally {
			System.setSecurityManager(previous);
		}
		assertNull(app.getSelectedBuddy());
		assertTrue(app.getBuddies().isEmpty());
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// The pending intent of the next scheduled alarm carries the relaunch intent.
		Intent relaunch = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(LoginActivity.class.getName(), relaunch.getComponent().getClassName());
	}

	@Test
	public void chatScreenWithoutSessionRestartsToLogin() {
		// No sign-in happened here, so the account id is null and onCreate restarts to the login
		// screen.
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
		assertTrue(chat.isFinishing());
		Intent next = shadowOf(chat).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// Together the flags make the relaunch replace the whole task.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
	}
}
