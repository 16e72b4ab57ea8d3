/*
 * Robolectric tests of the main menu screens against the stub backend: the bottom notice and the
 * popup notice, the page dots, the preference that hides the popup, the back-key exit with logout,
 * options-menu routing by login state, and a tap on the notice opening a web view. Each test calls
 * backend() first. Notices load asynchronously, so tests wait for BOTTOM to appear in tvNotice
 * before checking dialogs.
 */
package com.evlaren.activity;

import static com.evlaren.TestSupport.backend;
import static com.evlaren.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evlaren.TestSupport;
import com.evlaren.dto.LoginInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	/**
	 * Bottom notice text served by the stub; its appearance marks the notices as loaded.
	 */
	private static final String BOTTOM = "이번 주 베스트 코디 이벤트 안내";

	/**
	 * Walks the view tree depth-first and appends each non-empty TextView text on its own line;
	 * buttons are TextViews, so their labels are included.
	 */
	private static void texts(View v, StringBuilder out) {
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), out);
	}

	/** The app's start; it prints what the first screen shows (README's start command). */
	@Test
	public void start() throws Exception {
		backend();
		MenuViewPagerFragmentActivity a = Robolectric.buildActivity(MenuViewPagerFragmentActivity.class).setup().get();
		TextView notice = a.tvNotice;
		// Waits for both the bottom notice and the popup, which arrive separately.
		waitFor(() -> BOTTOM.contentEquals(notice.getText()) && ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(((TextView) dialog.findViewById(R.id.tv_notice_content)).getText().toString().contains("환영합니다"));

		for (int id : new int[] { R.id.menu_btn1, R.id.menu_btn9, R.id.menu_btn10, R.id.menu_btn12 })
			assertTrue(a.findViewById(id) instanceof Button);
		ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
		StringBuilder screen = new StringBuilder();
		texts(a.getWindow().getDecorView(), screen);
		System.out.println("== First screen ==\n" + screen + "== Notice ==\n"
				+ ((TextView) dialog.findViewById(R.id.tv_notice_content)).getText());

		// On pager index 1, the second dot shows dot_b and the first shows dot_s.
		pager.setCurrentItem(1);
		assertEquals(R.drawable.dot_b, shadowOf(((android.widget.ImageView) a.findViewById(R.id.iv_dot_2)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.dot_s, shadowOf(((android.widget.ImageView) a.findViewById(R.id.iv_dot_1)).getDrawable()).getCreatedFromResId());

		// "don't show again", then the next start shows no notice.
		((CheckBox) dialog.findViewById(R.id.check_notice)).setChecked(true);
		dialog.findViewById(R.id.iv_close_btn).performClick();
		assertEquals("1", PreferenceManager.getDefaultSharedPreferences(a).getString("ignore_id", ""));
		ShadowDialog.reset();
		MenuViewPagerFragmentActivity again = Robolectric.buildActivity(MenuViewPagerFragmentActivity.class).setup().get();
		TextView notice2 = again.tvNotice;
		waitFor(() -> BOTTOM.contentEquals(notice2.getText()));
		// The pause and idle give a late popup time to appear before its absence is asserted.
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void olderMainMenusShowTheSameNotices() throws Exception {
		backend();
		// MainMenu and MainMenu_back load the same two notices.
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		waitFor(() -> BOTTOM.contentEquals(menu.tvNotice.getText()) && ShadowDialog.getLatestDialog() != null);
		ShadowDialog.reset();
		MainMenu_back back = Robolectric.buildActivity(MainMenu_back.class).setup().get();
		waitFor(() -> BOTTOM.contentEquals(back.tvNotice.getText()) && ShadowDialog.getLatestDialog() != null);
	}

	@Test
	public void backKeyAsksThenExitsAndLogsOut() throws Exception {
		backend();
		// The stored login and the static flag are both set so the exit has something to clear.
		PreferenceManager.getDefaultSharedPreferences(TestSupport.context()).edit().putBoolean("login_isLogin", true)
				.putString("login_nick", "민수").commit();
		LoginInfo.isLogin = true;
		ActivityController<MenuViewPagerFragmentActivity> c = Robolectric.buildActivity(MenuViewPagerFragmentActivity.class).setup();
		c.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		// The back key only asks; the screen finishes after a yes.
		assertFalse(c.get().isFinishing());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(c.get().isFinishing());
		c.pause().stop().destroy();
		// By destroy time, both the static flag and the saved nick are cleared.
		assertFalse(LoginInfo.isLogin);
		assertFalse(PreferenceManager.getDefaultSharedPreferences(TestSupport.context()).contains("login_nick"));
	}

	@Test
	public void optionsMenuChecksLoginThenOpensLogin() throws Exception {
		backend();
		MenuViewPagerFragmentActivity a = Robolectric.buildActivity(MenuViewPagerFragmentActivity.class).setup().get();
		// While logged out, g_menu6 returns false and asks first, and a yes opens Login; g_menu2
		// opens CodyList at once.
		assertFalse(a.onOptionsItemSelected(new RoboMenuItem(R.id.g_menu6)));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(Login.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.onOptionsItemSelected(new RoboMenuItem(R.id.g_menu2)));
		assertEquals(CodyList.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// Logged in without a nick: posting asks for the profile first.
		TestSupport.loggedIn(TestSupport.backend(), "mina", "pw1234", "");
		assertFalse(a.onOptionsItemSelected(new RoboMenuItem(R.id.g_menu1)));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(ProfileUp.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void bottomNoticeTapOpensWebView() throws Exception {
		backend();
		MenuViewPagerFragmentActivity a = Robolectric.buildActivity(MenuViewPagerFragmentActivity.class).setup().get();
		TextView notice = a.tvNotice;
		waitFor(() -> BOTTOM.contentEquals(notice.getText()));
		// A single ACTION_DOWN on the notice bar starts TodayWebView with the stub's notice page
		// in the url extra.
		a.llNotice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(TodayWebView.class.getName(), web.getComponent().getClassName());
		assertEquals("http://localhost:18765/files/notice.html", web.getStringExtra("url"));
		assertEquals(TodayWebView.class, Robolectric.buildActivity(TodayWebView.class, web).setup().get().getClass());
	}
}
