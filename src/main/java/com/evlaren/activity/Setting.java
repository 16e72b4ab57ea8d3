/*
 * Settings screen with touchable rows, an auto-login radio pair backed by the "auto_login" flag in
 * the default shared preferences, and a version line filled in from a server reply. onCreate loads
 * the preferences and one editor, selects a radio button from the stored flag, attaches the shared
 * touch listener to six rows, then sets up the radio handlers and requests the version. Each row
 * turns light gray on press and white again on release, and the release runs its action: open a
 * URL taken from a string resource, log out, open the profile or open the alarm settings.
 */
package com.evlaren.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evlaren.dto.LoginInfo;
import com.evlaren.http.HttpDocument;
import com.evlaren.http.HttpDocument.HttpCallBack;
import com.evlaren.util.Util;

import java.util.Hashtable;

import org.jsoup.nodes.Document;

public class Setting extends BaseActivity {
	TextView notice, version, help, myinfo, logout, alarm;
	RadioGroup radio;
	
	HttpDocument httpDocument;
	SharedPreferences preference;
	/**
	 * One editor is shared by the radio handlers and the logout row, and each write path commits
	 * at once.
	 */
	SharedPreferences.Editor editor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);
                
        preference = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = preference.edit();

        notice = (TextView) findViewById(R.id.st_notice);
        version = (TextView) findViewById(R.id.st_version);
        help = (TextView) findViewById(R.id.st_help);
        myinfo = (TextView) findViewById(R.id.st_myinfo);
        logout = (TextView) findViewById(R.id.st_logout);
        // Label is the logged-in id, two spaces, the logout string and a trailing space.
        logout.setText(String.format("%s  %s ", LoginInfo.id, getString(R.string.logout)));
        alarm = (TextView) findViewById(R.id.st_alarm);
        radio = (RadioGroup) findViewById(R.id.st_auto_login);
        
        // Child 0 stands for auto-login on and child 1 for off; a missing key reads as false, so a
        // first launch checks child 1.
        RadioButton rb = (RadioButton) radio.getChildAt((preference.getBoolean("auto_login", false) == true) ? 0 : 1);
        rb.setChecked(true);

        notice.setOnTouchListener(touch);
        help.setOnTouchListener(touch);
        version.setOnTouchListener(touch);
        myinfo.setOnTouchListener(touch);
        logout.setOnTouchListener(touch);
        alarm.setOnTouchListener(touch);
        
        // Must exist before getVersion below, which sends its request through it.
        httpDocument = new HttpDocument(mCtx);
        
		radioInit();
		
		getVersion();
	}
	
	/**
	 * Click listeners are used rather than a group change listener, so the setChecked call in
	 * onCreate writes nothing back; only a user tap updates the preference.
	 */
	private void radioInit(){
		View rb = radio.getChildAt(0);
		rb.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				editor.putBoolean("auto_login", true);
				editor.commit();
			}
		});
		
		rb = radio.getChildAt(1);
		rb.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				editor.putBoolean("auto_login", false);
				editor.commit();
			}
		});
	}
	
	/**
	 * Returning true for ACTION_DOWN lets the row receive the later ACTION_UP where the action
	 * runs; any other action returns false.
	 */
	TextView.OnTouchListener touch = new TextView.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (v.getId()) {
			case R.id.st_notice:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					notice.setBackgroundColor(Color.LTGRAY);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					notice.setBackgroundColor(Color.WHITE);									
					// ACTION_VIEW on the parsed URI lets the system pick the app that opens it.
					Uri uri_notice = Uri.parse(getString(R.string.setting_notice));
					Intent it_notice  = new Intent(Intent.ACTION_VIEW,uri_notice);
					Setting.this.startActivity(it_notice);
				} else {
					return false;
				}
				return true;
			case R.id.st_version:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					version.setBackgroundColor(Color.LTGRAY);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					version.setBackgroundColor(Color.WHITE);				
					Uri uri_version = Uri.parse(getString(R.string.setting_version));
					Intent it_version  = new Intent(Intent.ACTION_VIEW,uri_version);
					Setting.this.startActivity(it_version);
				} else {
					return false;
				}
				return true;
			case R.id.st_help:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					help.setBackgroundColor(Color.LTGRAY);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					help.setBackgroundColor(Color.WHITE);									
					Uri uri_help = Uri.parse(getString(R.string.setting_help));
					Intent it_help  = new Intent(Intent.ACTION_VIEW, uri_help);
					Setting.this.startActivity(it_help);
				} else {
					return false;
				}
				return true;
			case R.id.st_logout:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					logout.setBackgroundColor(Color.LTGRAY);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					logout.setBackgroundColor(Color.WHITE);									
					// Stored login data is cleared and committed before LoginInfo.logout and the
					// navigation, so a later launch finds no auto-login and no saved password.
					editor.putBoolean("auto_login", false);
					editor.putBoolean("login_isLogin", false);
					editor.remove("login_pwd");
					editor.remove("login_nick");
					editor.remove("login_age");
					editor.remove("login_area");
					editor.remove("login_device_push_id");
					editor.commit();
					
					LoginInfo.logout();
					
					Intent intent = new Intent(mCtx, MenuViewPagerFragmentActivity.class);
					// If the menu activity is already in the task, every activity above it, this
					// one included, is finished.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					logout.setBackgroundColor(Color.LTGRAY);
				} else {
					return false;
				}
				return true;
				
			case R.id.st_myinfo:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					myinfo.setBackgroundColor(Color.LTGRAY);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					myinfo.setBackgroundColor(Color.WHITE);									
					
					// The profile opens only when Util.nickCheck returns true; otherwise the
					// release only resets the color.
					if(Util.nickCheck(mCtx)) {
						Util.moveProfile(mCtx, LoginInfo.id, LoginInfo.seq);
					}
				} else {
					return false;
				}
				return true;
			case R.id.st_alarm:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					alarm.setBackgroundColor(Color.LTGRAY);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					alarm.setBackgroundColor(Color.WHITE);
					
					Intent intent = new Intent(mCtx, SettingAlarm.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} else {
					return false;
				}
				return true;
			}
			
			// Any view whose id is not handled above does not consume the event.
			return false;
		}
	};
	
	/**
	 * Sends phone_gb=android and writes the text of the reply's version elements into the version
	 * row; Jsoup's text() joins several matches with spaces and gives an empty string when none
	 * exist.
	 */
	private void getVersion() {
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("phone_gb", "android");
		
		httpDocument.getDocument(getUrl(R.string.url_version), params, null, new HttpCallBack() {
			@Override
			public void onHttpCallBackListener(Document doc) {
				version.setText(String.format("%s : %s / %s : %s %s",
						getString(R.string.app_version),
						getString(R.string.versioncode),
						getString(R.string.server_version),
						doc.select("version").text(),
						getString(R.string.down_app)));
			}
		}, true);
	}
}
