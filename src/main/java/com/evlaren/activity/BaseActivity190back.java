/*
 * Keeps the static LoginInfo session alive across activity creation and, when auto-login is
 * enabled and nobody is logged in, signs in again over HTTP. onCreate hands off to loginProcess,
 * which restores LoginInfo from the saved Bundle, or from default SharedPreferences on a fresh
 * start, before deciding whether to send a request. The HttpDocument callback parses the XML reply
 * into LoginInfo, persists it and shows a toast that finish later cancels; onSaveInstanceState
 * stores the session in the Bundle for the restore step. The options menu starts the main screens,
 * guarding some with Util login or nickname checks.
 */
package com.evlaren.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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

public class BaseActivity190back extends Activity {
	boolean requireLogin = false;
	boolean isWindowLoaded = false;
	/**
	 * Assigned in loginProcess and read by the login callback and menu handler, so both depend on
	 * onCreate having run.
	 */
	Context mCtx;
	/**
	 * The most recent login toast, kept so finish can cancel it.
	 */
	Toast dialog;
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

		// Skips the request when a session is already marked active or when the auto_login
		// preference is absent or false.
		if (LoginInfo.isLogin || !preference.getBoolean("auto_login", false))
			return;

		baseHttpDocument = new HttpDocument(mCtx);
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("user_id",
				Util.SeedEncrypt(preference.getString("login_id", "")));
		params.put("passwords",
				preference.getString("login_pwd", ""));
		params.put("phone_gb", "android");
		params.put("pin_id", Util.getUniqueId(mCtx));
		params.put("app_version", getString(R.string.versioncode));
		params.put("device_push_id", "");
		baseHttpDocument.getDocument(this.getUrl(R.string.url_login), params,
				null, new HttpDocument.HttpCallBack() {
					public void onHttpCallBackListener(Document doc) {

						// Success needs the login element's text to equal "true" exactly; an empty
						// or missing element counts as failure and no preferences are changed.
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

							// Writes the area value from the reply to the debug log.
							Log.d("1000", doc.select("area").text());
							LoginInfo.device_push_id = doc.select(
									"device_push_id").text();

							// The ID is not stored again here; login_id keeps the value saved
							// before and is what later restores and auto-logins read.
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
							// commit blocks until the preferences are written, so they are saved
							// before the toast appears.
							editor.commit();

							dialog = Toast.makeText(mCtx,
									R.string.msg_auto_login_success,
									Toast.LENGTH_SHORT);
							dialog.show();
						}
					}
				}, true);

	}

	@Override
	public void finish() {
		// Dropping the pending toast keeps a login message from outliving the activity; nulling
		// the field makes repeat calls harmless.
		if (dialog != null) {
			dialog.cancel();
			dialog = null;
		}
		super.finish();
	}

	/**
	 * Concatenates the host string and the path string directly, adding no separator between them.
	 */
	protected String getUrl(int itemId) {
		return getString(R.string.host) + getString(itemId);
	}

	/**
	 * Bundle values take priority; absent Bundle keys give false or null, absent preference keys
	 * give false or "". If both sources are null, LoginInfo is left unchanged.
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
	 * Stores the fields restoreInstanceState reads; device_push_id is left out and keeps its
	 * static value.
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
		
		// A case returns true only once an activity has been started; a failed Util check returns
		// false and opens nothing.
		switch (item.getItemId()) {
		
		case R.id.g_menu1:
			if (Util.nickCheck(mCtx)) {
			intent = new Intent(mCtx, CodyUp.class);
			// FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of the target forward by closing
			// the activities above it, rather than adding a duplicate.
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
				// Unlike the other entries, it adds no flags and hands the current user id and
				// sequence number to the started activity as extras.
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
