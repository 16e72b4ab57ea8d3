/*
 * Robolectric tests of the account screens (login, join, profile, settings, push settings) against
 * a local Backend. Each test starts from backend(), drives screens by setting text, clicking and
 * touching, and idles the main looper so posted work runs. Because HTTP answers arrive from
 * background threads, checks wait with waitFor and then read the backend's store, the default
 * preferences, LoginInfo, toasts and alerts. Screens are usually reached as the app reaches them:
 * through the main menu via fromMenu, then by following each started intent with next and start.
 */
package com.evlaren.activity;

import static com.evlaren.TestSupport.backend;
import static com.evlaren.TestSupport.next;
import static com.evlaren.TestSupport.start;
import static com.evlaren.TestSupport.text;
import static com.evlaren.TestSupport.context;
import static com.evlaren.TestSupport.loggedIn;
import static com.evlaren.TestSupport.user;
import static com.evlaren.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evlaren.dto.LoginInfo;
import com.evlaren.stub.Backend;
import com.evlaren.util.HashSpinner;
import com.evlaren.util.Util;

import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(context());
	}

	private static String str(int id) {
		return context().getString(id);
	}

	/**
	 * Gives "" when there is no alert or the latest one is closed, so a test can assert that no
	 * question was asked by comparing with "".
	 */
	private static String alert() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null || !d.isShowing() ? "" : String.valueOf(shadowOf(d).getMessage());
	}

	/** Waits for the alert with the given message, then answers it with its positive button. */
	private static void expectAlert(int msg) {
		// Waits up to waitFor's ten seconds, because alerts that follow an HTTP answer appear only
		// after the background thread posts back.
		String text = str(msg);
		waitFor(() -> text.equals(alert()));
		// After the positive button is clicked, idling runs whatever that button's listener
		// posted, such as the next request or a screen change.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void set(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The RadioGroup's child at index i; index 0 is the group's first button, which these screens
	 * treat as on or Y.
	 */
	private static RadioButton radio(Activity a, int group, int i) {
		return (RadioButton) ((RadioGroup) a.findViewById(group)).getChildAt(i);
	}

	/**
	 * Some rows react to touch rather than click, so a down and an up event at (1,1) are sent,
	 * then the looper is idled.
	 */
	private static void touch(View v) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The screen that the main menu's item opens, after its question (login or profile) if one is asked. */
	private static Intent fromMenu(int item, int question) {
		// A menu item that cannot open its screen yet returns false and asks a question first;
		// answering it yes is what starts the screen being returned.
		MenuViewPagerFragmentActivity menu = Robolectric.buildActivity(MenuViewPagerFragmentActivity.class).setup().get();
		if (!menu.onOptionsItemSelected(new RoboMenuItem(item)))
			expectAlert(question);
		return shadowOf(menu).getNextStartedActivity();
	}

	/** The page that the stub backend serves at url. */
	private static String page(String url) throws Exception {
		// Fetches the URL and reads the whole body as UTF-8, so its text can be searched.
		return new String(new java.net.URL(url).openStream().readAllBytes(), "UTF-8");
	}

	private static Intent fromMenu() {
		// Menu item g_menu6 asks the login question when no one is logged in, which makes it the
		// way in to Login; with a logged-in user the same item leads to Setting.
		return fromMenu(R.id.g_menu6, R.string.login_move_msg);
	}

	@Test
	public void loginWrongPasswordThenLoginUpdatesPushId() throws Exception {
		Backend b = backend();
		String seq = user(b, "minsu01", "pw1234", "민수");
		// The registration broadcast gives the app the push id "reg-A", which differs from the
		// user's empty stored id, so the later login asks whether to update it.
		context().sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").setPackage(context().getPackageName())
				.putExtra("registration_id", "reg-A"));
		shadowOf(Looper.getMainLooper()).idle();
		Login a = start(Login.class, fromMenu());
		set(a, R.id.login_id, "minsu01");
		set(a, R.id.login_pw, "wrong1");
		click(a, R.id.login_submit);
		// A wrong password shows login_fail and leaves LoginInfo logged out.
		expectAlert(R.string.login_fail);
		assertFalse(LoginInfo.isLogin);

		set(a, R.id.login_pw, "pw1234");
		((CheckBox) a.findViewById(R.id.chk_auto_login)).setChecked(true);
		click(a, R.id.login_submit);
		// Answering update_push_qs yes sends the new id, so the backend's device_push_id becomes
		// "reg-A" and the push_service_msg toast appears.
		expectAlert(R.string.update_push_qs);
		waitFor(a::isFinishing);
		assertEquals(str(R.string.push_service_msg), ShadowToast.getTextOfLatestToast());
		assertEquals("reg-A", b.store.user(seq).get("device_push_id"));
		assertEquals(true + seq + "민수", LoginInfo.isLogin + LoginInfo.seq + LoginInfo.nick);
		assertEquals(Util.SeedEncrypt("pw1234"), prefs().getString("login_pwd", "")); // as it is sent, not in clear text
		assertTrue(prefs().getBoolean("auto_login", false));

		// The saved id is filled in on the next visit.
		Login again = Robolectric.buildActivity(Login.class).setup().get();
		// With the id-save box left checked by default, the id is filled in and the box is checked
		// on the next visit.
		assertEquals("minsu01", text(again, R.id.login_id));
		assertTrue(((CheckBox) again.findViewById(R.id.chk_id_save)).isChecked());
	}

	@Test
	public void loginWithoutPushIdOrWithTheSameOneAsksNothing() throws Exception {
		Backend b = backend();
		user(b, "minsu01", "pw1234", "민수");
		Login a = Robolectric.buildActivity(Login.class).setup().get();
		set(a, R.id.login_id, "minsu01");
		set(a, R.id.login_pw, "pw1234");
		click(a, R.id.login_submit);
		waitFor(a::isFinishing);
		// With no push id at all the login finishes with the push_service_msg_fail toast and asks
		// no question.
		assertEquals(str(R.string.push_service_msg_fail), ShadowToast.getTextOfLatestToast());
		// The defaults of true make this pass only if both false values were actually written.
		assertFalse(prefs().getBoolean("auto_id", true) || prefs().getBoolean("auto_login", true));

		b.store.find("user", "user_id", "minsu01").put("device_push_id", "reg-B");
		prefs().edit().putString("device_push_id", "reg-B").commit();
		// Clearing recorded alerts lets alert() read "" unless this second login asks something.
		ShadowAlertDialog.reset();
		Login b2 = Robolectric.buildActivity(Login.class).setup().get();
		set(b2, R.id.login_id, "minsu01");
		set(b2, R.id.login_pw, "pw1234");
		((CheckBox) b2.findViewById(R.id.chk_id_save)).setChecked(true);
		click(b2, R.id.login_submit);
		waitFor(b2::isFinishing);
		// A push id equal on the device and on the backend ("reg-B") causes no update question.
		assertEquals("", alert());
		assertTrue(prefs().getBoolean("auto_id", false));
		assertFalse(prefs().getBoolean("auto_login", true));
	}

	@Test
	public void autoLoginWhenAScreenOpensAndFailsOnAChangedPassword() throws Exception {
		Backend b = backend();
		String seq = user(b, "minsu01", "pw1234", "민수");
		// As Login leaves it with auto login, after the app's exit removed the login state.
		prefs().edit().putString("login_id", "minsu01").putString("login_pwd", Util.SeedEncrypt("pw1234")).putBoolean("auto_login", true).commit();
		start(Login.class, fromMenu());
		waitFor(() -> LoginInfo.isLogin);
		assertEquals(str(R.string.msg_auto_login_success), ShadowToast.getTextOfLatestToast());
		// Auto login restores the seq from the backend and writes the nick into the preferences.
		assertEquals(seq + "민수", LoginInfo.seq + prefs().getString("login_nick", ""));
		assertTrue(prefs().getBoolean("login_isLogin", false));

		LoginInfo.logout();
		// The stored password now differs from the backend's, so the next screen's auto login
		// attempt is refused.
		prefs().edit().putBoolean("login_isLogin", false).putString("login_pwd", Util.SeedEncrypt("old999")).commit();
		// Opening Setting alone triggers the auto login attempt, which ends in msg_auto_login_fail
		// and no login.
		Robolectric.buildActivity(Setting.class).setup();
		String fail = str(R.string.msg_auto_login_fail);
		waitFor(() -> fail.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(LoginInfo.isLogin);
	}

	@Test
	public void joinChecksIdThenJoinsLogsInAndOpensProfile() throws Exception {
		Backend b = backend();
		user(b, "taken01", "pw1234", "지수");
		Login login = start(Login.class, fromMenu());
		click(login, R.id.join_button);
		Join a = start(Join.class, next(login, Join.class));
		click(a, R.id.join_agree_btn1);
		Intent page = next(a, TodayWebView.class);
		// The terms button opens TodayWebView at a page of the backend, and that page must contain
		// the terms heading.
		assertEquals(b.base + "files/agreement.html", page.getStringExtra("url"));
		assertTrue(page(page.getStringExtra("url")).contains("이용약관"));

		click(a, R.id.join_submit);
		// Submitting the empty form stops at the id check first.
		expectAlert(R.string.join_id_no_alert);
		set(a, R.id.join_id, "taken01");
		set(a, R.id.join_pw, "pw1234");
		set(a, R.id.join_pw_check, "pw1234");
		set(a, R.id.join_email1, "minsu");
		set(a, R.id.join_email2, "mail.com");
		click(a, R.id.join_agree);
		click(a, R.id.join_submit);
		// A complete form with an id already in the store ends in join_id_duplicate_alert.
		expectAlert(R.string.join_id_duplicate_alert);

		set(a, R.id.join_id, "minsu01");
		click(a, R.id.join_submit);
		waitFor(a::isFinishing);
		next(a, ProfileUp.class);
		Map<String, String> joined = b.store.find("user", "user_id", "minsu01");
		// The email is joined from its two fields, "minsu" and "mail.com", with "@".
		assertEquals("pw1234 minsu@mail.com", joined.get("passwords") + " " + joined.get("email"));
		assertTrue(LoginInfo.isLogin);
		// A successful join also logs in and stores the new user's seq.
		assertEquals(joined.get("user_seq"), prefs().getString("login_seq", ""));
	}

	@Test
	public void joinFieldRules() throws Exception {
		backend();
		Join a = Robolectric.buildActivity(Join.class).setup().get();
		set(a, R.id.join_id, "MINSU");
		// An uppercase id is rejected as typed: the field is emptied and ok_alphabet_number is
		// shown as a toast.
		assertEquals("", text(a, R.id.join_id));
		assertEquals(str(R.string.ok_alphabet_number), ShadowToast.getTextOfLatestToast());
		set(a, R.id.join_email1, "minsu");
		// id, password, check, email host, agree; then the alert expected
		Object[][] cases = { { "minsu", "pw1234", "pw1234", "mail.com", true, R.string.join_id_length_alert },
				{ "minsu01", "", "", "mail.com", true, R.string.join_pw_no_alert },
				{ "minsu01", "pw1", "pw1", "mail.com", true, R.string.join_pw_alert },
				{ "1minsu01", "pw1234", "pw1234", "mail.com", true, R.string.join_id_pattern_check },
				{ "minsu01", "pw1234", "pw1234", "mail", true, R.string.join_email_no_alert },
				{ "minsu01", "pw1234", "pw1234", "mail.com", false, R.string.join_agreement_alert },
				{ "minsu01", "pw1234", "pw9999", "mail.com", true, R.string.join_pw_same_alert } };
		for (Object[] c : cases) {
			set(a, R.id.join_id, (String) c[0]);
			set(a, R.id.join_pw, (String) c[1]);
			set(a, R.id.join_pw_check, (String) c[2]);
			set(a, R.id.join_email2, (String) c[3]);
			// Agreement is chosen by clicking one of two buttons rather than by typing in a field.
			click(a, (Boolean) c[4] ? R.id.join_agree : R.id.join_no_agree);
			click(a, R.id.join_submit);
			expectAlert((Integer) c[5]);
		}
	}

	/** Fills the profile form of a new user, with the photo taken through ProfileUpSub1's camera. */
	@Test
	public void profileUpWithPhotoAndNickCheckThenBackToMenu() throws Exception {
		Backend b = backend();
		user(b, "jisu01", "pw1234", "지수");
		// An empty nick makes ProfileUp show and require the nickname field.
		loggedIn(b, "minsu01", "pw1234", "");
		Intent intent = fromMenu(R.id.g_menu1, R.string.profile_move_msg);
		ProfileUp a = start(ProfileUp.class, intent);
		HashSpinner area = (HashSpinner) a.findViewById(R.id.spn_area);
		// Loading is done once the area spinner has its 5 entries and the age from the backend
		// (25) is shown.
		waitFor(() -> area.getCount() == 5 && "25".equals(text(a, R.id.edit_age)));
		// Each of the screen's requests must close its own loading dialog, so none stays open
		// after both have answered.
		for (Dialog d : ShadowDialog.getShownDialogs())
			assertFalse("loading dialog left open", d instanceof ProgressDialog && d.isShowing());
		set(a, R.id.edit_self_introduction, "캐주얼을 좋아해요");
		set(a, R.id.edit_nickname, "지수");
		set(a, R.id.edit_age, "27");
		area.setSelectedValue("부산");
		((RadioButton) a.findViewById(R.id.rdo_man)).setChecked(true);
		click(a, R.id.btn_modify);
		// Without a photo, modify stops at need_profile_image before any request is sent.
		expectAlert(R.string.need_profile_image);

		click(a, R.id.img_add_photo);
		Intent subIntent = shadowOf(a).getNextStartedActivityForResult().intent;
		ProfileUpSub1 sub = start(ProfileUpSub1.class, subIntent);
		ArrayList<View> found = new ArrayList<View>();
		// The camera button is found by its label, because the test gives it no id.
		sub.getWindow().getDecorView().findViewsWithText(found, str(R.string.select_camera), View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		Intent camera = shadowOf(sub).getNextStartedActivityForResult().intent;
		Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
		// A 40x30 Bitmap stands in for the camera answer; CodyUpSub1 saves it, decodes it and
		// finishes with the result.
		shadowOf(sub).receiveResult(camera, Activity.RESULT_OK, photo);
		assertTrue(sub.isFinishing());
		// ProfileUpSub1's own result is handed back to ProfileUp, as the system would do.
		shadowOf(a).receiveResult(subIntent, shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());

		click(a, R.id.btn_modify);
		// "지수" is the nick of the user created at the start, so the server refuses it with
		// need_other_nick.
		expectAlert(R.string.need_other_nick);
		set(a, R.id.edit_nickname, "민수");
		click(a, R.id.btn_modify);
		waitFor(() -> "민수".equals(LoginInfo.nick));
		next(a, MenuViewPagerFragmentActivity.class);
		Map<String, String> saved = b.store.find("user", "user_id", "minsu01");
		// rdo_man is saved as "m", and choosing "부산" in the spinner is saved as area "2".
		assertEquals("m|27|2|캐주얼을 좋아해요", String.join("|", saved.get("gender"), saved.get("age"), saved.get("area"), saved.get("self_introduce")));
		// The photo is uploaded and stored as a URL under the backend's files path.
		assertTrue(saved.get("user_image").startsWith(b.base + "files/"));
		// The new area is also written to the preferences that later screens read.
		assertEquals("2", prefs().getString("login_area", ""));

		// Reopened, the form shows what was saved and hides the nick field.
		ProfileUp again = Robolectric.buildActivity(ProfileUp.class, intent).setup().get();
		HashSpinner area2 = (HashSpinner) again.findViewById(R.id.spn_area);
		waitFor(() -> "27".equals(text(again, R.id.edit_age)));
		assertEquals("부산 true 캐주얼을 좋아해요", area2.getSelectedValue() + " " + ((RadioButton) again.findViewById(R.id.rdo_man)).isChecked()
				+ " " + text(again, R.id.edit_self_introduction));
		// With a nick now stored, the reopened form hides the nickname field.
		assertEquals(View.GONE, again.findViewById(R.id.edit_nickname).getVisibility());
	}

	@Test
	public void profilePhotoPickedBeforeTheScreenTurnsStays() throws Exception {
		Backend b = backend();
		loggedIn(b, "minsu01", "pw1234", "");
		ActivityController<ProfileUp> c = Robolectric.buildActivity(ProfileUp.class).setup();
		c.get().findViewById(R.id.img_add_photo).performClick();
		Intent sub = shadowOf(c.get()).getNextStartedActivityForResult().intent;
		// The result goes straight to ProfileUp with the Bitmap "data" extra that ProfileUpSub1
		// would return.
		shadowOf(c.get()).receiveResult(sub, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
		String picked = c.get().profileFilePath;
		// recreate stands in for a rotation; the picked file path must survive it, and the file
		// must exist on disk.
		assertEquals(picked, c.recreate().get().profileFilePath);
		assertTrue(new java.io.File(picked).isFile());
	}

	@Test
	public void profileUpFieldChecks() throws Exception {
		Backend b = backend();
		loggedIn(b, "minsu01", "pw1234", "");
		// A stored image URL means the photo check passes, so the field checks below are reached.
		b.store.find("user", "user_id", "minsu01").put("user_image", b.base + "files/none.jpg");
		b.store.find("user", "user_id", "minsu01").put("self_introduce", "안녕");
		ProfileUp a = Robolectric.buildActivity(ProfileUp.class).setup().get();
		waitFor(() -> "안녕".equals(text(a, R.id.edit_self_introduction)));
		set(a, R.id.edit_nickname, "!!");
		// "!!" is filtered out as typed, leaving the nick empty.
		assertEquals("", text(a, R.id.edit_nickname));
		click(a, R.id.btn_modify);
		// The checks run in this order: nickname, then age, then self introduction; each step
		// fixes one field and breaks the next.
		expectAlert(R.string.nickname_no_alert);
		set(a, R.id.edit_nickname, "민수");
		set(a, R.id.edit_age, "");
		click(a, R.id.btn_modify);
		expectAlert(R.string.age_alert);
		set(a, R.id.edit_self_introduction, "");
		click(a, R.id.btn_modify);
		expectAlert(R.string.self_introduction_alert);
	}

	@Test
	public void settingVersionAutoLoginSwitchLinksAndLogout() throws Exception {
		Backend b = backend();
		loggedIn(b, "minsu01", "pw1234", "");
		Setting a = start(Setting.class, fromMenu());
		TextView version = (TextView) a.findViewById(R.id.st_version);
		// The version row shows the server version once its request answers.
		waitFor(() -> version.getText().toString().contains("서버 버전 : 1.0.1"));
		// backend() cleared the preferences, so auto login is off and the second button is
		// checked; clicking the first stores true.
		assertTrue(radio(a, R.id.st_auto_login, 1).isChecked());
		radio(a, R.id.st_auto_login, 0).performClick();
		assertTrue(prefs().getBoolean("auto_login", false));

		touch(a.findViewById(R.id.st_myinfo));
		expectAlert(R.string.profile_move_msg);
		next(a, ProfileUp.class);
		touch(version);
		// The version row opens the address in setting_version, and the help row opens
		// setting_help with ACTION_VIEW.
		assertEquals(str(R.string.setting_version), shadowOf(a).getNextStartedActivity().getDataString());
		touch(a.findViewById(R.id.st_help));
		Intent help = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + str(R.string.setting_help), help.getAction() + help.getDataString());
		assertTrue(page(help.getDataString()).contains("도움말"));
		touch(a.findViewById(R.id.st_notice));
		// The notice row's address is a backend page listing the current notice.
		assertTrue(page(shadowOf(a).getNextStartedActivity().getDataString()).contains("이번 주 베스트 코디 이벤트 안내"));
		touch(a.findViewById(R.id.st_alarm));
		next(a, SettingAlarm.class);

		touch(a.findViewById(R.id.st_logout));
		next(a, MenuViewPagerFragmentActivity.class);
		// Logout clears the login state, both login flags and the stored password.
		assertFalse(LoginInfo.isLogin || prefs().getBoolean("auto_login", true) || prefs().getBoolean("login_isLogin", true));
		assertFalse(prefs().contains("login_pwd"));
	}

	/** The six push switches as shown: Y where the first button of the group is checked. */
	private static String shown(Activity a) {
		// The switches are read in the order reply, comment, follower, mate, talk, chat, one
		// letter each.
		String s = "";
		for (int g : new int[] { R.id.st_alarm_reply, R.id.st_alarm_comment, R.id.st_alarm_follower, R.id.st_alarm_mate, R.id.st_alarm_talk, R.id.st_alarm_chat })
			s += radio(a, g, 0).isChecked() ? "Y" : "N";
		return s;
	}

	@Test
	public void pushSettingsLoadSaveAndShowAgain() throws Exception {
		Backend b = backend();
		loggedIn(b, "minsu01", "pw1234", "민수");
		Setting setting = start(Setting.class, fromMenu());
		touch(setting.findViewById(R.id.st_alarm));
		Intent intent = next(setting, SettingAlarm.class);
		SettingAlarm a = start(SettingAlarm.class, intent);
		// Waiting for chat's first button means the saved settings have arrived and been applied.
		waitFor(() -> radio(a, R.id.st_alarm_chat, 0).isChecked());
		assertEquals("YYYYYY", shown(a));
		// Turning comment and chat off gives YNYYYN; the backend stores comment as config_2.
		radio(a, R.id.st_alarm_comment, 1).performClick();
		radio(a, R.id.st_alarm_chat, 1).performClick();
		click(a, R.id.btn_modify);
		waitFor(a::isFinishing);
		assertEquals("N", b.store.find("push_config", "user_seq", LoginInfo.seq).get("config_2"));

		SettingAlarm again = start(SettingAlarm.class, intent);
		// Reopening must show the saved settings, so the check waits for chat's second button.
		waitFor(() -> radio(again, R.id.st_alarm_chat, 1).isChecked());
		assertEquals("YNYYYN", shown(again));

		// No settings come (a user the server no longer knows) and none is chosen: modify is sent, refused, and the screen stays.
		b.store.remove("user", "user_seq", LoginInfo.seq);
		SettingAlarm none = start(SettingAlarm.class, intent);
		click(none, R.id.btn_modify);
		Dialog loading = ShadowDialog.getLatestDialog();
		// The loading dialog must still close after the refused modify, and the screen must stay
		// open.
		waitFor(() -> !loading.isShowing());
		assertFalse(none.isFinishing());
	}
}
