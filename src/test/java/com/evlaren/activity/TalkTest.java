/*
 * Tests the daily talk screens under Robolectric: TodayTalk, with its topic, its day navigation
 * and its posts with optional photos, and TodayTalkComment, with comments, deletion, reports and
 * reloads on push. The helpers drive the screens through their public views. They wait for each
 * asynchronous load by watching for the ListView to get a new adapter object, which assumes every
 * load installs a fresh adapter. Data lives in the backend stub from TestSupport: tests log in
 * with loggedIn before opening a screen, read its store tables directly, and in one case post to
 * its base URL. Rows are read back as jsoup Elements.
 */
package com.evlaren.activity;

import static com.evlaren.TestSupport.backend;
import static com.evlaren.TestSupport.row;
import static com.evlaren.TestSupport.text;
import static com.evlaren.TestSupport.context;
import static com.evlaren.TestSupport.loggedIn;
import static com.evlaren.TestSupport.user;
import static com.evlaren.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evlaren.stub.Backend;
import com.evlaren.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.jsoup.nodes.Element;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TalkTest {

	/** The talk screen as the main menu's talk button opens it, with its topic and list loaded. */
	private static TodayTalk open() {
		// The talk button is driven by an ACTION_UP touch at (1, 1) rather than by performClick,
		// and the activity it asks for is then built.
		MenuViewPagerFragmentActivity menu = Robolectric.buildActivity(MenuViewPagerFragmentActivity.class).setup().get();
		menu.findViewById(R.id.menu_btn4).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		TodayTalk a = Robolectric.buildActivity(TodayTalk.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		// A loaded screen has both its list adapter and a non-empty topic.
		waitFor(() -> a.listView.getAdapter() != null && a.subjectText.length() > 0);
		return a;
	}

	/** Clicks v and waits for the list (and the topic, when the click asks for it) to come again. */
	private static void reload(TodayTalk a, View v, boolean topic) {
		ListAdapter before = a.listView.getAdapter();
		// Blanking the topic makes the wait below also cover the new topic; "-" keeps it
		// non-empty, so the wait then depends on the adapter alone.
		a.subjectText.setText(topic ? "" : "-");
		v.performClick();
		idle();
		waitFor(() -> a.listView.getAdapter() != before && a.subjectText.length() > 0);
	}

	private static void write(TodayTalk a, String text) {
		a.cmtEt.setText(text);
		reload(a, a.insertBtn, false);
	}

	private static String field(ListView lv, int i, String name) {
		// Each adapter item is a jsoup Element; a tag the row lacks gives empty text.
		return ((Element) lv.getAdapter().getItem(i)).select(name).text();
	}

	private static void longPress(ListView lv, int i) {
		// Calls the listener directly, with row i's view as the view, i as the position and i as
		// the id.
		lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, i), i, i);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void yes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static int background(View v) {
		// Gives the drawable resource the background was created from, compared against R.drawable
		// ids.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/** The comment screen as a tap on row i of the talk list opens it, loaded. */
	private static TodayTalkComment comments(TodayTalk a, int i) {
		// The tap starts TodayTalkComment; that intent is taken from the shadow and built into a
		// loaded screen.
		a.listView.performItemClick(row(a.listView, i), i, i);
		TodayTalkComment c = Robolectric.buildActivity(TodayTalkComment.class, shadowOf(a).getNextStartedActivity()).setup().get();
		waitFor(() -> c.listView.getAdapter() != null);
		return c;
	}

	private static void comment(TodayTalkComment c, String text) {
		c.cmtEt.setText(text);
		reloads(c.listView, c.insertBtn::performClick);
	}

	/** Runs r and waits until lv is given its list again. */
	private static void reloads(ListView lv, Runnable r) {
		ListAdapter before = lv.getAdapter();
		r.run();
		idle();
		waitFor(() -> lv.getAdapter() != before);
	}

	/** A photo the device's gallery or camera leaves in the media store. */
	private static Uri photo(int width) throws Exception {
		// Inserts a media store row and writes a real width-by-600 JPEG at the file path that the
		// row's DATA column gives, so the app can read and decode it.
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DISPLAY_NAME, "shot" + width + ".jpg");
		v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		Uri uri = context().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		Cursor c = context().getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		c.moveToFirst();
		File f = new File(c.getString(0));
		c.close();
		// The directory of that path has to exist before the file can be written.
		f.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(width, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return uri;
	}

	/** The uploaded image as the backend serves it back (BitmapHelper halves the sides until within 440). */
	private static Bitmap served(String url) throws Exception {
		// Downloads the stored image and decodes it; the tests compare widths only: an 800-wide
		// photo comes back 400 wide, a 300-wide one 150.
		byte[] jpeg = new URL(url).openStream().readAllBytes();
		return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
	}

	/** Chooses album (true) or camera in the photo dialog and hands back the result (the album's picked uri). */
	private static void pick(TodayTalk a, boolean album, int result, Uri picked) {
		a.photoBtn.performClick();
		// In the photo dialog the positive button means album and the negative button means
		// camera.
		ShadowAlertDialog.getLatestAlertDialog().getButton(album ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(album ? Intent.ACTION_GET_CONTENT : MediaStore.ACTION_IMAGE_CAPTURE, asked.getAction());
		// The result carries picked as its data, which is null in the camera cases.
		shadowOf(a).receiveResult(asked, result, new Intent().setData(picked));
	}

	@Test
	public void topicIsShownHiddenAndGivenPerDayAndWritingNeedsLogin() throws Exception {
		backend();
		TodayTalk a = open();
		String topic = a.subjectText.getText().toString();
		// Today has its own topic, different from the default string.
		assertNotEquals(a.getString(R.string.today_talk_subject), topic);
		assertEquals(Util.getDateToday(), a.nowDayText.getText().toString());

		a.subjectBtnHidden.performClick();
		assertEquals(View.GONE, a.titleView.getVisibility());
		assertEquals(View.VISIBLE, a.subjectBtnView.getVisibility());
		a.subjectBtnView.performClick();
		assertEquals(View.VISIBLE, a.titleView.getVisibility());
		assertEquals(View.GONE, a.subjectBtnView.getVisibility());

		// The next day has no topic, so the default string is shown, and the date moves to one day
		// ahead.
		reload(a, a.nextDayBtn, true);
		assertEquals(Util.addDateTime(1), a.nowDayText.getText().toString());
		assertEquals(a.getString(R.string.today_talk_subject), a.subjectText.getText().toString());
		reload(a, a.preDayBtn, true);
		// Two days back shows a different topic, and tapping the date text returns to today's.
		reload(a, a.preDayBtn, true);
		assertNotEquals(topic, a.subjectText.getText().toString());
		reload(a, a.nowDayText, true);
		assertEquals(topic, a.subjectText.getText().toString());

		// Not logged in: writing asks to log in and sends nothing.
		a.cmtEt.setText("안녕하세요");
		a.insertBtn.performClick();
		assertEquals(a.getString(R.string.login_move_msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Nothing was sent, so the reloaded list is empty.
		reload(a, a.refreshBtn, true);
		assertEquals(0, a.listView.getAdapter().getCount());
	}

	@Test
	public void talkWithGalleryPhotoIsListedOnItsDayAndItsPhotoOpensTheGallery() throws Exception {
		Backend b = backend();
		loggedIn(b, "hana01", "pw1234", "하나");
		TodayTalk a = open();
		// Content of spaces only is refused with a toast.
		a.cmtEt.setText("   ");
		a.insertBtn.performClick();
		assertEquals(a.getString(R.string.content_input_msg), ShadowToast.getTextOfLatestToast());

		pick(a, true, Activity.RESULT_OK, photo(800));
		// camera_select marks a chosen photo; after the post is sent the button returns to
		// talk_carmera.
		assertEquals(R.drawable.camera_select, background(a.photoBtn));
		write(a, "트렌치코트 개시했어요");
		assertEquals(R.drawable.talk_carmera, background(a.photoBtn));
		ListView lv = a.listView;
		assertEquals(1, lv.getAdapter().getCount());
		View row = row(lv, 0);
		assertEquals("트렌치코트 개시했어요", text(row, R.id.content));
		assertTrue(text(row, R.id.calc_dt).endsWith(a.getString(R.string.reply_cnt) + " : 0"));
		String image = field(lv, 0, "talk_image");
		// The 800-wide gallery photo is served back 400 wide.
		assertEquals(400, served(image).getWidth());

		row.findViewById(R.id.talk_image).performClick();
		Intent gallery = shadowOf(a).getNextStartedActivity();
		assertEquals(ViewGallery.class.getName(), gallery.getComponent().getClassName());
		// Tapping the photo opens ViewGallery with an images array holding only that one URL.
		assertArrayEquals(new String[] { image }, gallery.getStringArrayExtra("images"));

		// The post belongs to today: the previous day shows none, and returning to today shows it
		// again.
		reload(a, a.preDayBtn, true);
		assertEquals(0, lv.getAdapter().getCount());
		reload(a, a.nowDayText, true);
		assertEquals(1, lv.getAdapter().getCount());
	}

	@Test
	public void photoPickedBeforeTheScreenTurnsIsStillSent() throws Exception {
		Backend b = backend();
		loggedIn(b, "hana01", "pw1234", "하나");
		ActivityController<TodayTalk> c = Robolectric.buildActivity(TodayTalk.class).setup();
		pick(c.get(), true, Activity.RESULT_OK, photo(800));
		// The screen is rebuilt after the pick; the post written after that still carries the
		// 400-wide photo.
		TodayTalk a = c.recreate().get();
		waitFor(() -> a.listView.getAdapter() != null && a.subjectText.length() > 0);
		write(a, "돌려도 사진은 그대로");
		assertEquals(400, served(field(a.listView, 0, "talk_image")).getWidth());
	}

	@Test
	public void cameraPhotoComesFromTheMediaStoreAndACancelledOneLeavesNone() throws Exception {
		Backend b = backend();
		loggedIn(b, "hana01", "pw1234", "하나");
		TodayTalk a = open();
		// A cancelled camera leaves no photo: talk_image is empty and the image area is gone.
		pick(a, false, Activity.RESULT_CANCELED, null);
		assertEquals(R.drawable.talk_carmera, background(a.photoBtn));
		write(a, "사진 없이");
		assertEquals("", field(a.listView, 0, "talk_image"));
		assertEquals(View.GONE, row(a.listView, 0).findViewById(R.id.rl_talk_image).getVisibility());

		photo(300);
		// The camera result has no uri, and the post gets the 300-wide photo just added to the
		// media store, served 150 wide.
		pick(a, false, Activity.RESULT_OK, null);
		write(a, "방금 찍은 사진");
		// New posts are appended, so the second one is row 1.
		assertEquals(150, served(field(a.listView, 1, "talk_image")).getWidth());
		assertEquals(View.VISIBLE, row(a.listView, 1).findViewById(R.id.rl_talk_image).getVisibility());
	}

	@Test
	public void ownTalkIsDeletedAndAnothersOpensItsComments() throws Exception {
		Backend b = backend();
		loggedIn(b, "mina01", "pw1234", "미나");
		write(open(), "미나의 토크");
		loggedIn(b, "hana01", "pw1234", "하나");
		TodayTalk a = open();
		write(a, "하나의 토크");
		assertEquals(2, a.listView.getAdapter().getCount());

		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		// Row 0 is mina's post; long-pressing it as hana shows no new dialog.
		longPress(a.listView, 0);
		assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
		// hana's own post at row 1 asks for confirmation, and yes() deletes it, leaving mina's.
		longPress(a.listView, 1);
		reloads(a.listView, TalkTest::yes);
		assertEquals(1, a.listView.getAdapter().getCount());
		assertEquals("미나의 토크", field(a.listView, 0, "content"));

		a.listView.performItemClick(row(a.listView, 0), 0, 0);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(TodayTalkComment.class.getName(), open.getComponent().getClassName());
		assertEquals(field(a.listView, 0, "talk_idx"), open.getStringExtra("talk_idx"));
	}

	@Test
	public void commentsAreListedWrittenAndDeletedAndTellTheWriter() throws Exception {
		Backend b = backend();
		loggedIn(b, "mina01", "pw1234", "미나");
		write(open(), "오늘 코디 어때요?");
		loggedIn(b, "hana01", "pw1234", "하나");
		TodayTalkComment c = comments(open(), 0);
		ListView lv = c.listView;
		assertEquals(1, lv.getAdapter().getCount());
		View talk = row(lv, 0);
		assertEquals("오늘 코디 어때요?", text(talk, R.id.cmt_r_content));
		// Row 0 is the talk itself, shown on the right side.
		assertEquals(View.GONE, talk.findViewById(R.id.cmt_left).getVisibility());

		// A single space counts as empty content and is refused.
		c.cmtEt.setText(" ");
		c.insertBtn.performClick();
		assertEquals(c.getString(R.string.content_input_msg), ShadowToast.getTextOfLatestToast());
		comment(c, "멋져요!");
		assertEquals(2, lv.getAdapter().getCount());
		View mine = row(lv, 1);
		assertEquals("멋져요!", text(mine, R.id.cmt_l_content));
		assertEquals(View.GONE, mine.findViewById(R.id.cmt_right).getVisibility());

		// hana's comment pushed one type-4 message to mina, keyed by the open talk's talk_idx and
		// dated today.
		assertEquals(1, b.store.table("push_msg").size());
		Map<String, String> push = b.store.table("push_msg").get(0);
		assertEquals("4", push.get("msg_type"));
		assertEquals(b.store.find("user", "user_id", "mina01").get("user_seq"), push.get("receiver_idx"));
		assertEquals(TodayTalkComment.talk_idx, push.get("title"));
		assertEquals(Util.getDateToday(), push.get("talk_regdate"));
		assertEquals("하나", push.get("sender_nick"));

		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		// The talk row gives no dialog on a long press, while hana's own comment at row 1 is
		// deleted after confirming.
		longPress(lv, 0);
		assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
		longPress(lv, 1);
		reloads(lv, TalkTest::yes);
		assertEquals(1, lv.getAdapter().getCount());
	}

	@Test
	public void deletedTalkKeepsTheCommentsShownAndTheUnsentText() throws Exception {
		Backend b = backend();
		loggedIn(b, "mina01", "pw1234", "미나");
		TodayTalk a = open();
		write(a, "곧 지울 글");
		TodayTalkComment c = comments(a, 0);
		// The post is deleted on the list screen while its comment screen stays open.
		longPress(a.listView, 0);
		reloads(a.listView, TalkTest::yes);

		reloads(c.listView, c.refreshBtn::performClick);
		// Refreshing the comment screen still shows the one row it had.
		assertEquals(1, c.listView.getAdapter().getCount());
		ShadowToast.reset();
		c.cmtEt.setText("늦은 댓글");
		c.insertBtn.performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// Sending a comment to the deleted post toasts "삭제된 글입니다." and leaves the typed text in
		// the field.
		assertEquals("삭제된 글입니다.", ShadowToast.getTextOfLatestToast());
		assertEquals("늦은 댓글", c.cmtEt.getText().toString());
	}

	/** The writer's own comment (right, no push); another device's comment pushed to the open screen: reload, sound. */
	@Test
	public void pushForTheOpenTalkReloadsItsCommentsWithTheSound() throws Exception {
		Backend b = backend();
		loggedIn(b, "mina01", "pw1234", "미나");
		TodayTalk a = open();
		write(a, "새 가방 샀어요");
		TodayTalkComment c = comments(a, 0);
		comment(c, "제가 답할게요");
		// The talk writer's own comment is shown on the right and pushes nothing.
		assertEquals("제가 답할게요", text(row(c.listView, 1), R.id.cmt_r_content));
		assertTrue(b.store.table("push_msg").isEmpty());
		String hana = user(b, "hana01", "pw1234", "하나");
		// hana's comment is posted straight to the backend endpoint, with no screen of hers
		// involved.
		HttpURLConnection post = (HttpURLConnection) new URL(b.base + "todaytalkcomment_save").openConnection();
		post.setDoOutput(true);
		post.getOutputStream().write(("talk_idx=" + TodayTalkComment.talk_idx + "&user_idx=" + hana + "&content=" + URLEncoder.encode("예뻐요", "UTF-8"))
				.getBytes("UTF-8"));
		assertTrue(new String(post.getInputStream().readAllBytes(), "UTF-8").contains("<result>true</result>"));

		// With the comment screen on top, the broadcast's title carries the key of the push row
		// that hana's comment created.
		PushTest.top(c.getPackageName(), TodayTalkComment.class.getName());
		reloads(c.listView, () -> new PushBCReceiver().onReceive(c, new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("title", b.store.table("push_msg").get(0).get("title")).putExtra("msg", "[TALK] 하나님이 댓글을 남겼습니다.")));
		// The reload brings hana's comment in as row 2, on the left, and plays R.raw.chuk through
		// the screen's sound pool.
		assertEquals("예뻐요", text(row(c.listView, 2), R.id.cmt_l_content));
		assertTrue(shadowOf(c.pool).wasResourcePlayed(R.raw.chuk));
	}

	/** Reporting goes to url_comment_report, which CommentApi answers. */
	@Test
	public void anothersCommentIsReported() throws Exception {
		Backend b = backend();
		loggedIn(b, "hana01", "pw1234", "하나");
		TodayTalk a = open();
		write(a, "출근 룩");
		comment(comments(a, 0), "어떤가요?");
		loggedIn(b, "mina01", "pw1234", "미나");
		TodayTalkComment c = comments(open(), 0);
		// Row 1 is hana's comment, seen here by mina; its long-press dialog lists items, and item
		// 1 leads to a confirmation.
		longPress(c.listView, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle();
		ShadowToast.reset();
		yes();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(c.getString(R.string.msg_comment_report_success), ShadowToast.getTextOfLatestToast());
	}
}
