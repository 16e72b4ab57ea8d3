/*
 * Shows the main menu of nine buttons, a bottom notice bar and a popup notice; the bar and the
 * popup are loaded from the server when the screen is created. Each button acts on touch release
 * and opens its screen, some only after Util.nickCheck or Util.loginCheck pass. Closing the screen
 * deletes image cache files and clears the in-memory and stored session values. Back asks for
 * confirmation before closing.
 */
package com.evlaren.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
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

public class MainMenu extends BaseActivity{
	LinearLayout llNotice;
	HttpDocument httpDocument;
	/**
	 * The size matches the nine menu_btn lookups below, and the loop sets a listener on every
	 * slot.
	 */
	Button[] btns = new Button[9];
	TextView tvNotice;
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_menu);

		tvNotice = (TextView)findViewById(R.id.tv_notice_content);

		llNotice = (LinearLayout)findViewById(R.id.notice_layout);

		btns[0] = (Button)findViewById(R.id.menu_btn1);
		btns[1] = (Button)findViewById(R.id.menu_btn2);
		btns[2] = (Button)findViewById(R.id.menu_btn3);
		btns[3] = (Button)findViewById(R.id.menu_btn4);
		btns[4] = (Button)findViewById(R.id.menu_btn5);
		btns[5] = (Button)findViewById(R.id.menu_btn6);
		btns[6] = (Button)findViewById(R.id.menu_btn7);
		btns[7] = (Button)findViewById(R.id.menu_btn8);
		btns[8] = (Button)findViewById(R.id.menu_btn9);

		for(int i = 0; i<btns.length; i++){
			btns[i].setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Only ACTION_UP starts a screen. Returning false leaves the event unconsumed
					// for the button's default handling.
					if(event.getAction() == MotionEvent.ACTION_UP){
						switch(v.getId()){
						// Buttons 1, 8 and 9 open their screens only when Util.nickCheck passes,
						// and button 5 only when Util.loginCheck passes.
						case R.id.menu_btn1:
							if(Util.nickCheck(mCtx)){
								startActivity(new Intent(MainMenu.this, CodyUp.class));
							}
							break;
						case R.id.menu_btn2:
							startActivity(new Intent(mCtx, CodyList.class));
							break;
						case R.id.menu_btn3:
							startActivity(new Intent(mCtx, TopCody.class));
							break;
						case R.id.menu_btn4:
							startActivity(new Intent(mCtx, TodayStyle.class));
							break;
						case R.id.menu_btn5:
							if(Util.loginCheck(mCtx)){
								startActivity(new Intent(mCtx, MyPick.class));
							}
							break;
						case R.id.menu_btn6:
							startActivity(new Intent(mCtx, UserSearch.class));
							break;
						case R.id.menu_btn7:
							startActivity(new Intent(mCtx, TodayTalk.class));
							break;
						case R.id.menu_btn8:
							if(Util.nickCheck(mCtx)){

								// The profile and push message screens receive the logged-in
								// user's LoginInfo id and seq as extras.
								Intent intent = new Intent(MainMenu.this, ProfileDetail.class);
								intent.putExtra("user_id", LoginInfo.id);
								intent.putExtra("user_seq", LoginInfo.seq);

								startActivity(intent);
							}

							break;
						case R.id.menu_btn9:
							if(Util.nickCheck(mCtx)){

								Intent intent = new Intent(mCtx, PushMsgList.class);
								intent.putExtra("user_id", LoginInfo.id);
								intent.putExtra("user_seq", LoginInfo.seq);

								startActivity(intent);
							}
							break;
						}
					}

					return false;
				}
			});
		}

		httpDocument = new HttpDocument(this);

		// Both requests are issued back to back through the same HttpDocument, and their callbacks
		// update separate views.
		getNoticeBottom();
		getNotice();
	}

	public void getNoticeBottom(){

		Hashtable<String, String> params = new Hashtable<String, String>();

		params.put("phone_gb", "android");

		httpDocument.getDocument(getUrl(R.string.url_notice_bottom),params, null,new HttpDocument.HttpCallBack(){

			@Override
			public void onHttpCallBackListener(final Document doc) {

				// Any result other than "true" shows the local default text and adds no touch
				// action. The bar becomes tappable only when a non-empty mobile_bottom_url comes
				// back.
				if(!doc.select("result").text().equals("true")){
					tvNotice.setText(getString(R.string.notice_bottom_msg));
				}else{
					tvNotice.setText(doc.select("content").text());

					if(!doc.select("mobile_bottom_url").text().equals("")){
						llNotice.setOnTouchListener(new View.OnTouchListener() {

							@Override
							public boolean onTouch(View v, MotionEvent event) {
								Util.webView(mCtx, doc.select("mobile_bottom_url").text());
								return false;
							}
						});
					}
				}

			}
		}, false);
	}
	
	public void getNotice(){

		Hashtable<String, String> params = new Hashtable<String, String>();

		params.put("phone_gb", "android");

		httpDocument.getDocument(getUrl(R.string.url_notice_main),params, null,new HttpDocument.HttpCallBack(){

			@Override
			public void onHttpCallBackListener(Document doc) {

				// notice_idx is compared with the stored ignore_id, so a notice whose index
				// matches is not shown again, while a new index brings the popup back.
				String notice_idx = doc.select("notice_idx").text();
				
				if(doc.select("result").text().equals("true")){
					final SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					String id = preference.getString("ignore_id", "");
					if(!notice_idx.equals(id)){
						DialogUtil.alert_notice(MainMenu.this, mCtx.getString(R.string.notice),doc.select("content").text(), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {

							}
						}, notice_idx).show();
					}
				}
			}
		}, false);
	}

	@Override
	protected void onDestroy() {

		try{
			File cacheDir;
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
				cacheDir=new File(Environment.getExternalStorageDirectory(),"LazyList");
			else
				cacheDir=mCtx.getCacheDir();

			// listFiles returns null when the directory is absent, which makes the loop throw. The
			// catch absorbs that, so the session cleanup below still runs.
			File[] files = cacheDir.listFiles();
			for(File f:files)
				f.delete();
		}catch(Exception e){e.printStackTrace();}

		// Notice requests still under way are not answered into this closed screen.
		httpDocument.threadStop();
		// Only session keys are removed. login_id, login_pwd, auto_id and auto_login stay, so the
		// login screen can still prefill the id.
		LoginInfo.logout();
		
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = preference.edit();		
		editor.remove("login_isLogin");
		editor.remove("login_seq");
		editor.remove("login_isCompany");
		editor.remove("login_nick");
		editor.remove("login_age");  
		editor.remove("login_area"); 
		editor.remove("login_device_push_id"); 
		
		editor.commit();
		if (!isFinishing()){
			finish();
		}

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// super is not called for Back, so the menu closes only when the user confirms the dialog.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			DialogUtil.confirm(mCtx, R.string.app_finish, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					finish();
				}
			}).show();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
