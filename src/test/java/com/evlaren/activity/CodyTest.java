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
}
