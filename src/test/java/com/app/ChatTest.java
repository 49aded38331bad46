/*
 * End-to-end tests of the chat screen against a local chat server with fixed data. Before each
 * test the server starts and an account signs in through the launcher, with the service started
 * and the first buddy list loaded. receive() has another account write to the signed-in one
 * through the server, then advances the main looper clock by one poll delay so the service pulls
 * the message in. open() taps a buddy and waits for its history. The tests cover buddy order and
 * filtering, conversation rows, open chats, stickers, sending, unseen badges, the menu, logout,
 * the back key and the loading cover.
 */
package com.app;

import static com.app.ChatRun.row;
import static com.app.ChatRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.adapter.MessageAdapter;
import com.app.config.Config;
import com.app.model.Message;
import com.app.service.AppController;
import com.app.service.ChatActivity;
import com.app.service.LoginActivity;
import com.app.service.MyService;
import com.app.utils.Utils;
import com.fb.chat.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	ChatRun run = new ChatRun();
	ChatActivity chat;
	AppController app;

	@Before
	public void signIn() throws Exception {
		run.startServer(0);
		chat = run.openChatScreen("Alice", "alice1");
		app = AppController.getInstance();
	}

	@After
	public void stop() {
		run.stop();
	}

	ListView list(int id) {
		return (ListView) chat.findViewById(id);
	}

	/**
	 * Another account writes to Alice; the service's next round brings it in.
	 */
	Message receive(String from, String body) throws Exception {
		// Sent through the server's send action as user from, addressed to user id 1.
		Message m = MyService.fetch(Config.sendAction, Message.class, "user", from, Config.otherUserKey, "1", "body", body);
		// Advancing the clock by POLL_DELAY releases the service's next delayed round. waitFor
		// then lets its fetch thread finish and its result be applied.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MyService.POLL_DELAY));
		waitFor(() -> app.getBuddies().stream().anyMatch(b -> b.getMessages().contains(m)));
		return m;
	}

	void open(String name) {
		row(list(R.id.buddies), name).performClick();
		// Waits for a loaded history only when the opened name is the one in the condition; for
		// any other name it returns after the first idle.
		waitFor(() -> !app.getMessages().isEmpty() || !name.equals("Bob"));
	}

	String names(int id) {
		// Each row's line becomes a comma-terminated entry, so two rows give "A,B,".
		return ChatRun.text(list(id)).replace("\n", ",");
	}

	@Test
	public void buddyListPutsOnlineAndUnseenFirstFiltersAndShowsBadge() throws Exception {
		assertEquals("Dave,Bob,Carol,", names(R.id.buddies));
		// A message from user 3 moves that buddy above an offline one and adds its badge count as
		// an extra line, "1", after its name.
		receive("3", "are you there?");
		assertEquals("Dave,Carol,1,Bob,", names(R.id.buddies));
		View carol = row(list(R.id.buddies), "Carol");
		TextView name = (TextView) carol.findViewById(R.id.name);
		// Offline status shows as the drawable left of the name, and a missing avatar shows the
		// default picture.
		assertEquals(R.drawable.ic_offline, shadowOf(name.getCompoundDrawables()[0]).getCreatedFromResId());
		ImageView avatar = (ImageView) carol.findViewById(R.id.icon);
		assertEquals(R.drawable.default_picture, shadowOf(avatar.getDrawable()).getCreatedFromResId());
		((EditText) chat.findViewById(R.id.filter)).setText("DA");
		assertEquals("Dave,", names(R.id.buddies));
	}

	@Test
	public void openingABuddyShowsItsHistory() {
		open("Bob");
		ListView messages = list(R.id.messages);
		// The history holds four messages. The first row starts with a date header in dd/MM/yyyy
		// in the default time zone, and its body text holds one image span.
		assertEquals(4, messages.getAdapter().getCount());
		String firstDay = new SimpleDateFormat("dd/MM/yyyy").format(new Date(1765782000000L));
		LinearLayout first = (LinearLayout) messages.getAdapter().getView(0, null, messages);
		assertEquals(firstDay, ((TextView) first.getChildAt(0)).getText().toString());
		Spanned hi = (Spanned) ((TextView) first.getChildAt(1)).getText();
		assertEquals(1, hi.getSpans(0, hi.length(), ImageSpan.class).length);

		View own = ((LinearLayout) messages.getAdapter().getView(1, null, messages)).getChildAt(0);
		// A message sent by the signed-in account is aligned right.
		assertEquals(Gravity.RIGHT, ((LinearLayout.LayoutParams) own.getLayoutParams()).gravity);

		LinearLayout fileRow = (LinearLayout) row(messages, "heart.png");
		// The last child of a file message row is its link. Clicking it opens the sticker's server
		// URL with ACTION_VIEW.
		fileRow.getChildAt(fileRow.getChildCount() - 1).performClick();
		Intent link = shadowOf(chat).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(Config.apiBaseUrl + "stickers/heart.png", link.getDataString());
	}

	@Test
	public void openChatsSwitchAndClose() {
		open("Bob");
		open("Dave");
		assertEquals("Bob,Dave,", names(R.id.chats));
		// Opening a buddy from the list selects it; ids 2 and 4 are the two buddies opened.
		assertEquals(4, app.getSelectedBuddy().getUserId());
		row(list(R.id.chats), "Bob").performClick();
		// Switching through the open chats brings back the first conversation and its four
		// messages.
		assertEquals(2, app.getSelectedBuddy().getUserId());
		assertEquals(4, list(R.id.messages).getAdapter().getCount());

		// After the selected chat is closed, the remaining chat is reported as selected while the
		// conversation shows no messages.
		row(list(R.id.chats), "Bob").findViewById(R.id.delete).performClick();
		assertEquals("Dave,", names(R.id.chats));
		assertEquals(4, app.getSelectedBuddy().getUserId());
		assertEquals(0, list(R.id.messages).getAdapter().getCount());
		row(list(R.id.chats), "Dave").findViewById(R.id.delete).performClick();
		assertEquals(0, list(R.id.chats).getAdapter().getCount());
		// Closing the last chat leaves nothing selected.
		assertNull(app.getSelectedBuddy());
	}

	@Test
	public void emoticonGoesIntoComposeAndStickerIsSent() {
		open("Bob");
		AdapterView<?> grid = (AdapterView<?>) chat.findViewById(R.id.stickers);
		// The first grid item is an emoticon. Clicking it appends its key and a space to the
		// compose text.
		grid.getAdapter().getView(0, null, grid).performClick();
		String key = (String) grid.getAdapter().getItem(0);
		assertTrue(MessageAdapter.emoticons.containsKey(key));
		assertEquals(key + " ", ((EditText) chat.findViewById(R.id.compose)).getText().toString());

		// Stickers follow all the emoticons in the grid, so the first sticker sits at index
		// emoticons.size().
		int first = MessageAdapter.emoticons.size();
		assertEquals("heart.png", grid.getAdapter().getItem(first));
		grid.getAdapter().getView(first, null, grid).performClick();
		// Sending is asynchronous. The sticker becomes the fifth message after the four of the
		// history, with a sticker attachment whose preview URL points at the server and whose
		// width is 64.
		waitFor(() -> app.getMessages().size() == 5);
		Message.Attachment sticker = app.getMessages().get(4).getAttachments().get(0);
		assertEquals("sticker", sticker.getAttachType());
		assertEquals(Config.apiBaseUrl + "stickers/heart.png", sticker.getPreviewUrl());
		assertEquals(64, sticker.getWidth());
	}

	@Test
	public void sentTextComesBackIntoTheConversation() throws Exception {
		open("Bob");
		((EditText) chat.findViewById(R.id.compose)).setText("hello Bob");
		chat.findViewById(R.id.send).performClick();
		// The box is cleared at once, before the send's answer returns.
		assertEquals("", ((EditText) chat.findViewById(R.id.compose)).getText().toString());
		waitFor(() -> app.getMessages().size() == 5);
		View row = row(list(R.id.messages), "hello Bob");
		// A message from the current day is headed "Today" instead of a date.
		assertTrue(ChatRun.text(row).startsWith("Today"));
		// Pulling the other account's messages from time 0 shows that the server stored the sent
		// message.
		ArrayList<Message> bobs = MyService.fetch(Config.pullAction, MyService.MESSAGES, "user", "2", "since", "0");
		assertTrue(bobs.contains(app.getMessages().get(4)));
	}

	@Test
	public void openingClearsTheBadgeAndIncomingMessageShowsInTheOpenChat() throws Exception {
		receive("2", "before opening");
		// Before the chat is opened, the incoming message raises the first listed buddy's badge to
		// 1.
		assertEquals(1, app.getBuddies().get(0).getUnseenCount());
		open("Bob");
		assertEquals(0, app.getSelectedBuddy().getUnseenCount());
		receive("2", "new from Bob");
		row(list(R.id.messages), "new from Bob");
		// While the chat is open, a new message shows in the conversation and does not raise the
		// badge.
		assertEquals(0, app.getSelectedBuddy().getUnseenCount());
	}

	AlertDialog menuItem(int position) {
		// openMenu shows a list dialog. The click may open a second dialog, so the looper is idled
		// before the latest dialog is returned.
		chat.openMenu(null);
		AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		shadowOf(menu).clickOnItem(position);
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	@Test
	public void menuShowsAboutAndStartsRateShareAndFeedback() {
		// Item 0 opens an About dialog showing the version. Items 1, 2 and 4 start intents for
		// store pages or a share chooser, and item 3 starts an email intent.
		assertEquals("About (version 1.0)", shadowOf(menuItem(0)).getTitle().toString());
		menuItem(1);
		assertEquals("market://details?id=com.fb.chat", shadowOf(chat).getNextStartedActivity().getDataString());
		menuItem(2);
		// Sharing is wrapped in a chooser, whose EXTRA_INTENT holds the text.
		Intent share = shadowOf(chat).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("https://play.google.com/store/apps/details?id=com.fb.chat", share.getStringExtra(Intent.EXTRA_TEXT));
		menuItem(3);
		Intent feedback = shadowOf(chat).getNextStartedActivity();
		assertEquals("text/plain", feedback.getType());
		assertEquals(chat.getString(R.string.email_support), feedback.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		menuItem(4);
		assertEquals("market://developer?id=SampleStudio", shadowOf(chat).getNextStartedActivity().getDataString());
	}

	@Test
	public void logoutClearsPasswordStopsServiceAndShowsSignIn() {
		// Logout keeps the saved name, leaves the password reading empty, stops MyService, empties
		// the buddies and replaces the chat screen with the launcher.
		menuItem(5);
		assertEquals("", Utils.getPreference(chat, "pass"));
		assertEquals("Alice", Utils.getPreference(chat, "name"));
		assertEquals(MyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(app.getBuddies().isEmpty());
		assertEquals(LoginActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
		assertTrue(chat.isFinishing());
	}

	@Test
	public void backAsksToConfirmExit() {
		// Back only shows the confirm dialog; the activity keeps running.
		chat.onBackPressed();
		assertEquals(chat.getString(R.string.confirm_exit), shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
		assertFalse(chat.isFinishing());
	}

	@Test
	public void loadingCoverShowsUntilTheFirstBuddyList() throws Exception {
		// Stops the service and server, resets AppController and signs in as another account with
		// no service started, so the new chat screen opens with no buddies.
		run.stop();
		app.resetState();
		run = new ChatRun().startServer(0);
		LoginActivity login = ChatRun.signIn("Bob", "bob2");
		waitFor(login::isFinishing);
		ChatActivity second = Robolectric.buildActivity(ChatActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		View cover = second.findViewById(R.id.status_cover);
		// With no service running, the cover and its loading view stay visible.
		assertEquals(View.VISIBLE, cover.getVisibility());
		assertEquals(View.VISIBLE, second.findViewById(R.id.cover_loading).getVisibility());
		run.startService();
		waitFor(() -> cover.getVisibility() == View.GONE);
		// Starting the service delivers the first list of three buddies for this account, and the
		// cover goes away.
		assertEquals(3, app.getBuddies().size());
	}
}
