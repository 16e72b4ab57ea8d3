/*
 * Robolectric tests of the comment screen for a post (Comment) and the guestbook for a user
 * (UserComment), run against the stub backend. They cover writing, refreshing, deleting and
 * reporting entries, the photo chooser, the push rows left for owners, and a company account that
 * can only read. Helpers open each screen with the extras its callers pass and wait until the list
 * adapter is set. reloads detects a reload by the adapter object changing, and row() reports which
 * side a row is drawn on. A last test only checks that Sample opens.
 */
package com.evlaren.activity;

import static com.evlaren.TestSupport.backend;
import static com.evlaren.TestSupport.context;
import static com.evlaren.TestSupport.loggedIn;
import static com.evlaren.TestSupport.user;
import static com.evlaren.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evlaren.dto.LoginInfo;
import com.evlaren.stub.Backend;
import com.evlaren.stub.Store;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommentTest {

	/** A post of the given owner, who is in user_idx as cody_regit stores it. */
	private static String cody(Backend b, String ownerSeq, String name) {
		// The post gets only an owner and a name; the generated cody_idx is returned for the
		// comment screen's extras.
		return b.store.insert("cody", "cody_idx", "user_idx", ownerSeq, "product_name", name).get("cody_idx");
	}

	/** The comment screen as CodyView's comment count opens it. */
	private static Comment openComments(String codyIdx, String ownerSeq) {
		// Both counts start at 0, as for a post with no comments yet.
		Intent intent = new Intent(context(), Comment.class).putExtra("cody_idx", codyIdx).putExtra("user_idx", ownerSeq)
				.putExtra("talk_cnt", "0").putExtra("guide_cnt", "0");
		Comment a = Robolectric.buildActivity(Comment.class, intent).setup().get();
		// The adapter appears once the first load returns; Comment's listView field is read
		// directly.
		waitFor(() -> a.listView.getAdapter() != null);
		return a;
	}

	/** The guestbook as ProfileDetail's button opens it. */
	private static UserComment openGuestbook(String ownerSeq) {
		// Only the guestbook owner's index is passed.
		Intent intent = new Intent(context(), UserComment.class).putExtra("user_idx", ownerSeq);
		UserComment a = Robolectric.buildActivity(UserComment.class, intent).setup().get();
		waitFor(() -> a.listView.getAdapter() != null);
		return a;
	}

	/** Clicks and waits for the list to be loaded again with n rows. */
	private static void reloads(ListView list, View button, int n) {
		// The adapter present before the click is remembered. With a button, the wait also
		// requires a new adapter, so an old list with the same count is not taken for the reload.
		// Without a button, the caller has already set the reload off and only the count is
		// awaited.
		ListAdapter before = list.getAdapter();
		if (button != null)
			button.performClick();
		waitFor(() -> (button == null || list.getAdapter() != before) && list.getAdapter() != null
				&& list.getAdapter().getCount() == n);
	}

	private static void write(Activity a, String text) {
		((EditText) a.findViewById(R.id.c_mento_edittext)).setText(text);
		a.findViewById(R.id.c_mento_insert_btn).performClick();
	}

	private static void longPress(ListView list, int position) {
		// The listener is called directly with the position as id; idling the looper then shows
		// any dialog it posted.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AlertDialog latestDialog() {
		// getLatestDialog also returns the reason-list dialogs, which these tests treat as
		// AlertDialogs.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private static void press(int button) {
		latestDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void yes() {
		press(DialogInterface.BUTTON_POSITIVE);
	}

	/** The row as the list draws it: its text, and whether it is on the right (own) side. */
	private static String row(ListView list, int position) {
		// The row is drawn afresh with no recycled view, and exactly one of its two halves must be
		// visible.
		View v = list.getAdapter().getView(position, null, list);
		boolean right = v.findViewById(R.id.cmt_right).getVisibility() == View.VISIBLE;
		assertEquals(!right, v.findViewById(R.id.cmt_left).getVisibility() == View.VISIBLE);
		TextView text = (TextView) v.findViewById(right ? R.id.cmt_r_content : R.id.cmt_l_content);
		TextView nick = (TextView) v.findViewById(right ? R.id.cmt_r_nickname : R.id.cmt_l_nickname);
		// For example, 미나's comment drawn on the right reads "R 미나: 색이 예뻐요".
		return (right ? "R " : "L ") + nick.getText() + ": " + text.getText();
	}

	private static void waitToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void commentsOnAnOutfit_writeRefreshDelete() throws Exception {
		Backend b = backend();
		String owner = user(b, "owner1", "pw1234", "주인");
		loggedIn(b, "mina01", "pw1234", "미나");
		String cody = cody(b, owner, "봄 트렌치코트");
		Comment a = openComments(cody, owner);
		assertEquals("멘토(0)", ((Button) a.findViewById(R.id.c_tab1)).getText().toString());
		assertEquals(0, a.listView.getAdapter().getCount());
		assertEquals(View.VISIBLE, a.cmtWrapper.getVisibility());

		// Whitespace alone counts as empty: a toast appears and nothing is stored.
		write(a, "   ");
		waitToast(a.getString(R.string.content_input_msg));
		assertTrue(b.store.table("cody_comment").isEmpty());

		write(a, "색이 예뻐요");
		// One's own comment is drawn on the right, and the input box is cleared. The owner gets a
		// push row of type 0 naming the post and the sender.
		reloads(a.listView, null, 1);
		assertEquals("R 미나: 색이 예뻐요", row(a.listView, 0));
		assertEquals("", a.cmtEt.getText().toString());
		Map<String, String> push = b.store.find("push_msg", "receiver_idx", owner);
		assertEquals("0", push.get("msg_type"));
		assertEquals(cody, push.get("cody_idx"));
		assertEquals("봄 트렌치코트", push.get("cody_name"));
		assertEquals("미나", push.get("sender_nick"));

		// The owner answers (from another phone); refresh shows it on the left.
		b.store.insert("cody_comment", "cody_comment_idx", "cody_idx", cody, "comment_gb", "comment", "comment_user_idx",
				owner, "comment", "고마워요", "comment_image", "", "calc_dt", "2024-03-01 10:00:00");
		// A row inserted straight into the store shows only after a refresh, as the second row and
		// on the left.
		reloads(a.listView, a.refreshBtn, 2);
		assertEquals("L 주인: 고마워요", row(a.listView, 1));

		// Long-pressing one's own comment offers deletion; confirming it reloads the list without
		// that comment.
		longPress(a.listView, 0);
		yes();
		reloads(a.listView, null, 1);
		assertEquals("L 주인: 고마워요", row(a.listView, 0));
	}

	@Test
	public void commentsOnAnOutfit_reportAnothers() throws Exception {
		Backend b = backend();
		String owner = user(b, "owner1", "pw1234", "주인");
		loggedIn(b, "mina01", "pw1234", "미나");
		String cody = cody(b, owner, "청바지");
		String idx = b.store.insert("cody_comment", "cody_comment_idx", "cody_idx", cody, "comment_gb", "comment",
				"comment_user_idx", owner, "comment", "광고 글", "comment_image", "", "calc_dt", Store.now()).get("cody_comment_idx");
		Comment a = openComments(cody, owner);
		assertEquals(1, a.listView.getAdapter().getCount());

		longPress(a.listView, 0);
		ShadowAlertDialog reasons = shadowOf(latestDialog());
		assertEquals("광고/홍보", reasons.getItems()[2].toString());
		reasons.clickOnItem(2);
		assertEquals(a.getString(R.string.msg_comment_report_alert), shadowOf(latestDialog()).getMessage().toString());
		// Confirming sends the report.
		yes();
		waitToast(a.getString(R.string.msg_comment_report_success));
		Map<String, String> report = b.store.find("comment_report", "comment_idx", idx);
		assertEquals("3", report.get("report_div"));
		assertEquals("cody_comment", report.get("comment_div"));
		assertEquals(LoginInfo.seq, report.get("report_user_idx"));
		assertEquals("광고 글", report.get("comment"));

		// The same user cannot report it twice: the server's message is shown.
		longPress(a.listView, 0);
		// Even with a different reason, the second report adds no row.
		shadowOf(latestDialog()).clickOnItem(0);
		yes();
		waitToast("이미 신고한 댓글입니다.");
		assertEquals(1, b.store.table("comment_report").size());
	}

	@Test
	public void commentsOnAnOutfit_photoFromCameraAndAlbum() throws Exception {
		Backend b = backend();
		String owner = user(b, "owner1", "pw1234", "주인");
		loggedIn(b, "mina01", "pw1234", "미나");
		Comment a = openComments(cody(b, owner, "니트"), owner);
		// The photo button is hidden for everyone (images are not taken at present); its chooser still works.
		assertEquals(View.GONE, a.photoBtn.getVisibility());

		Bitmap shot = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		// Storage that takes no file (a file where the EvlaRen folder goes): no photo, nothing to crop.
		File blocked = new File(Environment.getExternalStorageDirectory(), "EvlaRen");
		assertTrue(blocked.createNewFile());
		a.photoBtn.performClick();
		press(DialogInterface.BUTTON_NEGATIVE);
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("data", shot));
		assertNull(shadowOf(a).getNextStartedActivityForResult());
		// The blocking file is removed so that the next camera answer can be written.
		assertTrue(blocked.delete());

		a.photoBtn.performClick();
		press(DialogInterface.BUTTON_NEGATIVE);
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera's bitmap is written to a file, and the crop request then points at that file.
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", shot));
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertTrue(new File(crop.getData().getPath()).length() > 0);
		// The crop's bitmap is saved, and its path is kept in commentImagePath.
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", shot));
		String cropped = a.commentImagePath;
		assertTrue(new File(cropped).length() > 0);

		a.photoBtn.performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		Intent album = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
		Uri picked = Uri.fromFile(new File(cropped));
		// A cancelled album answer starts nothing. An OK answer starts a crop of the picked
		// address, 320 pixels wide.
		shadowOf(a).receiveResult(album, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(a).getNextStartedActivityForResult());
		shadowOf(a).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));
		crop = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(picked, crop.getData());
		assertEquals(320, crop.getIntExtra("outputX", 0));
		// A crop that hands back no extras keeps the image taken before.
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent());
		assertEquals(cropped, a.commentImagePath);

		// Images go only with guides: a comment is sent without it.
		write(a, "잘 어울려요");
		// The image stays set, but the comment row stores an empty comment_image.
		reloads(a.listView, null, 1);
		assertEquals("", b.store.table("cody_comment").get(0).get("comment_image"));
	}

	@Test
	public void commentsOnAnOutfit_rules() throws Exception {
		Backend b = backend();
		// Logged in as the post's owner.
		loggedIn(b, "owner1", "pw1234", "주인");
		String cody = cody(b, LoginInfo.seq, "원피스");
		// The owner's own comment leaves no push message; a deleted post cannot be commented on.
		Comment a = openComments(cody, LoginInfo.seq);
		write(a, "제 코디예요");
		reloads(a.listView, null, 1);
		// No push row is left for a comment on one's own post.
		assertTrue(b.store.table("push_msg").isEmpty());
		// With the post gone, the server refuses the next comment, and the typed text stays in the
		// box.
		b.store.remove("cody", "cody_idx", cody);
		write(a, "하나 더");
		waitToast("삭제된 코디입니다.");
		assertEquals("하나 더", a.cmtEt.getText().toString());

		// A company account sees the comments but cannot write.
		PreferenceManager.getDefaultSharedPreferences(context()).edit().putBoolean("login_isCompany", true).commit();
		a = openComments(cody, LoginInfo.seq);
		assertEquals(View.GONE, a.cmtWrapper.getVisibility());
		assertEquals(1, a.listView.getAdapter().getCount());
	}

	@Test
	public void guestbook_writeAndDeleteOwn() throws Exception {
		// Guestbook sides follow the guestbook owner: the owner's entries are drawn on the right,
		// and visitors' entries, the viewer's own included, on the left.
		Backend b = backend();
		String owner = user(b, "owner1", "pw1234", "주인");
		loggedIn(b, "mina01", "pw1234", "미나");
		UserComment a = openGuestbook(owner);
		assertEquals(0, a.listView.getAdapter().getCount());

		write(a, "");
		waitToast(a.getString(R.string.content_input_msg));

		write(a, "놀러 왔어요");
		reloads(a.listView, null, 1);
		assertEquals("L 미나: 놀러 왔어요", row(a.listView, 0));
		// A guestbook entry leaves a push row of type 1 carrying both nicknames.
		Map<String, String> push = b.store.find("push_msg", "receiver_idx", owner);
		assertEquals("1", push.get("msg_type"));
		assertEquals("미나", push.get("sender_nick"));
		assertEquals("주인", push.get("receiver_nick"));

		b.store.insert("user_comment", "user_comment_idx", "user_idx", owner, "comment_user_idx", owner, "comment",
				"반가워요", "calc_dt", Store.now());
		reloads(a.listView, a.refreshBtn, 2);
		assertEquals("R 주인: 반가워요", row(a.listView, 1));

		// Another's entry on another's guestbook: a long press does nothing.
		AlertDialog before = latestDialog();
		longPress(a.listView, 1);
		assertSame(before, latestDialog());

		// The viewer's own entry can be deleted.
		longPress(a.listView, 0);
		yes();
		reloads(a.listView, null, 1);
		assertEquals("R 주인: 반가워요", row(a.listView, 0));
	}

	@Test
	public void guestbook_ownerDeletesVisitorsEntry() throws Exception {
		Backend b = backend();
		String visitor = user(b, "visit1", "pw1234", "손님");
		loggedIn(b, "mina01", "pw1234", "미나");
		b.store.insert("user_comment", "user_comment_idx", "user_idx", LoginInfo.seq, "comment_user_idx", visitor,
				"comment", "첫 방문", "calc_dt", Store.now());
		UserComment a = openGuestbook(LoginInfo.seq);
		assertEquals("L 손님: 첫 방문", row(a.listView, 0));

		write(a, "환영해요");
		reloads(a.listView, null, 2);
		assertEquals("R 미나: 환영해요", row(a.listView, 1));
		assertTrue(b.store.table("push_msg").isEmpty());

		longPress(a.listView, 0);
		yes();
		reloads(a.listView, null, 1);
		assertEquals("R 미나: 환영해요", row(a.listView, 0));
		// Only the owner's entry is left in the store.
		List<Map<String, String>> left = b.store.table("user_comment");
		assertEquals(1, left.size());
	}

	@Test
	public void sample_opensOnCommentList() throws Exception {
		backend();
		Sample a = Robolectric.buildActivity(Sample.class).setup().get();
		assertNotNull(a.findViewById(R.id.cmt_left));
		assertNotNull(a.findViewById(R.id.cmt_r_content));
		assertFalse(a.isFinishing());
	}
}
