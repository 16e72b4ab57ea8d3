/*
 * Main menu screen: it wires nine menu buttons to launch other screens, some only after a login or
 * nickname check, and fetches two notices from the server on creation. The bottom notice fills a
 * text strip and can make that strip open a web link. The main notice pops a dialog unless its id
 * matches the stored "ignore_id" preference. Both requests go through one HttpDocument, which
 * onDestroy stops before it clears the cached image files and the stored login keys, and the back
 * key asks for confirmation before the screen finishes.
 */
package com.evlaren.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlaren.dto.LoginInfo;
import com.evlaren.http.HttpDocument;
import com.evlaren.util.DialogUtil;
import com.evlaren.util.Util;

import java.io.File;
import java.util.Hashtable;

import org.jsoup.nodes.Document;

public class MainMenu_back extends BaseActivity {
	/**
	 * Slots 0 to 8 hold menu_btn1 to menu_btn9; the loop in onCreate walks the whole array, so
	 * every slot must be filled before it runs.
	 */
	Button[] btns = new Button[9]; 
	TextView tvNotice;
	/**
	 * Shared by both notice requests and stopped in onDestroy; it is created only after the
	 * buttons are wired, so the notice methods must not run before that point in onCreate.
	 */
	HttpDocument httpDocument;
	LinearLayout llNotice;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_menu);
		tvNotice = (TextView) findViewById(R.id.tv_notice_content);
		llNotice = (LinearLayout) findViewById(R.id.notice_layout);
		btns[0] = (Button) findViewById(R.id.menu_btn1);
		btns[1] = (Button) findViewById(R.id.menu_btn2);
		btns[2] = (Button) findViewById(R.id.menu_btn3);
		btns[3] = (Button) findViewById(R.id.menu_btn4);
		btns[4] = (Button) findViewById(R.id.menu_btn5);
		btns[5] = (Button) findViewById(R.id.menu_btn6);
		btns[6] = (Button) findViewById(R.id.menu_btn7);
		btns[7] = (Button) findViewById(R.id.menu_btn8);
		btns[8] = (Button) findViewById(R.id.menu_btn9);
		// Every button gets the same logic, which picks the target screen from the touched view's
		// id. It acts only on ACTION_UP, so a screen is launched when the finger is released
		// rather than on every move event.
		for (int i=0; i<btns.length; i++){
			btns[i].setOnTouchListener(new View.OnTouchListener() { 
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						switch (v.getId()) {
						// Buttons 1, 8 and 9 need Util.nickCheck and button 5 needs
						// Util.loginCheck to return true, otherwise nothing is started; the case
						// order differs from the id order, which does not matter for a switch.
						case R.id.menu_btn1:
							if (Util.nickCheck(mCtx))
								startActivity(new Intent(MainMenu_back.this, CodyUp.class)); 
							break;
						case R.id.menu_btn2:
							startActivity(new Intent(mCtx, CodyList.class));
							break;
						case R.id.menu_btn4:
							startActivity(new Intent(mCtx, TodayStyle.class));
							break;
						case R.id.menu_btn3:
							startActivity(new Intent(mCtx, TopCody.class));
							break;
						case R.id.menu_btn5:
							if (Util.loginCheck(mCtx))
								startActivity(new Intent(mCtx, MyPick.class));
							break;
						case R.id.menu_btn6:
							startActivity(new Intent(mCtx, UserSearch.class)); 
							break;
						case R.id.menu_btn7:
							startActivity(new Intent(mCtx, TodayTalk.class)); 
							break;
						case R.id.menu_btn8:
							if(Util.nickCheck(mCtx)) {
								// The profile and message screens get the current user's id and
								// seq from the static LoginInfo as extras.
								Intent i = new Intent(MainMenu_back.this, ProfileDetail.class);
								i.putExtra("user_id", LoginInfo.id);
								i.putExtra("user_seq", LoginInfo.seq);
								startActivity(i);
							}
							break;
						case R.id.menu_btn9:
							if (Util.nickCheck(mCtx)) {
								Intent i = new Intent(mCtx, PushMsgList.class);
								i.putExtra("user_id", LoginInfo.id);
								i.putExtra("user_seq", LoginInfo.seq);
								startActivity(i);
							}
							break; 
						}
					}
					// Returning false leaves the touch unconsumed, so the button's own press
					// handling still runs.
					return false;
				}
			});
		}
		
		httpDocument = new HttpDocument(this);
		// Both requests run once httpDocument exists, and neither uses the other's result.
		getNoticeBottom();
		getNotice();
	}
	

	public void getNoticeBottom() {
		Hashtable<String, String> param = new Hashtable<String, String>();
		param.put("phone_gb","android");
		httpDocument.getDocument(getUrl(R.string.url_notice_bottom), param, null, new HttpDocument.HttpCallBack() {
			@Override
			public void onHttpCallBackListener(final Document document) {
				// The reply is read as markup: "result" must be exactly "true" for the "content"
				// text to be shown, and any other value, including a missing tag that yields empty
				// text, falls back to the notice_bottom_msg string.
				String result = document.select("result").text();
				if (result.equals("true")) {
					tvNotice.setText(document.select("content").text()); 
					// open the bottom notice link when one is given
					if (!document.select("mobile_bottom_url").text().equals(""))
					llNotice.setOnTouchListener(new android.view.View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							// The URL is read again from the captured reply on each touch;
							// returning false lets the layout keep handling the event.
							Util.webView(mCtx, document.select("mobile_bottom_url").text());
							return false;
						}
					});
				} else {  
					tvNotice.setText(getString(R.string.notice_bottom_msg)); 
				} 
			}
		}, false);
	}
	public void getNotice() {
		Hashtable<String, String> param = new Hashtable<String, String>();
		param.put("phone_gb","android");
		httpDocument.getDocument(getUrl(R.string.url_notice_main), param, null, new HttpDocument.HttpCallBack() {
			@Override
			public void onHttpCallBackListener(final Document document) {
				// Example: with notice_idx "8" from the server and a stored ignore_id of "7" the
				// dialog is shown, while a stored "8" skips it; the idx is also handed to
				// DialogUtil.alert_notice with the content text.
				String notice_idx = document.select("notice_idx").text();
				String result = document.select("result").text();
				if (result.equals("true")) {
					SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					String ignore_id = sharedPrefs.getString("ignore_id", "");
					if (!notice_idx.equals(ignore_id)) {
						DialogUtil.alert_notice(MainMenu_back.this, mCtx.getString(R.string.notice), document.select("content").text(), 
								new DialogInterface.OnClickListener() {
	
									// The dialog's button needs no extra action here.
									@Override
									public void onClick(DialogInterface dialog, int which) {
										
									}
						}, notice_idx).show();
					}
				} 
			}
		}, false);
	}

	@Override
	protected void onDestroy() {
		try {
			File cacheDir;
			// Clears the "LazyList" folder on external storage when it is mounted, otherwise the
			// app's internal cache directory; only entries directly in that folder are deleted,
			// and any exception is printed without stopping the rest of onDestroy.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
				cacheDir = new File(Environment.getExternalStorageDirectory(), "LazyList");
			else
				cacheDir = mCtx.getCacheDir();
			File[] files = cacheDir.listFiles();
			for (File f : files) {
				f.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Notice requests still under way are not answered into this closed screen.
		httpDocument.threadStop();
		// 자동로그인 해제 
		LoginInfo.logout();
		// After LoginInfo.logout() the seven stored login keys are removed, and commit() writes
		// that synchronously, so the next start finds no saved login state.
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		Log.e("main menu del 1111 login_isLogin :", "" + preference.getBoolean("login_isLogin", false));
		SharedPreferences.Editor editor = preference.edit();
		editor.remove("login_isLogin");
		editor.remove("login_seq");
		editor.remove("login_isCompany");
		editor.remove("login_nick");
		editor.remove("login_age");
		editor.remove("login_area");
		editor.remove("login_device_push_id");
		editor.commit();
		// The back dialog closes the screen through finish(); the system then runs this once.
		if (!isFinishing()) 
			finish();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		// The back key is not handed to super.onKeyDown and false is returned, so the screen
		// closes only when the listener given to DialogUtil.confirm calls finish(); other keys
		// keep the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			DialogUtil.confirm(mCtx, R.string.app_finish, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			}).show();
		} else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}
}
