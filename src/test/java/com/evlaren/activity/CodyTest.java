package com.evlaren.activity;

import static com.evlaren.TestSupport.backend;
import static com.evlaren.TestSupport.loggedIn;
import static com.evlaren.TestSupport.user;
import static com.evlaren.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evlaren.TestSupport;
import com.evlaren.customview.SlideImageView;
import com.evlaren.util.HashSpinner;
import com.evlaren.stub.Backend;
import com.evlaren.stub.Store;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CodyTest {

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The screen that a main-menu option opens. */
	private static <T extends Activity> T fromMenu(Class<T> type, int item) {
		MenuViewPagerFragmentActivity m = Robolectric.buildActivity(MenuViewPagerFragmentActivity.class).setup().get();
		assertTrue(m.onOptionsItemSelected(new RoboMenuItem(item)));
		return start(type, shadowOf(m).getNextStartedActivity());
	}

	/** A stored post, as posting leaves it. */
	private static Map<String, String> cody(Backend b, String user, String name, String style, String area, String age,
			String price) {
		return b.store.insert("cody", "cody_idx", "user_idx", user, "cody_style_idx", style, "concept", name + " 팁",
				"area_idx", area, "cody_age", age, "product_name", name, "saler", "", "price", price, "currency", "￦",
				"cody_image1", "", "cody_image2", "", "cody_image3", "", "cody_image4", "", "cody_image5", "",
				"view_cnt", "0", "regdate", Store.now());
	}

	private static String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static void yes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static String title(ListView list, int i) {
		View row = list.getAdapter().getView(i, null, list);
		return ((TextView) row.findViewById(R.id.cli_title)).getText().toString();
	}

	private static Object item(ListView list, int i) {
		return list.getAdapter().getItem(i);
	}

	/** CodyUp's photo slot through CodyUpSub1, the camera (a bitmap) or the gallery (a file) answering. */
	private static void photo(CodyUp up, int viewId, boolean camera) throws Exception {
		up.findViewById(viewId).performClick();
		Intent toSub = shadowOf(up).getNextStartedActivityForResult().intent;
		CodyUpSub1 sub = start(CodyUpSub1.class, toSub);
		ViewGroup root = (ViewGroup) ((ViewGroup) sub.findViewById(android.R.id.content)).getChildAt(0);
		root.getChildAt(camera ? 2 : 1).performClick();
		Intent device = shadowOf(sub).getNextStartedActivityForResult().intent;
		Bitmap bitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(camera ? Color.RED : Color.BLUE);
		Intent data = new Intent();
		if (camera) {
			assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, device.getAction());
			data.putExtra("data", bitmap);
		} else {
			assertEquals(Intent.ACTION_GET_CONTENT, device.getAction());
			File f = File.createTempFile("album", ".jpg");
			try (FileOutputStream os = new FileOutputStream(f)) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
			}
			data.setData(Uri.fromFile(f));
		}
		shadowOf(sub).receiveResult(device, Activity.RESULT_OK, data);
		assertTrue(sub.isFinishing());
		shadowOf(up).receiveResult(toSub, shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
	}

	@Test
	public void postOutfitWithPhotos() throws Exception {
		Backend b = backend();
		loggedIn(b, "minsu01", "pw1234", "민수");
		CodyUp up = fromMenu(CodyUp.class, R.id.g_menu1);
		HashSpinner style = (HashSpinner) up.findViewById(R.id.spn_style_concept);
		HashSpinner area = (HashSpinner) up.findViewById(R.id.spn_area);
		waitFor(() -> style.getCount() == 3 && area.getCount() == 5);
		assertEquals("1", area.getSelectedKey());
		assertEquals("25", ((EditText) up.findViewById(R.id.edit_age)).getText().toString());
		up.findViewById(R.id.rdo_man).performClick();
		waitFor(() -> "4".equals(style.getSelectedKey()));

		up.findViewById(R.id.save).performClick();
		assertEquals(up.getString(R.string.need_image), alert());
		photo(up, R.id.img_photo_view1, true);
		photo(up, R.id.img_photo_view2, false);
		assertEquals(View.VISIBLE, up.findViewById(R.id.img_photo_del2).getVisibility());
		((EditText) up.findViewById(R.id.edit_product_name)).setText("린넨 셔츠");
		up.findViewById(R.id.save).performClick();
		assertEquals(up.getString(R.string.codyup_tip_no_alert), alert());
		((EditText) up.findViewById(R.id.edit_tip)).setText("여름에 시원해요");
		assertEquals("492", ((TextView) up.findViewById(R.id.edit_tip_length)).getText().toString());
		EditText price = (EditText) up.findViewById(R.id.edit_price);
		price.setText("12000");
		assertEquals("12,000", price.getText().toString());
		style.setSelection(1);
		up.findViewById(R.id.rdo_currency2).performClick();
		up.findViewById(R.id.save).performClick();
		waitFor(up::isFinishing);
		assertEquals(up.getString(R.string.cody_insert_complete), ShadowToast.getTextOfLatestToast());

		Map<String, String> c = b.store.table("cody").get(0);
		assertEquals("린넨 셔츠|12000|$|5|1", String.join("|", c.get("product_name"), c.get("price"), c.get("currency"),
				c.get("cody_style_idx"), c.get("area_idx")));
		for (String k : new String[] { "cody_image1", "cody_image2", "cody_image5" })
			assertTrue(new URL(c.get(k)).openStream().readAllBytes().length > 100);
		assertEquals("", c.get("cody_image3"));
	}

	/** A post with two photos, made through the app's HTTP client as CodyUp sends it. */
	private static String posted(Backend b, String userSeq, String name) throws Exception {
		java.util.Hashtable<String, String> p = new java.util.Hashtable<String, String>();
		String[] kv = { "user_seq", userSeq, "cody_style_idx", "4", "concept", "봄 코디", "area_idx", "2", "area_position", "",
				"cody_age", "31", "product_name", name, "saler", "", "price", "50000", "currency", "￦" };
		for (int i = 0; i < kv.length; i += 2)
			p.put(kv[i], kv[i + 1]);
		java.util.Hashtable<String, File> files = new java.util.Hashtable<String, File>();
		for (int i = 1; i <= 2; i++) {
			File f = File.createTempFile("cody", ".jpg");
			Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(i == 1 ? Color.GREEN : Color.YELLOW);
			try (FileOutputStream os = new FileOutputStream(f)) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
			}
			files.put("cody_image" + i, f);
		}
		boolean[] done = { false };
		new com.evlaren.http.HttpDocument(TestSupport.context()).getDocument(
				"http://localhost:18765/cody_regit", p, files, doc -> done[0] = true, false);
		waitFor(() -> done[0]);
		return b.store.find("cody", "product_name", name).get("cody_idx");
	}

	/** CodyView as a tap on the outfit list's first row opens it. */
	private static CodyView viewFromList() {
		CodyList a = fromMenu(CodyList.class, R.id.g_menu2);
		ListView list = (ListView) a.findViewById(R.id.cody_listview);
		waitFor(() -> list.getAdapter() != null);
		list.performItemClick(null, 0, 0);
		CodyView v = start(CodyView.class, shadowOf(a).getNextStartedActivity());
		TextView title = (TextView) v.findViewById(R.id.cv_title);
		waitFor(() -> title.getText().length() > 0);
		return v;
	}

	@Test
	public void listPagesSearchDeleteAndOpen() throws Exception {
		Backend b = backend();
		loggedIn(b, "minsu01", "pw1234", "민수");
		String me = com.evlaren.dto.LoginInfo.seq, other = user(b, "jiyeon02", "pw5678", "지연");
		for (int i = 1; i <= 12; i++)
			cody(b, i == 12 ? me : other, "코디" + i, "1", "1", "25", "10000");
		CodyList a = fromMenu(CodyList.class, R.id.g_menu2);
		ListView list = (ListView) a.findViewById(R.id.cody_listview);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("코디12(0)", title(list, 0));
		Button go1 = (Button) a.findViewById(R.id.go_1), go2 = (Button) a.findViewById(R.id.go_2);
		assertEquals("1", go1.getText().toString());
		a.findViewById(R.id.go_3).performClick(); // only two pages: nothing happens
		assertEquals(0, ShadowToast.shownToastCount());
		go2.performClick();
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("코디2(0)", title(list, 0));
		assertEquals("2|", go2.getText() + "|" + go1.getText());

		a.findViewById(R.id.cl_detail_search_btn).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.search_layout).getVisibility());
		((EditText) a.findViewById(R.id.cl_search_et)).setText("코디1");
		a.findViewById(R.id.cl_search_btn).performClick();
		waitFor(() -> list.getAdapter().getCount() == 4);
		assertEquals("코디12(0)|코디1(0)", title(list, 0) + "|" + title(list, 3));
		assertEquals(View.VISIBLE, a.findViewById(R.id.cl_total_view_btn).getVisibility());
		((EditText) a.findViewById(R.id.cl_search_et)).setText("  "); // blank: the whole list again
		a.findViewById(R.id.cl_search_btn).performClick();
		waitFor(() -> list.getAdapter().getCount() == 10);
		assertEquals(View.GONE, a.findViewById(R.id.cl_total_view_btn).getVisibility());

		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		assertEquals(a.getString(R.string.del_msg), alert());
		yes();
		waitFor(() -> "코디11(0)".equals(title(list, 0)));
		assertNull(b.store.find("cody", "product_name", "코디12"));
		ShadowAlertDialog.reset();
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0); // another's post: no delete
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		list.performItemClick(null, 0, 0);
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(CodyView.class.getName(), view.getComponent().getClassName());
		assertEquals(b.store.find("cody", "product_name", "코디11").get("cody_idx") + "|" + other,
				view.getStringExtra("cody_idx") + "|" + view.getStringExtra("user_idx"));
	}

	@Test
	public void olderListWithDetailSearch() throws Exception {
		Backend b = backend();
		loggedIn(b, "minsu01", "pw1234", "민수");
		String me = com.evlaren.dto.LoginInfo.seq;
		for (int i = 1; i <= 10; i++)
			cody(b, me, "원피스" + i, "2", "3", "22", "30000");
		cody(b, me, "셔츠", "4", "2", "25", "10000");
		cody(b, me, "정장 바지", "4", "2", "40", "10000"); // too old
		cody(b, me, "블라우스", "1", "2", "25", "10000"); // a woman's style
		String liked = cody(b, me, "면바지", "4", "2", "28", "20000").get("cody_idx");
		b.store.insert("recom", null, "user_idx", me, "cody_idx", liked);
		CodyListBack a = Robolectric.buildActivity(CodyListBack.class).setup().get(); // nothing in the app opens it
		ListView list = (ListView) a.findViewById(R.id.cody_listview);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 11);
		assertEquals("면바지(0)", title(list, 0));
		list.performItemClick(null, 10, 0); // the "more" footer: the next page
		waitFor(() -> list.getAdapter().getCount() == 5);
		assertEquals("원피스4(0)", title(list, 0));

		a.findViewById(R.id.cl_detail_search_btn).performClick();
		Intent toSearch = shadowOf(a).getNextStartedActivityForResult().intent;
		DetailSearch d = start(DetailSearch.class, toSearch);
		HashSpinner style = (HashSpinner) d.findViewById(R.id.ds_sp1), area = (HashSpinner) d.findViewById(R.id.ds_sp2);
		waitFor(() -> style.getCount() == 1 && area.getCount() == 6);
		RadioGroup gender = (RadioGroup) d.findViewById(R.id.ds_ra_group2);
		gender.getChildAt(1).performClick();
		assertEquals(View.VISIBLE, style.getVisibility());
		assertEquals(3, style.getCount());
		area.setSelection(2);
		((RadioGroup) d.findViewById(R.id.ds_ra_group1)).getChildAt(1).performClick();
		((EditText) d.findViewById(R.id.ds_age_s)).setText("20");
		((EditText) d.findViewById(R.id.ds_age_e)).setText("30");
		d.findViewById(R.id.ds_money_type2).performClick();
		d.findViewById(R.id.ds_money_type1).performClick();
		assertEquals(R.drawable.u_01_f, shadowOf(((ImageView) d.findViewById(R.id.ds_money_type1)).getDrawable()).getCreatedFromResId());
		d.findViewById(R.id.ds_search_btn).performClick();
		assertTrue(d.isFinishing());
		shadowOf(a).receiveResult(toSearch, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		waitFor(() -> list.getAdapter().getCount() == 3); // two rows and the footer
		assertEquals("면바지(0)|셔츠(0)", title(list, 0) + "|" + title(list, 1));
		assertEquals(View.VISIBLE, a.findViewById(R.id.cl_total_view_btn).getVisibility());
	}

	@Test
	public void viewPickRecommendCommentsAndGallery() throws Exception {
		Backend b = backend();
		String owner = user(b, "jiyeon02", "pw5678", "지연");
		posted(b, owner, "트렌치 코트");
		loggedIn(b, "minsu01", "pw1234", "민수");
		CodyView v = viewFromList();
		assertEquals("트렌치 코트", ((TextView) v.findViewById(R.id.cv_title)).getText().toString());
		assertEquals("지연|부산\n봄 코디", ((TextView) v.findViewById(R.id.cv_nickname)).getText() + "|"
				+ ((TextView) v.findViewById(R.id.cv_active_area)).getText());
		assertEquals(View.GONE, v.findViewById(R.id.go_edit).getVisibility());
		SlideImageView slide = (SlideImageView) v.findViewById(R.id.cv_img1);
		Gallery gallery = (Gallery) slide.getChildAt(0);
		assertEquals(2, gallery.getAdapter().getCount());
		waitFor(() -> gallery.getChildCount() > 0 && ((ImageView) gallery.getChildAt(0)).getDrawable() != null);

		v.findViewById(R.id.cv_mypick_btn).performClick();
		waitFor(() -> "코디를 찜하였습니다.".equals(ShadowToast.getTextOfLatestToast()));
		v.findViewById(R.id.cv_mypick_btn).performClick(); // picked already
		waitFor(() -> "이미 찜한 코디입니다.".equals(ShadowToast.getTextOfLatestToast()));
		TextView cool = (TextView) v.findViewById(R.id.cv_cool_tv);
		assertEquals("0", cool.getText().toString());
		v.findViewById(R.id.cv_cool_iv).performClick();
		waitFor(() -> "1".contentEquals(cool.getText()));
		v.findViewById(R.id.cv_cool_iv).performClick();
		waitFor(() -> "이미 멋져요를 누른 코디입니다.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", cool.getText().toString());

		TextView comments = (TextView) v.findViewById(R.id.cv_comment_tv);
		assertEquals("멘토(0)", comments.getText().toString());
		comments.performClick();
		Intent toComment = shadowOf(v).getNextStartedActivity();
		assertEquals(Comment.class.getName(), toComment.getComponent().getClassName());
		assertEquals("0|" + owner, toComment.getStringExtra("talk_cnt") + "|" + toComment.getStringExtra("user_idx"));

		gallery.setSelection(1);
		idle();
		long t = SystemClock.uptimeMillis();
		gallery.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
		gallery.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 20, 20, 0));
		Intent toGallery = shadowOf(v).getNextStartedActivity();
		Map<String, String> c = b.store.table("cody").get(0);
		assertArrayEquals(new String[] { c.get("cody_image1"), c.get("cody_image2") }, toGallery.getStringArrayExtra("images"));
		ViewGallery g = start(ViewGallery.class, toGallery);
		Gallery full = (Gallery) g.findViewById(R.id.gv_gallery);
		assertEquals(1, full.getSelectedItemPosition());
		assertEquals(2, full.getAdapter().getCount());
	}

	@Test
	public void modifyOwnPost() throws Exception {
		Backend b = backend();
		loggedIn(b, "jiyeon02", "pw5678", "지연");
		String idx = posted(b, com.evlaren.dto.LoginInfo.seq, "트렌치 코트");
		CodyView v = viewFromList();
		assertEquals("멘토(0) / 알림(0)", ((TextView) v.findViewById(R.id.cv_comment_tv)).getText().toString());
		v.findViewById(R.id.go_edit).performClick();
		Intent edit = shadowOf(v).getNextStartedActivity();
		assertEquals(CodyUp.MODE_MODIFY, edit.getIntExtra("mode", 0));
		CodyUp up = start(CodyUp.class, edit);
		EditText name = (EditText) up.findViewById(R.id.edit_product_name);
		HashSpinner style = (HashSpinner) up.findViewById(R.id.spn_style_concept);
		waitFor(() -> name.getText().length() > 0 && style.getCount() == 3);
		assertEquals("4|2|50,000|31", style.getSelectedKey() + "|" + ((HashSpinner) up.findViewById(R.id.spn_area)).getSelectedKey()
				+ "|" + ((EditText) up.findViewById(R.id.edit_price)).getText() + "|" + ((EditText) up.findViewById(R.id.edit_age)).getText());
		assertTrue(((android.widget.RadioButton) up.findViewById(R.id.rdo_man)).isChecked());
		name.setText("");
		up.findViewById(R.id.save).performClick();
		assertEquals(up.getString(R.string.codyup_produce_name_no_alert), alert());
		name.setText("울 코트");
		assertEquals(View.VISIBLE, up.findViewById(R.id.img_photo_del2).getVisibility());
		up.findViewById(R.id.img_photo_del2).performClick();
		String image1 = b.store.find("cody", "cody_idx", idx).get("cody_image1");
		up.findViewById(R.id.save).performClick();
		waitFor(up::isFinishing);
		assertEquals(up.getString(R.string.codymodify_complete), ShadowToast.getTextOfLatestToast());
		Map<String, String> c = b.store.find("cody", "cody_idx", idx);
		assertEquals("울 코트|50000||" + image1, c.get("product_name") + "|" + c.get("price") + "|" + c.get("cody_image2") + "|"
				+ c.get("cody_image1"));
	}

	@Test
	public void topAndTodayStyleLists() throws Exception {
		Backend b = backend();
		loggedIn(b, "minsu01", "pw1234", "민수");
		String me = com.evlaren.dto.LoginInfo.seq;
		for (int i = 1; i <= 13; i++)
			cody(b, me, "코디" + i, "3", "1", "25", "10000");
		cody(b, me, "어제 코디", "3", "1", "25", "10000").put("regdate", "2000-01-01 10:00:00");
		for (String idx : new String[] { "5", "5", "9" })
			b.store.insert("recom", null, "user_idx", idx, "cody_idx", b.store.find("cody", "product_name", "코디" + idx).get("cody_idx"));
		TopCody top = fromMenu(TopCody.class, R.id.g_menu3);
		ListView list = (ListView) top.findViewById(R.id.topcody_listview);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(12, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list), second = list.getAdapter().getView(1, null, list);
		assertEquals("코디5(0)| : 2", ((TextView) first.findViewById(R.id.cli_title)).getText() + "|"
				+ ((TextView) first.findViewById(R.id.tcli_recom_cnt)).getText());
		assertEquals(View.VISIBLE, first.findViewById(R.id.tcli_top1).getVisibility());
		assertEquals("코디9(0)|2|러블리", ((TextView) second.findViewById(R.id.cli_title)).getText() + "|"
				+ ((TextView) second.findViewById(R.id.tcli_rank_tv)).getText() + "|" + ((TextView) second.findViewById(R.id.cli_type)).getText());
		top.findViewById(R.id.go_next).performClick(); // 14 rows: no next group
		assertEquals(0, ShadowToast.shownToastCount());
		top.findViewById(R.id.go_2).performClick();
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("13", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tcli_rank_tv)).getText().toString());

		MenuViewPagerFragmentActivity m = Robolectric.buildActivity(MenuViewPagerFragmentActivity.class).setup().get();
		m.findViewById(R.id.menu_btn5).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		TodayStyle today = start(TodayStyle.class, shadowOf(m).getNextStartedActivity());
		assertEquals(today.getString(R.string.todaystyle_title), ((TextView) today.findViewById(R.id.tc_title)).getText().toString());
		ListView tl = (ListView) today.findViewById(R.id.topcody_listview);
		waitFor(() -> tl.getAdapter() != null);
		assertEquals("코디13(0)", title(tl, 0));
		today.findViewById(R.id.go_2).performClick();
		waitFor(() -> tl.getAdapter().getCount() == 3); // 13 of today's, yesterday's left out
		tl.performItemClick(null, 0, 0);
		Intent view = shadowOf(today).getNextStartedActivity();
		assertTrue(view.getBooleanExtra("link", false));
		assertEquals(b.store.find("cody", "product_name", "코디3").get("cody_idx"), view.getStringExtra("cody_idx"));
	}

	@Test
	public void myPicksListOpenAndDelete() throws Exception {
		Backend b = backend();
		String owner = user(b, "jiyeon02", "pw5678", "지연");
		String coat = cody(b, owner, "트렌치 코트", "1", "1", "25", "90000").get("cody_idx");
		String skirt = cody(b, owner, "플리츠 스커트", "2", "1", "25", "30000").get("cody_idx");
		cody(b, owner, "니트", "2", "1", "25", "30000");
		loggedIn(b, "minsu01", "pw1234", "민수");
		for (String idx : new String[] { coat, skirt })
			b.store.insert("scrap", "scrap_idx", "user_idx", com.evlaren.dto.LoginInfo.seq, "cody_idx", idx, "regdate", Store.now());
		MyPick a = fromMenu(MyPick.class, R.id.g_menu4);
		ListView list = (ListView) a.findViewById(R.id.mpl_listview);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("플리츠 스커트(0)", title(list, 0));
		a.findViewById(R.id.go_2).performClick(); // one page only
		assertEquals(0, ShadowToast.shownToastCount());
		list.performItemClick(null, 1, 0);
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(coat + "|" + owner, view.getStringExtra("cody_idx") + "|" + view.getStringExtra("user_idx"));
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		yes();
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("트렌치 코트(0)", title(list, 0));
		assertEquals(1, b.store.table("scrap").size());
	}
}
