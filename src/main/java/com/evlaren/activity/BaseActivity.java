/*
 * Restores the shared static LoginInfo session when an activity is created and, if the user turned
 * on auto-login and no session is active, logs in again in the background. onCreate calls
 * loginProcess, which first fills LoginInfo from the saved Bundle or, on a fresh start, from the
 * default SharedPreferences; onSaveInstanceState writes those fields back so a recreated activity
 * sees them. The login request goes through HttpDocument, and its callback copies the XML reply
 * into LoginInfo and the preferences and shows a toast, which finish cancels. The options menu
 * opens the app's main screens, some behind Util login or nickname checks.
 */
package com.evlaren.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Debug;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.evlaren.dto.LoginInfo;
import com.evlaren.http.HttpDocument;
import com.evlaren.util.Util;

import java.util.Hashtable;

import org.jsoup.nodes.Document;

public class BaseActivity extends Activity {
	boolean requireLogin = false;
	boolean isWindowLoaded = false;
	/**
	 * Set to this activity by loginProcess; the login callback and the menu handler both use it,
	 * so they rely on onCreate having run first.
	 */
	Context mCtx;
	/**
	 * Holds the last toast shown by the login callback so finish can cancel it.
	 */
	Toast dialog;
	/**
	 * Created only when an auto-login request is sent; it stays null otherwise.
	 */
	HttpDocument baseHttpDocument;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loginProcess(savedInstanceState);
	}

	public void loginProcess(Bundle savedInstanceState) {
		mCtx = this;

		SharedPreferences preference = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

		// AutoLogin====================================================
		restoreInstanceState(savedInstanceState, preference);
// Logs memory figures in megabytes: the native sizes use float division, so 3,145,728 bytes prints
// 3.0, while the Runtime figures use long division and drop the fraction, so 268,435,455 bytes
// prints 255 MB.
Log.e("MemoryStatus :", "===============================================");

Log.e("getNativeHeapSize :", Float.toString((float)Debug.getNativeHeapSize()/(1024f*1024f)));
Log.e("getNativeHeapFreeSize :", Float.toString((float)Debug.getNativeHeapFreeSize()/(1024f*1024f)));
Log.e("getNativeHeapAllocatedSize :", Float.toString((float)Debug.getNativeHeapAllocatedSize()/(1024f*1024f)));
Log.e("DEBUG", "Heap size = " + Runtime.getRuntime().maxMemory()/(1024l*1024l)+" MB");
Log.e("DEBUG", "free mem = " + Runtime.getRuntime().freeMemory()/(1024l*1024l)+" MB");
Log.e("MemoryStatus :", "===============================================");

		// No request is sent when a session is already active, whether restored just above or left
		// in LoginInfo by an earlier activity, or when auto_login is unset, since it defaults to
		// false.
		if (LoginInfo.isLogin || !preference.getBoolean("auto_login", false))
			return;

		baseHttpDocument = new HttpDocument(mCtx);
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("user_id",
				Util.SeedEncrypt(preference.getString("login_id", "")));
		// The stored ID is sent through Util.SeedEncrypt; the password is stored encrypted, as
		// Login keeps it.
		params.put("passwords",
				preference.getString("login_pwd", ""));
		params.put("phone_gb", "android");
		params.put("pin_id", Util.getUniqueId(mCtx));
		params.put("app_version", getString(R.string.versioncode));
		params.put("device_push_id", "");
		baseHttpDocument.getDocument(this.getUrl(R.string.url_login), params,
				null, new HttpDocument.HttpCallBack() {
					public void onHttpCallBackListener(Document doc) {

						// Only the exact text "true" counts as success; a missing login element
						// yields empty text and is treated as a failure, which leaves the stored
						// preferences as they were.
						if (!doc.select("login").text().equals("true")) {
							LoginInfo.isLogin = false;

							dialog = Toast.makeText(mCtx,
									R.string.msg_auto_login_fail,
									Toast.LENGTH_SHORT);
							dialog.show();

						} else {
							LoginInfo.isLogin = true;
							LoginInfo.id = doc.select("userid").text();
							LoginInfo.seq = doc.select("userno").text();
							LoginInfo.isCompany = doc.select("company_yn").text().equals("Y");
							LoginInfo.nick = doc.select("nickname").text();
							LoginInfo.age = doc.select("age").text();
							LoginInfo.area = doc.select("area").text();
							LoginInfo.device_push_id = doc.select(
									"device_push_id").text();

							// login_id is not rewritten here, so restoreInstanceState and the next
							// auto-login keep using the ID saved earlier.
							SharedPreferences.Editor editor = preference
									.edit();

							editor.putString("login_seq", LoginInfo.seq);
							editor.putBoolean("auto_login", true);
							editor.putBoolean("login_isLogin",
									LoginInfo.isLogin);
							editor.putBoolean("login_isCompany",
									LoginInfo.isCompany);
							editor.putString("login_nick", LoginInfo.nick);
							editor.putString("login_age", LoginInfo.age);
							editor.putString("login_area", LoginInfo.area);
							editor.putString("login_device_push_id",
									LoginInfo.device_push_id);
							// commit writes synchronously, so the values are persisted before the
							// success toast is shown.
							editor.commit();

							dialog = Toast.makeText(mCtx,
									R.string.msg_auto_login_success,
									Toast.LENGTH_SHORT);
							dialog.show();
						}
					}
				}, false);

	}

	@Override
	public void finish() {
		// Cancels a pending login toast so it does not linger after the activity closes; clearing
		// the field makes a second call do nothing.
		if (dialog != null) {
			dialog.cancel();
			dialog = null;
		}
		super.finish();
	}

	protected void onSaveInstanceState() {

	}

	/**
	 * A saved Bundle wins over preferences; missing Bundle keys read as false or null, while
	 * missing preference keys read as false or "". With both arguments null, LoginInfo keeps
	 * whatever it already holds.
	 */
	protected void restoreInstanceState(Bundle savedInstanceState,
			SharedPreferences preference) {
		if (savedInstanceState != null) {
			LoginInfo.isLogin = savedInstanceState
					.getBoolean("LoginInfo.isLogin");
			LoginInfo.id = savedInstanceState.getString("LoginInfo.id");
			LoginInfo.seq = savedInstanceState.getString("LoginInfo.seq");
			LoginInfo.nick = savedInstanceState.getString("LoginInfo.nick");
			LoginInfo.isCompany = savedInstanceState
					.getBoolean("LoginInfo.isCompany");
			LoginInfo.age = savedInstanceState.getString("LoginInfo.age");
			LoginInfo.area = savedInstanceState.getString("LoginInfo.area");
		} else {
			if (preference != null) {
				LoginInfo.isLogin = preference.getBoolean("login_isLogin",
						false);
				LoginInfo.id = preference.getString("login_id", "");
				LoginInfo.seq = preference.getString("login_seq", "");
				LoginInfo.nick = preference.getString("login_nick", "");
				LoginInfo.isCompany = preference.getBoolean("login_isCompany",
						false);
				LoginInfo.age = preference.getString("login_age", "");
				LoginInfo.area = preference.getString("login_area", "");
			}
		}
	}

	/**
	 * Writes the keys restoreInstanceState reads back; device_push_id is not saved, so after
	 * recreation it keeps its in-memory value.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("LoginInfo.isLogin", LoginInfo.isLogin);
		outState.putString("LoginInfo.id", LoginInfo.id);
		outState.putString("LoginInfo.seq", LoginInfo.seq);
		outState.putString("LoginInfo.nick", LoginInfo.nick);
		outState.putBoolean("LoginInfo.isCompany", LoginInfo.isCompany);
		outState.putString("LoginInfo.age", LoginInfo.age);
		outState.putString("LoginInfo.area", LoginInfo.area);
	}

	/**
	 * Joins the host resource and the given path resource with nothing between them, so any
	 * separator has to be part of one of the two strings.
	 */
	protected String getUrl(int itemId) {
		return getString(R.string.host) + getString(itemId);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.global_menu, menu);
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection; true only when an activity was started
		Intent intent = null;
		
		// Each case returns true only after startActivity; when a Util check returns false the
		// case returns false and nothing opens.
		switch (item.getItemId()) {

		case R.id.g_menu1:
			if (Util.nickCheck(mCtx)) {
				intent = new Intent(mCtx, CodyUp.class);
				// FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing instance of the
				// target in the task instead of stacking another copy.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				return true;
			}
			return false;

		case R.id.g_menu2:
			intent = new Intent(mCtx, CodyList.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;

		case R.id.g_menu3:
			intent = new Intent(mCtx, TopCody.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;

		case R.id.g_menu4:
			if (Util.loginCheck(mCtx)) {
				intent = new Intent(mCtx, MyPick.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				return true;
			}
			return false;
		case R.id.g_menu5:
			if (Util.nickCheck(mCtx)) {
				// This entry passes the session's user id and sequence number as extras and sets
				// no flags, so repeated selections stack new instances.
				intent = new Intent(mCtx, PushMsgList.class);
				intent.putExtra("user_id", LoginInfo.id);
				intent.putExtra("user_seq", LoginInfo.seq);
				startActivity(intent);
				return true;
			}
			return false;
		case R.id.g_menu6:
			if (Util.loginCheck(mCtx)) {
				intent = new Intent(mCtx, Setting.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				return true;
			}
			return false;
		default:
			return false;
		}

	}

}
