/*
 * Robolectric tests that drive the outfit screens against the stub backend: posting with photos,
 * the paged and searched lists, detail search, the view screen, editing, the ranking lists and
 * saved picks. Each test starts from backend(), logs a user in and seeds the store, either
 * directly through cody() or through the app's own HTTP client through posted(). It then opens
 * screens the way the app does, by building each one from the intent the previous screen started.
 * Asynchronous loads are awaited with waitFor before views and store tables are checked. The photo
 * and detail-search flows hand a finished screen's result back to its caller with receiveResult.
 */
package com.evlaren.activity;

import static com.evlaren.TestSupport.backend;
import static com.evlaren.TestSupport.start;
import static com.evlaren.TestSupport.row;
import static com.evlaren.TestSupport.text;
import static com.evlaren.TestSupport.loggedIn;
import static com.evlaren.TestSupport.user;
import static com.evlaren.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.evlaren.TestSupport;
import com.evlaren.customview.SlideImageView;
import com.evlaren.dto.LoginInfo;
import com.evlaren.http.HttpDocument;
import com.evlaren.stub.Backend;
import com.evlaren.stub.Store;
import com.evlaren.util.HashSpinner;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CodyTest {

	/** The screen that a main-menu option opens. */
	private static <T extends Activity> T fromMenu(Class<T> type, int item) {
		// The option must report itself handled; the activity it launched is then built from the
		// menu screen's next started intent, so it opens with whatever extras the menu passes.
		MenuViewPagerFragmentActivity m = Robolectric.buildActivity(MenuViewPagerFragmentActivity.class).setup().get();
		assertTrue(m.onOptionsItemSelected(new RoboMenuItem(item)));
		return start(type, shadowOf(m).getNextStartedActivity());
	}

	/** A stored post with the fields that posting stores, and no photos. */
	private static Map<String, String> cody(Backend b, String user, String name, String style, String area, String age) {
		// cody_idx names the key column the store fills, and the returned row's cody_idx is what
		// callers use to link recom and scrap rows. Price, currency, view count and regdate are
		// fixed, so only the owner, style, area, age and name vary between calls.
		Map<String, String> c = b.store.insert("cody", "cody_idx", "user_idx", user, "cody_style_idx", style, "concept", "",
				"area_idx", area, "cody_age", age, "product_name", name, "saler", "", "price", "10000", "currency", "￦", "view_cnt", "0",
				"regdate", Store.now());
		// All five photo columns are set to empty strings on the returned row, the state of a post
		// with no photos.
		for (int i = 1; i <= 5; i++)
			c.put("cody_image" + i, "");
		return c;
	}

	/** A post with two photos, sent through the app's HTTP client as CodyUp sends it. */
	private static String posted(Backend b, String user, String name) throws Exception {
		// user_seq carries the owner, so the post belongs to the given user whoever is logged in.
		// Style 4, area 2, age 31 and price 50000 are the values the view and edit tests read back
		// later.
		Hashtable<String, String> p = new Hashtable<String, String>();
		String[] kv = { "user_seq", user, "cody_style_idx", "4", "concept", "봄 코디", "area_idx", "2", "cody_age", "31",
				"product_name", name, "saler", "", "price", "50000", "currency", "￦" };
		for (int i = 0; i < kv.length; i += 2)
			p.put(kv[i], kv[i + 1]);
		Hashtable<String, File> files = new Hashtable<String, File>();
		// Photo parts go in slots 1 and 2 only, and the view test later expects its gallery to
		// hold exactly these two.
		files.put("cody_image1", jpeg(Color.GREEN));
		files.put("cody_image2", jpeg(Color.YELLOW));
		// A one-element array lets the callback lambda set the flag; waitFor polls it until
		// cody_regit has answered.
		boolean[] done = { false };
		new HttpDocument(TestSupport.context()).getDocument(b.base + "cody_regit", p, files, doc -> done[0] = true, false);
		waitFor(() -> done[0]);
		// The post is found by product name, so every call within one test needs a name not used
		// before.
		return b.store.find("cody", "product_name", name).get("cody_idx");
	}

	private static File jpeg(int color) throws Exception {
		// A 40 by 60 bitmap of one colour is written as a JPEG at quality 90 into a temporary
		// file, so each picked or uploaded photo is a real, non-empty image file.
		Bitmap bitmap = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		File f = File.createTempFile("photo", ".jpg");
		try (FileOutputStream os = new FileOutputStream(f)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
		}
		return f;
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static ListView list(Activity a, int id) {
		// The adapter is set only after the asynchronous load, so callers wait for it before
		// counting or reading rows.
		ListView list = (ListView) a.findViewById(id);
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	private static String title(ListView list, int i) {
		return text(row(list, i), R.id.cli_title);
	}

	private static String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** A long press on one's own first row: consumed (the release opens nothing), then the delete confirmed. */
	private static void longPressAndConfirm(ListView list) {
		// The listener is called directly. Returning true means the press was consumed, so no tap
		// opens the post afterwards.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0));
		assertEquals(list.getContext().getString(R.string.del_msg), alert());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work that the dialog click posted, here the delete
		// request.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** CodyUp's photo slot through CodyUpSub1, the camera (a bitmap) or the gallery (a file) answering. */
	private static void photo(CodyUp up, int slot, boolean camera) throws Exception {
		// The slot click starts CodyUpSub1 for a result. The sub screen is built from that very
		// intent so that its answer can be sent back under it.
		up.findViewById(slot).performClick();
		Intent toSub = shadowOf(up).getNextStartedActivityForResult().intent;
		CodyUpSub1 sub = start(CodyUpSub1.class, toSub);
		// The chooser's buttons are reached by position in the content root: child 2 starts the
		// camera and child 1 the gallery, as the action assertion below confirms.
		ViewGroup root = (ViewGroup) ((ViewGroup) sub.findViewById(android.R.id.content)).getChildAt(0);
		root.getChildAt(camera ? 2 : 1).performClick();
		Intent device = shadowOf(sub).getNextStartedActivityForResult().intent;
		assertEquals(camera ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_GET_CONTENT, device.getAction());
		Intent data = new Intent();
		// A camera answers with a small bitmap in the data extra; a gallery answers with an
		// address, here the file URI of a blue JPEG.
		if (camera) {
			Bitmap bitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(Color.RED);
			data.putExtra("data", bitmap);
		} else {
			data.setData(Uri.fromFile(jpeg(Color.BLUE)));
		}
		// On getting the device's answer the sub screen must finish itself. Its result code and
		// intent are then relayed to CodyUp as the answer to the slot's request.
		shadowOf(sub).receiveResult(device, Activity.RESULT_OK, data);
		assertTrue(sub.isFinishing());
		shadowOf(up).receiveResult(toSub, shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
	}

	/** CodyView as a tap on the outfit list's first row opens it. */
	private static CodyView viewFromList() {
		// The second main-menu option opens the outfit list; its first row is tapped, and the view
		// screen is built from the intent that tap starts.
		CodyList a = fromMenu(CodyList.class, R.id.g_menu2);
		list(a, R.id.cody_listview).performItemClick(null, 0, 0);
		CodyView v = start(CodyView.class, shadowOf(a).getNextStartedActivity());
		// An empty title means the post's details have not arrived yet.
		waitFor(() -> !text(v, R.id.cv_title).isEmpty());
		return v;
	}

	/**
	 * Posts a new outfit through CodyUp's checks in order: missing photo, then missing tip, then
	 * price formatting. The save then succeeds and the stored row is checked.
	 */
	@Test
	public void postOutfitWithPhotos() throws Exception {
		Backend b = backend();
		loggedIn(b, "minsu01", "pw1234", "민수");
		CodyUp up = fromMenu(CodyUp.class, R.id.g_menu1);
		HashSpinner style = (HashSpinner) up.findViewById(R.id.spn_style_concept);
		HashSpinner area = (HashSpinner) up.findViewById(R.id.spn_area);
		// Both spinners fill asynchronously, with three styles and five areas here. The defaults
		// are area key 1 and age 25.
		waitFor(() -> style.getCount() == 3 && area.getCount() == 5);
		assertEquals("1|25", area.getSelectedKey() + "|" + text(up, R.id.edit_age));
		// Choosing the men's radio reloads the styles, after which key 4 is selected.
		up.findViewById(R.id.rdo_man).performClick();
		waitFor(() -> "4".equals(style.getSelectedKey()));

		up.findViewById(R.id.save).performClick();
		assertEquals(up.getString(R.string.need_image), alert());
		photo(up, R.id.img_photo_view1, true);
		photo(up, R.id.img_photo_view2, false);
		type(up, R.id.edit_product_name, "린넨 셔츠");
		up.findViewById(R.id.save).performClick();
		assertEquals(up.getString(R.string.codyup_tip_no_alert), alert());
		type(up, R.id.edit_tip, "여름에 시원해요");
		// After the eight characters of the tip, the remaining-length counter shows 492.
		assertEquals("492", text(up, R.id.edit_tip_length));
		EditText price = (EditText) up.findViewById(R.id.edit_price);
		// Appending one character at a time makes the formatter run after every key, as real
		// typing does. The expected text is the typed text with 1234 grouped as 1,234.
		for (String typed : new String[] { "0.5", "1234.05" }) { // key by key: a 0 and the decimals stay
			price.setText("");
			for (char key : typed.toCharArray())
				price.append(String.valueOf(key));
			assertEquals(typed.replace("1234", "1,234"), price.getText().toString());
		}
		// Set in one go, 12000 shows as 12,000 but is stored without the comma.
		type(up, R.id.edit_price, "12000");
		assertEquals("12,000", text(up, R.id.edit_price));
		// Spinner position 1 and the second currency radio are stored as style key 5 and the
		// dollar sign.
		style.setSelection(1);
		up.findViewById(R.id.rdo_currency2).performClick();
		up.findViewById(R.id.save).performClick();
		// Saving uploads the post, and the screen finishes only once the server has answered.
		waitFor(up::isFinishing);
		assertEquals(up.getString(R.string.cody_insert_complete), ShadowToast.getTextOfLatestToast());

		Map<String, String> c = b.store.table("cody").get(0);
		// Slot 3 was never picked, so it stays empty.
		assertEquals("린넨 셔츠|12000|$|5|1|", String.join("|", c.get("product_name"), c.get("price"), c.get("currency"),
				c.get("cody_style_idx"), c.get("area_idx"), c.get("cody_image3")));
		// Each of these photo columns must hold a URL serving more than 100 bytes. Slot 5 is
		// filled as well, although only slots 1 and 2 were picked.
		for (String k : new String[] { "cody_image1", "cody_image2", "cody_image5" })
			assertTrue(new URL(c.get(k)).openStream().readAllBytes().length > 100);
	}

	/**
	 * Twelve posts, of which only the twelfth is the logged-in user's. At ten per page, newest
	 * first, page 1 starts with 코디12 and page 2 holds 코디2 and 코디1.
	 */
	@Test
	public void listPagesSearchDeleteAndOpen() throws Exception {
		Backend b = backend();
		loggedIn(b, "minsu01", "pw1234", "민수");
		String other = user(b, "jiyeon02", "pw5678", "지연");
		for (int i = 1; i <= 12; i++)
			cody(b, i == 12 ? LoginInfo.seq : other, "코디" + i, "1", "1", "25");
		CodyList a = fromMenu(CodyList.class, R.id.g_menu2);
		ListView list = list(a, R.id.cody_listview);
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("코디12(0)|1", title(list, 0) + "|" + text(a, R.id.go_1));
		a.findViewById(R.id.go_3).performClick(); // only two pages: nothing happens
		assertEquals(0, ShadowToast.shownToastCount());
		a.findViewById(R.id.go_2).performClick();
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("코디2(0)|2|", title(list, 0) + "|" + text(a, R.id.go_2) + "|" + text(a, R.id.go_1));

		a.findViewById(R.id.cl_detail_search_btn).performClick();
		// The search matches names containing 코디1: 코디1, 코디10, 코디11 and 코디12. That gives four rows,
		// newest first.
		type(a, R.id.cl_search_et, "코디1");
		a.findViewById(R.id.cl_search_btn).performClick();
		waitFor(() -> list.getAdapter().getCount() == 4);
		assertEquals("코디12(0)|코디1(0)", title(list, 0) + "|" + title(list, 3));
		type(a, R.id.cl_search_et, "  "); // blank: the whole list again
		a.findViewById(R.id.cl_search_btn).performClick();
		waitFor(() -> list.getAdapter().getCount() == 10);

		// 코디12 is the user's own and is listed first. Once it is deleted, 코디11 moves up and the
		// row is gone from the store.
		longPressAndConfirm(list);
		waitFor(() -> "코디11(0)".equals(title(list, 0)));
		assertNull(b.store.find("cody", "product_name", "코디12"));
		// Clearing the recorded dialogs makes the null check below see only what the next long
		// press shows.
		ShadowAlertDialog.reset();
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0); // another's post: no delete
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Tapping opens CodyView with the post's index and its owner's index as extras.
		list.performItemClick(null, 0, 0);
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(CodyView.class.getName(), view.getComponent().getClassName());
		assertEquals(b.store.find("cody", "product_name", "코디11").get("cody_idx") + "|" + other,
				view.getStringExtra("cody_idx") + "|" + view.getStringExtra("user_idx"));
	}

	/**
	 * Five of the user's posts, each but two excluded by the detail search in some way. 면바지 also
	 * gets a recommendation row, and it is listed first in the result.
	 */
	@Test
	public void detailSearchFromTheList() throws Exception {
		Backend b = backend();
		loggedIn(b, "minsu01", "pw1234", "민수");
		String me = LoginInfo.seq;
		cody(b, me, "원피스", "2", "3", "22");
		cody(b, me, "셔츠", "4", "2", "25");
		cody(b, me, "정장 바지", "4", "2", "40"); // too old
		cody(b, me, "블라우스", "1", "2", "25"); // a woman's style
		b.store.insert("recom", null, "user_idx", me, "cody_idx", cody(b, me, "면바지", "4", "2", "28").get("cody_idx"));
		CodyList a = fromMenu(CodyList.class, R.id.g_menu2);
		ListView list = list(a, R.id.cody_listview);
		assertEquals(5, list.getAdapter().getCount());

		a.findViewById(R.id.cl_detail_search_btn).performClick(); // the search panel, and its detail-search button
		((ViewGroup) a.findViewById(R.id.search_layout)).getChildAt(2).performClick();
		// The detail-search screen is started for a result, so its answer returns to the list
		// through receiveResult under the same intent.
		Intent toSearch = shadowOf(a).getNextStartedActivityForResult().intent;
		DetailSearch d = start(DetailSearch.class, toSearch);
		HashSpinner style = (HashSpinner) d.findViewById(R.id.ds_sp1), area = (HashSpinner) d.findViewById(R.id.ds_sp2);
		// Here the style spinner holds one entry and the area spinner six. The radio buttons below
		// are picked by their position within each group.
		waitFor(() -> style.getCount() == 1 && area.getCount() == 6);
		((RadioGroup) d.findViewById(R.id.ds_ra_group2)).getChildAt(1).performClick();
		area.setSelection(2);
		((RadioGroup) d.findViewById(R.id.ds_ra_group1)).getChildAt(1).performClick();
		type(d, R.id.ds_age_s, "20");
		type(d, R.id.ds_age_e, "30");
		d.findViewById(R.id.ds_money_type1).performClick();
		d.findViewById(R.id.ds_search_btn).performClick();
		// Pressing search finishes DetailSearch; its result code and intent are handed to the
		// list, which reloads with the filter.
		assertTrue(d.isFinishing());
		shadowOf(a).receiveResult(toSearch, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		waitFor(() -> list.getAdapter().getCount() == 2);
		// Only 셔츠 and 면바지 have style 4, area 2 and an age within 20 to 30. The other three differ
		// in style, area or age.
		assertEquals("면바지(0)|셔츠(0)", title(list, 0) + "|" + title(list, 1));
	}

	/**
	 * CodyListBack lists the same posts with a trailing "more" row in place of a page bar.
	 */
	@Test
	public void olderListOpensAndPages() throws Exception {
		Backend b = backend();
		loggedIn(b, "minsu01", "pw1234", "민수");
		for (int i = 1; i <= 14; i++)
			cody(b, LoginInfo.seq, "원피스" + i, "2", "3", "22");
		CodyListBack a = Robolectric.buildActivity(CodyListBack.class).setup().get(); // nothing in the app opens it
		ListView list = list(a, R.id.cody_listview);
		assertEquals("11|원피스14(0)", list.getAdapter().getCount() + "|" + title(list, 0)); // ten rows and "more"
		assertFalse(a.findViewById(R.id.go_1).isShown()); // it pages by "more", not by CodyList's page bar
		// Position 10 is the "more" row. The next load starts with 원피스4, following the first ten
		// posts.
		list.performItemClick(null, 10, 0);
		waitFor(() -> list.getAdapter().getCount() == 5);
		assertEquals("원피스4(0)", title(list, 0));
		a.findViewById(R.id.cl_detail_search_btn).performClick();
		assertEquals(DetailSearch.class.getName(), shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
		longPressAndConfirm(list);
		// One of the fourteen own posts is deleted, leaving 13.
		waitFor(() -> b.store.table("cody").size() == 13);
	}

	@Test
	public void photosPickedBeforeTheScreenTurnsStay() throws Exception {
		Backend b = backend();
		loggedIn(b, "minsu01", "pw1234", "민수");
		// The activity controller is kept so that the same screen can be recreated, as on a
		// rotation.
		ActivityController<CodyUp> c = Robolectric.buildActivity(CodyUp.class).setup();
		photo(c.get(), R.id.img_photo_view1, true);
		photo(c.get(), R.id.img_photo_view2, false);
		// recreate destroys and rebuilds CodyUp. The picked photos' paths, slot 5's included, must
		// survive on the new instance and still name existing files.
		CodyUp turned = c.recreate().get();
		for (String path : new String[] { turned.imageFilePath1, turned.imageFilePath2, turned.imageFilePath5 })
			assertTrue(path, new File(path).isFile());
	}

	@Test
	public void viewPickRecommendCommentsAndGallery() throws Exception {
		Backend b = backend();
		String owner = user(b, "jiyeon02", "pw5678", "지연");
		// posted() sends the owner's index itself, so the post is hers. The viewer who logs in
		// next sees another user's post: no edit button, and a comment label without the alert
		// count.
		posted(b, owner, "트렌치 코트");
		loggedIn(b, "minsu01", "pw1234", "민수");
		CodyView v = viewFromList();
		assertEquals("트렌치 코트|지연|부산\n봄 코디", text(v, R.id.cv_title) + "|" + text(v, R.id.cv_nickname) + "|"
				+ text(v, R.id.cv_active_area));
		assertEquals(View.GONE, v.findViewById(R.id.go_edit).getVisibility());
		// The images sit in a Gallery that is the first child of the SlideImageView. Its adapter
		// holds the two uploaded photos, and the wait is for the first one to be drawn.
		Gallery gallery = (Gallery) ((SlideImageView) v.findViewById(R.id.cv_img1)).getChildAt(0);
		assertEquals(2, gallery.getAdapter().getCount());
		waitFor(() -> gallery.getChildCount() > 0 && ((ImageView) gallery.getChildAt(0)).getDrawable() != null);

		// The pick and cool buttons are each pressed twice. The second press of each is refused
		// with a toast, and the cool count stays at 1.
		v.findViewById(R.id.cv_mypick_btn).performClick();
		waitFor(() -> "코디를 찜하였습니다.".equals(ShadowToast.getTextOfLatestToast()));
		v.findViewById(R.id.cv_mypick_btn).performClick(); // picked already
		waitFor(() -> "이미 찜한 코디입니다.".equals(ShadowToast.getTextOfLatestToast()));
		v.findViewById(R.id.cv_cool_iv).performClick();
		waitFor(() -> "1".equals(text(v, R.id.cv_cool_tv)));
		v.findViewById(R.id.cv_cool_iv).performClick();
		waitFor(() -> "이미 멋져요를 누른 코디입니다.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", text(v, R.id.cv_cool_tv));

		assertEquals("멘토(0)", text(v, R.id.cv_comment_tv));
		v.findViewById(R.id.cv_comment_tv).performClick();
		Intent toComment = shadowOf(v).getNextStartedActivity();
		assertEquals(Comment.class.getName(), toComment.getComponent().getClassName());
		// The comment screen receives the post's comment count and its owner's index.
		assertEquals("0|" + owner, toComment.getStringExtra("talk_cnt") + "|" + toComment.getStringExtra("user_idx"));

		// A down and an up at the same point, 10 ms apart, make a tap on the selected second
		// image. The tap opens ViewGallery with both URLs and the tapped position.
		gallery.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		gallery.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
		gallery.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 20, 20, 0));
		Intent toGallery = shadowOf(v).getNextStartedActivity();
		Map<String, String> c = b.store.table("cody").get(0);
		assertArrayEquals(new String[] { c.get("cody_image1"), c.get("cody_image2") }, toGallery.getStringArrayExtra("images"));
		Gallery full = (Gallery) start(ViewGallery.class, toGallery).findViewById(R.id.gv_gallery);
		// The full-screen gallery starts on position 1 of 2, the image that was tapped.
		assertEquals("1|2", full.getSelectedItemPosition() + "|" + full.getAdapter().getCount());
	}

	@Test
	public void modifyOwnPost() throws Exception {
		Backend b = backend();
		loggedIn(b, "jiyeon02", "pw5678", "지연");
		String idx = posted(b, LoginInfo.seq, "트렌치 코트");
		CodyView v = viewFromList();
		assertEquals("멘토(0) / 알림(0)", text(v, R.id.cv_comment_tv));
		v.findViewById(R.id.go_edit).performClick();
		Intent edit = shadowOf(v).getNextStartedActivity();
		CodyUp up = start(CodyUp.class, edit);
		HashSpinner style = (HashSpinner) up.findViewById(R.id.spn_style_concept);
		waitFor(() -> !text(up, R.id.edit_product_name).isEmpty() && style.getCount() == 3);
		// The stored price 50000 shows grouped as 50,000.
		assertEquals("4|2|50,000|31", style.getSelectedKey() + "|" + ((HashSpinner) up.findViewById(R.id.spn_area)).getSelectedKey()
				+ "|" + text(up, R.id.edit_price) + "|" + text(up, R.id.edit_age));
		// An empty name is refused before anything is sent.
		type(up, R.id.edit_product_name, "");
		up.findViewById(R.id.save).performClick();
		assertEquals(up.getString(R.string.codyup_produce_name_no_alert), alert());
		type(up, R.id.edit_product_name, "울 코트");
		assertEquals(View.VISIBLE, up.findViewById(R.id.img_photo_del2).getVisibility());
		// Deleting photo 2 empties its column on save, while photo 1 keeps its URL.
		up.findViewById(R.id.img_photo_del2).performClick();
		String image1 = b.store.find("cody", "cody_idx", idx).get("cody_image1");
		up.findViewById(R.id.save).performClick();
		waitFor(up::isFinishing);
		assertEquals(up.getString(R.string.codymodify_complete), ShadowToast.getTextOfLatestToast());
		Map<String, String> c = b.store.find("cody", "cody_idx", idx);
		assertEquals("울 코트|50000||" + image1, String.join("|", c.get("product_name"), c.get("price"), c.get("cody_image2"),
				c.get("cody_image1")));

		// A post whose style is no longer listed opens as a new post does, on the women's styles.
		c.put("cody_style_idx", "99");
		// The screen is reopened with the same edit intent after the row's style has been changed
		// to an unknown key.
		CodyUp unlisted = start(CodyUp.class, edit);
		HashSpinner styles = (HashSpinner) unlisted.findViewById(R.id.spn_style_concept);
		waitFor(() -> "울 코트".equals(text(unlisted, R.id.edit_product_name)) && styles.getCount() == 3);
		assertTrue(((RadioButton) unlisted.findViewById(R.id.rdo_women)).isChecked());
	}

	@Test
	public void topAndTodayStyleLists() throws Exception {
		// Thirteen of today's posts plus one dated years back. 코디5 gets two recommendations and
		// 코디9 one.
		Backend b = backend();
		loggedIn(b, "minsu01", "pw1234", "민수");
		for (int i = 1; i <= 13; i++)
			cody(b, LoginInfo.seq, "코디" + i, "3", "1", "25");
		cody(b, LoginInfo.seq, "어제 코디", "3", "1", "25").put("regdate", "2000-01-01 10:00:00");
		for (String n : new String[] { "5", "5", "9" })
			b.store.insert("recom", null, "user_idx", n, "cody_idx", b.store.find("cody", "product_name", "코디" + n).get("cody_idx"));
		TopCody top = fromMenu(TopCody.class, R.id.g_menu3);
		ListView list = list(top, R.id.topcody_listview);
		// The top list shows 12 per page over all 14 posts, so page 2 holds 2. 코디5 ranks first
		// with its 2 recommendations.
		assertEquals(12, list.getAdapter().getCount());
		View first = row(list, 0), second = row(list, 1);
		assertEquals("코디5(0)| : 2", text(first, R.id.cli_title) + "|" + text(first, R.id.tcli_recom_cnt));
		assertEquals("2|러블리", text(second, R.id.tcli_rank_tv) + "|" + text(second, R.id.cli_type));
		top.findViewById(R.id.go_next).performClick(); // 14 rows: no next group
		assertEquals(0, ShadowToast.shownToastCount());
		top.findViewById(R.id.go_2).performClick();
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("13", text(row(list, 0), R.id.tcli_rank_tv));

		MenuViewPagerFragmentActivity m = Robolectric.buildActivity(MenuViewPagerFragmentActivity.class).setup().get();
		// An ACTION_UP touch on the fifth menu button is what opens TodayStyle here.
		m.findViewById(R.id.menu_btn5).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		TodayStyle today = start(TodayStyle.class, shadowOf(m).getNextStartedActivity());
		ListView tl = list(today, R.id.topcody_listview);
		// Today's list runs newest first. With 13 posts of today, page 1 holds ten and page 2
		// holds three, starting with 코디3.
		assertEquals("코디13(0)", title(tl, 0));
		today.findViewById(R.id.go_2).performClick();
		waitFor(() -> tl.getAdapter().getCount() == 3); // 13 of today's, yesterday's left out
		tl.performItemClick(null, 0, 0);
		Intent view = shadowOf(today).getNextStartedActivity();
		// The intent that opens the view carries link set to true.
		assertTrue(view.getBooleanExtra("link", false));
		assertEquals(b.store.find("cody", "product_name", "코디3").get("cody_idx"), view.getStringExtra("cody_idx"));
	}

	@Test
	public void myPicksListOpenAndDelete() throws Exception {
		Backend b = backend();
		String owner = user(b, "jiyeon02", "pw5678", "지연");
		String coat = cody(b, owner, "트렌치 코트", "1", "1", "25").get("cody_idx");
		String skirt = cody(b, owner, "플리츠 스커트", "2", "1", "25").get("cody_idx");
		cody(b, owner, "니트", "2", "1", "25");
		loggedIn(b, "minsu01", "pw1234", "민수");
		for (String idx : new String[] { coat, skirt })
			b.store.insert("scrap", "scrap_idx", "user_idx", LoginInfo.seq, "cody_idx", idx, "regdate", Store.now());
		MyPick a = fromMenu(MyPick.class, R.id.g_menu4);
		ListView list = list(a, R.id.mpl_listview);
		// The pick count is a separate field of the screen and is awaited apart from the list.
		waitFor(() -> "2".equals(a.codyPickCnt));
		assertEquals("2|플리츠 스커트(0)", list.getAdapter().getCount() + "|" + title(list, 0));
		a.findViewById(R.id.go_2).performClick(); // one page only
		assertEquals(0, ShadowToast.shownToastCount());
		// Row 1 is the coat, and its intent carries the coat's index and its owner.
		list.performItemClick(null, 1, 0);
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(coat + "|" + owner, view.getStringExtra("cody_idx") + "|" + view.getStringExtra("user_idx"));
		// Deleting the first row removes the skirt's scrap row, leaving the coat in the list and
		// one scrap in the store.
		longPressAndConfirm(list);
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("트렌치 코트(0)|1", title(list, 0) + "|" + b.store.table("scrap").size());
	}
}
