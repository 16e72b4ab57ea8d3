/*
 * Tests the push-message path under Robolectric, from a C2DM broadcast to the screen a tapped
 * notification opens. The static helpers set up platform state: the task on top, the broadcast
 * itself, the notification manager and the default preferences. Each test first calls backend(),
 * then sends broadcasts or builds the push screens. It checks the resulting toasts, notifications,
 * started activities and the CPU wake lock. PushWakeLock and the open-screen statics of
 * TodayTalkComment and ChatOne persist across tests, so they are reset before and after each test.
 */
package com.evlaren.activity;

import static com.evlaren.TestSupport.backend;
import static com.evlaren.TestSupport.context;
import static com.evlaren.TestSupport.row;
import static com.evlaren.TestSupport.text;
import static com.evlaren.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evlaren.TestSupport;
import com.evlaren.dto.LoginInfo;
import com.evlaren.stub.Backend;
import com.evlaren.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	/**
	 * Serves both as the category every broadcast carries and as the package of the app screens
	 * put on top.
	 */
	private static final String PKG = "com.evlaren.activity";
	/**
	 * A tag's index here is the msg_type the tapped intent carries, as the per-tag test asserts:
	 * "[TALK]" at 4 and "[CHAT]" at 5 also put the title key into talk_idx and mate_idx.
	 */
	private static final String[] TAGS = { "[REPLY]", "[COMMENT]", "[FRIENDPICK]", "[MATE]", "[TALK]", "[CHAT]" };

	/** The running task that ActivityManager reports on top, as the device would. */
	static void top(String pkg, String cls) {
		// Replaces the shadow's task list with this one task, so any later query of running tasks
		// sees cls on top.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(pkg, cls);
		shadowOf((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	/** Acts as the C2DM service: its broadcast, received by the receiver the manifest registers. */
	static void c2dm(String action, String... extras) {
		// For example, action "RECEIVE" gives "com.google.android.c2dm.intent.RECEIVE".
		Intent i = new Intent("com.google.android.c2dm.intent." + action).addCategory(PKG);
		// Extras come as key, value pairs: ("title", "41", "msg", "x") puts two extras, and an odd
		// count throws on extras[k + 1].
		for (int k = 0; k < extras.length; k += 2)
			i.putExtra(extras[k], extras[k + 1]);
		context().sendBroadcast(i);
		// Delivers the broadcast and runs whatever it posted, so the asserts after a call see its
		// toast and notification.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static NotificationManager nm() {
		return (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** The intent that tapping the notification sends. */
	private static Intent tap(Notification n) {
		// The shadow of the PendingIntent hands back the Intent it wraps, which is what a tap
		// would start.
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(context());
	}

	@Before
	public void releaseWakeLock() {
		// PushWakeLock is used through static methods only, so a lock taken by an earlier test is
		// released before the isHeld checks here.
		PushWakeLock.releaseCpuLock();
	}

	/** The open screens' statics that the refresh test sets. */
	@After
	public void forgetOpenScreens() {
		// The refresh test installs these; clearing them keeps its screens and keys from matching
		// broadcasts in later tests of the same run.
		TodayTalkComment.mine = null;
		ChatOne.mine = null;
		TodayTalkComment.talk_idx = ChatOne.mate_idx = null;
	}

	@Test
	public void registrationStoresIdOrToastsFailure() throws Exception {
		backend();
		// A plain id is stored under device_push_id and toasted as ready.
		c2dm("REGISTRATION", "registration_id", "APA91-dev1");
		assertEquals("APA91-dev1", prefs().getString("device_push_id", ""));
		assertEquals("메시지 서비스 준비가 완료 되었습니다.", ShadowToast.getTextOfLatestToast());
		// An id that comes with an error is not stored.
		c2dm("REGISTRATION", "registration_id", "APA91-dev2", "error", "SERVICE_NOT_AVAILABLE");
		assertEquals("메시지 서비스를 정상적으로 로딩하지 못하였습니다.-1", ShadowToast.getTextOfLatestToast());
		// The "unregistered" extra gives failure -2, and a broadcast with no extras at all gives
		// -3.
		c2dm("REGISTRATION", "unregistered", PKG);
		assertEquals("메시지 서비스를 정상적으로 로딩하지 못하였습니다.-2", ShadowToast.getTextOfLatestToast());
		c2dm("REGISTRATION");
		assertEquals("메시지 서비스를 정상적으로 로딩하지 못하였습니다.-3", ShadowToast.getTextOfLatestToast());
		// After the three failures the first id is still the stored one.
		assertEquals("APA91-dev1", prefs().getString("device_push_id", ""));
	}

	@Test
	public void eachTagPostsNotificationOpeningPushNotifyEnd() throws Exception {
		backend();
		// With the launcher on top no app screen is open, so every message posts a notification.
		top("com.android.launcher", "com.android.launcher.Launcher");
		for (int type = 0; type < TAGS.length; type++) {
			String msg = TAGS[type] + " 새 소식 " + type;
			// The title is the key: type 4 sends "44", which comes back as talk_idx, and type 5
			// sends "45" as mate_idx.
			c2dm("RECEIVE", "title", "4" + type, "msg", msg);
			assertEquals("EvlaRen 알림\n" + msg, ShadowToast.getTextOfLatestToast());
			// Every message posts under the same id NOTI_SEQ and replaces the one before, which is
			// why only one remains at the end.
			Notification n = shadowOf(nm()).getNotification(PushBCReceiver.NOTI_SEQ);
			assertEquals(msg, n.tickerText);
			Intent tap = tap(n);
			assertEquals(PushNotifyEnd.class.getName(), tap.getComponent().getClassName());
			assertEquals(type, tap.getIntExtra("msg_type", -1));
			if (type >= 4)
				assertEquals("4" + type, tap.getStringExtra(type == 4 ? "talk_idx" : "mate_idx"));
		}
		assertEquals(1, shadowOf(nm()).size());
		// Receiving left the CPU wake lock held; it is released here so it does not outlive the
		// test.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		PushWakeLock.releaseCpuLock();
	}

	/** The open talk or chat of the same key is refreshed; another key or another screen gets a notification. */
	@Test
	public void openTalkOrChatOfSameKeyIsRefreshedInstead() throws Exception {
		backend();
		// Index 0 counts refreshes of the talk screen and index 1 those of the chat screen.
		int[] refreshed = new int[2];
		// Only refreshComment is overridden, so a broadcast that reaches the open screen shows up
		// as a count instead of a notification.
		TodayTalkComment.mine = new TodayTalkComment() {
			@Override
			public void refreshComment() {
				refreshed[0]++;
			}
		};
		ChatOne.mine = new ChatOne() {
			@Override
			public void refreshComment() {
				refreshed[1]++;
			}
		};
		TodayTalkComment.talk_idx = "7";
		ChatOne.mate_idx = "3";
		// The talk screen is on top with key "7", so a "[TALK]" message titled "7" refreshes it
		// and posts nothing.
		top(PKG, TodayTalkComment.class.getName());
		c2dm("RECEIVE", "title", "7", "msg", "[TALK] 새 댓글");
		assertEquals(1, refreshed[0]);
		assertNull(shadowOf(nm()).getNotification(PushBCReceiver.NOTI_SEQ));
		// Key "8" differs from the open talk, so a notification is posted carrying talk_idx "8".
		c2dm("RECEIVE", "title", "8", "msg", "[TALK] 다른 토크");
		assertEquals("8", tap(shadowOf(nm()).getNotification(PushBCReceiver.NOTI_SEQ)).getStringExtra("talk_idx"));
		// Clears that notification so the null check for the chat case sees only what the chat
		// broadcast posts.
		nm().cancelAll();

		top(PKG, ChatOne.class.getName());
		// The title " 3 ", with spaces around it, still matches mate_idx "3" and refreshes the
		// chat.
		c2dm("RECEIVE", "title", " 3 ", "msg", "[CHAT] 안녕");
		assertEquals(1, refreshed[1]);
		assertNull(shadowOf(nm()).getNotification(PushBCReceiver.NOTI_SEQ));
		// A talk message while the chat is open, and a chat while another screen is open.
		c2dm("RECEIVE", "title", "7", "msg", "[TALK] 새 댓글");
		top(PKG, CodyList.class.getName());
		c2dm("RECEIVE", "title", "3", "msg", "[CHAT] 안녕");
		// Neither counter moved: the talk message with the chat on top and the chat message with
		// CodyList on top both went to notifications.
		assertEquals(1, refreshed[0]);
		assertEquals(1, refreshed[1]);
		assertEquals("3", tap(shadowOf(nm()).getNotification(PushBCReceiver.NOTI_SEQ)).getStringExtra("mate_idx"));
		PushWakeLock.releaseCpuLock();
	}

	@Test
	public void showMsgDialogOpensProfileOrCloses() throws Exception {
		backend();
		// Runs once per button: the negative one reads "보기" and opens the profile, the positive
		// one reads "닫기" and only closes.
		for (int which : new int[] { AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE }) {
			// Taken before each run so that the wake-lock check after the click shows the click
			// released it.
			PushWakeLock.acquireCpuWakeLock(context());
			Intent intent = new Intent(context(), PushshowMsg.class).putExtra("title", "알림").putExtra("msg", "민수님이 친구로 추가했습니다.")
					.putExtra("user_id", "minsu01").putExtra("user_seq", "7").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// setup() runs the screen through create, start and resume, which shows the dialog
			// checked next.
			PushshowMsg a = Robolectric.buildActivity(PushshowMsg.class, intent).setup().get();
			AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals("알림", shadowOf(d).getTitle().toString());
			assertEquals("민수님이 친구로 추가했습니다.", shadowOf(d).getMessage().toString());
			assertEquals(which == AlertDialog.BUTTON_NEGATIVE ? "보기" : "닫기", d.getButton(which).getText().toString());
			d.getButton(which).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(a.isFinishing());
			assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
			// Only the negative button starts an activity; after the positive one this is null.
			Intent next = shadowOf(a).getNextStartedActivity();
			assertEquals(which == AlertDialog.BUTTON_NEGATIVE ? PKG + ".ProfileDetail" : null,
					next == null ? null : next.getComponent().getClassName());
			if (next != null) // the sender's profile
				assertEquals("minsu01|7", next.getStringExtra("user_id") + "|" + next.getStringExtra("user_seq"));
		}
	}

	@Test
	public void notifyStartPostsNotificationFromExtras() throws Exception {
		backend();
		Intent intent = new Intent(context(), PushNotifyStart.class).putExtra("title", "EvlaRen 새 메시지").putExtra("msg", "새 댓글이 있습니다.");
		Robolectric.buildActivity(PushNotifyStart.class, intent).setup();
		// This screen posts under id 1, not NOTI_SEQ, with title and text taken from its extras.
		Notification n = shadowOf(nm()).getNotification(1);
		assertEquals("EvlaRen 새 메시지", shadowOf(n).getContentTitle().toString());
		assertEquals("새 댓글이 있습니다.", shadowOf(n).getContentText().toString());
		assertEquals(PushNotifyEnd.class.getName(), tap(n).getComponent().getClassName());
		// The tap routes as any other message: not logged in, to Login.
		PushNotifyEnd end = Robolectric.buildActivity(PushNotifyEnd.class, tap(n)).setup().get();
		assertEquals(Login.class.getName(), shadowOf(end).getNextStartedActivity().getComponent().getClassName());
	}

	/** The intent of the notification that a broadcast of this tag and key leaves. */
	private static Intent notified(String tag, String key) {
		// The launcher goes on top so the broadcast posts a notification instead of refreshing a
		// screen.
		top("com.android.launcher", "com.android.launcher.Launcher");
		c2dm("RECEIVE", "title", key, "msg", tag + " 알림");
		// Receiving took the wake lock; it is released so each call leaves none held.
		PushWakeLock.releaseCpuLock();
		// For example, ("[CHAT]", "9") gives an intent to PushNotifyEnd with msg_type 5 and
		// mate_idx "9".
		return tap(shadowOf(nm()).getNotification(PushBCReceiver.NOTI_SEQ));
	}

	@Test
	public void notifyEndLogsInAgainThenRoutesByType() throws Exception {
		Backend b = backend();
		// user() returns the new user's seq, which is later checked against the stored login_seq.
		String seq = TestSupport.user(b, "mina", "pw1234", "미나");
		// A wrong stored password: the login fails and the login screen opens.
		prefs().edit().putBoolean("auto_login", true).putString("login_id", "mina").putString("login_pwd", Util.SeedEncrypt("wrong")).commit();
		Intent tapped = notified("[TALK]", "12");
		// Clears earlier toasts, so the count waited for below holds only the two answers to this
		// screen.
		ShadowToast.reset();
		PushNotifyEnd end = Robolectric.buildActivity(PushNotifyEnd.class, tapped).setup().get();
		// Two answers: the base screen's auto login and this screen's own.
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("자동 로그인에 실패하였습니다.", ShadowToast.getTextOfLatestToast());
		assertEquals(Login.class.getName(), shadowOf(end).getNextStartedActivity().getComponent().getClassName());
		assertTrue(end.isFinishing());
		assertFalse(LoginInfo.isLogin);

		// With the right password stored, the same tap now logs in before routing.
		prefs().edit().putString("login_pwd", Util.SeedEncrypt("pw1234")).commit();
		PushNotifyEnd talk = Robolectric.buildActivity(PushNotifyEnd.class, notified("[TALK]", "12")).setup().get();
		// Once PushNotifyEnd has opened, the notification that led to it is gone.
		assertNull(shadowOf(nm()).getNotification(PushBCReceiver.NOTI_SEQ));
		// The login answer arrives asynchronously, so the test waits for the screen to finish
		// before checking where it went.
		waitFor(() -> talk.isFinishing());
		assertTrue(LoginInfo.isLogin);
		assertEquals(seq, prefs().getString("login_seq", ""));
		Intent next = shadowOf(talk).getNextStartedActivity();
		assertEquals(TodayTalkComment.class.getName(), next.getComponent().getClassName());
		assertEquals("12", next.getStringExtra("talk_idx"));

		// Logged in now: the chat and the other types route at once.
		PushNotifyEnd chat = Robolectric.buildActivity(PushNotifyEnd.class, notified("[CHAT]", "5")).setup().get();
		next = shadowOf(chat).getNextStartedActivity();
		assertEquals(ChatOne.class.getName(), next.getComponent().getClassName());
		assertEquals("5", next.getStringExtra("mate_idx"));
		// An empty key is enough for types without one: "[FRIENDPICK]" opens PushMsgList with flag
		// "push" and msg_type 2.
		PushNotifyEnd pick = Robolectric.buildActivity(PushNotifyEnd.class, notified("[FRIENDPICK]", "")).setup().get();
		next = shadowOf(pick).getNextStartedActivity();
		assertEquals(PushMsgList.class.getName(), next.getComponent().getClassName());
		assertEquals("push", next.getStringExtra("flag"));
		assertEquals(2, next.getIntExtra("msg_type", -1));
	}

	@Test
	public void notifyEndWithoutStoredLoginOpensLogin() throws Exception {
		backend();
		PushNotifyEnd end = Robolectric.buildActivity(PushNotifyEnd.class, notified("[CHAT]", "9")).setup().get();
		Intent next = shadowOf(end).getNextStartedActivity();
		// Without a stored login the tap opens Login, passing on flag, mate_idx and msg_type so
		// routing can resume after logging in.
		assertEquals(Login.class.getName(), next.getComponent().getClassName());
		assertEquals("push", next.getStringExtra("flag"));
		assertEquals("9", next.getStringExtra("mate_idx"));
		assertEquals(5, next.getIntExtra("msg_type", -1));
		assertTrue(end.isFinishing());
	}

	@Test
	public void msgListTabsPagesAndOpensEntries() throws Exception {
		Backend b = backend();
		TestSupport.loggedIn(b, "mina", "pw1234", "미나");
		String me = LoginInfo.seq, jun = TestSupport.user(b, "jun", "pw", "준");
		// Twelve type-0 entries between me and jun, with cody_idx 101 to 112 and cody names 1 to
		// 12.
		for (int i = 1; i <= 12; i++)
			b.store.push(me, jun, 0, "cody_idx", String.valueOf(100 + i), "cody_name", "봄 코디 " + i);
		// The same entry type with the two users reversed is not counted, as the label reading 12
		// shows.
		b.store.push(jun, me, 0, "cody_idx", "900", "cody_name", "남의 코디");
		b.store.push(me, jun, 4, "title", "31", "talk_regdate", "2024-05-01");
		b.store.push(me, jun, 2);
		// The user is logged in, so tapping a "[REPLY]" notification goes straight to PushMsgList,
		// which is built from that intent.
		PushNotifyEnd end = Robolectric.buildActivity(PushNotifyEnd.class, notified("[REPLY]", "")).setup().get();
		ActivityController<PushMsgList> c = Robolectric.buildActivity(PushMsgList.class, shadowOf(end).getNextStartedActivity()).setup();
		PushMsgList a = c.get();
		TextView label = (TextView) a.findViewById(R.id.tv_select_tab);
		ListView list = (ListView) a.findViewById(R.id.mpl_listview);
		// The label counts all twelve, while the first page holds ten, newest first: row 0 is "봄
		// 코디 12".
		waitFor(() -> "댓글 : 12".contentEquals(label.getText()));
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("미나 님의 코디 봄 코디 12 에 준 님이 댓글을 남겼습니다.", text(row(list, 0), R.id.fli_nick));
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.new_mate).getVisibility());

		// Page 2 holds the remaining two entries, oldest last, so row 1 is "봄 코디 1".
		a.findViewById(R.id.go_2).performClick();
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("2", ((Button) a.findViewById(R.id.go_2)).getText().toString());
		assertEquals("미나 님의 코디 봄 코디 1 에 준 님이 댓글을 남겼습니다.", text(row(list, 1), R.id.fli_nick));
		// Page 3 holds nothing: the button does nothing.
		a.findViewById(R.id.go_3).performClick();
		assertEquals("", ((Button) a.findViewById(R.id.go_3)).getText().toString());
		// Row 1 of page 2 is cody 1, so the opened CodyView gets cody_idx "101" (100 + 1).
		shadowOf(list).performItemClick(1);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(CodyView.class.getName(), next.getComponent().getClassName());
		assertEquals("101", next.getStringExtra("cody_idx"));

		// Seen rows lose the new marker when the list comes back.
		a.findViewById(R.id.mpl_tab1).performClick();
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.new_mate).getVisibility());

		// Tab 5 lists the type-4 entry, worded with its talk_regdate and opening its talk by the
		// title "31".
		a.findViewById(R.id.mpl_tab5).performClick();
		waitFor(() -> "토크 : 1".contentEquals(label.getText()) && list.getAdapter() != null);
		assertEquals("2024-05-01 에 올린 오늘의 토크에 준 님이 글을 남겼습니다.", text(row(list, 0), R.id.fli_nick));
		shadowOf(list).performItemClick(0);
		next = shadowOf(a).getNextStartedActivity();
		assertEquals(TodayTalkComment.class.getName(), next.getComponent().getClassName());
		assertEquals("31", next.getStringExtra("talk_idx"));

		// Tab 3 lists the type-2 entry, and its row opens MyFriends with msg_type 2.
		a.findViewById(R.id.mpl_tab3).performClick();
		waitFor(() -> "친구 추가 : 1".contentEquals(label.getText()) && list.getAdapter() != null);
		assertEquals("준 님이 미나 님을 친구로 추가했습니다.", text(row(list, 0), R.id.fli_nick));
		shadowOf(list).performItemClick(0);
		next = shadowOf(a).getNextStartedActivity();
		assertEquals(MyFriends.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("msg_type", -1));

		// Tab 2 has no entries: its label counts 0 and its list is empty.
		a.findViewById(R.id.mpl_tab2).performClick();
		waitFor(() -> "방명록 : 0".contentEquals(label.getText()));
		assertEquals(0, list.getAdapter().getCount());

		// Turned, the screen shows and loads the tab it had, not the one it was opened with.
		PushMsgList turned = c.recreate().get();
		// recreate() destroys and rebuilds the screen, yet the label still reads tab 2's count.
		ListView list2 = (ListView) turned.findViewById(R.id.mpl_listview);
		waitFor(() -> list2.getAdapter() != null);
		assertEquals("방명록 : 0", ((TextView) turned.findViewById(R.id.tv_select_tab)).getText().toString());
	}
}
