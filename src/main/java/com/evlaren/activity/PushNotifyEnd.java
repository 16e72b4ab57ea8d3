/*
 * Opened when a push notification is tapped: it cancels the NOTI_SEQ notification, then makes sure
 * the user is logged in before forwarding. If auto_login is stored, it posts the saved credentials
 * to the login URL through HttpDocument. On success it copies the response fields into the
 * LoginInfo statics and the preferences. Each path ends by calling a Util navigation helper and
 * finishing this screen. The private gotoActivity routes by the msg_type extra: 4 to
 * TodayTalkComment with talk_idx, 5 to ChatOne with mate_idx, anything else to PushMsgList flagged
 * as push.
 */
package com.evlaren.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.evlaren.dto.LoginInfo;
import com.evlaren.http.HttpDocument;
import com.evlaren.util.Util;

import java.util.Hashtable;

import org.jsoup.nodes.Document;

public class PushNotifyEnd extends BaseActivity {
	/**
	 * Created only on the auto-login path.
	 */
	HttpDocument baseHttpDocument;
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		// Notify 바를 누르면 해당 노티를 삭제해준다.
		NotificationManager mNotiManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		// Because every notification from PushBCReceiver shares this id, one cancel clears
		// whichever push was shown last.
		mNotiManager.cancel(PushBCReceiver.NOTI_SEQ);
		
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		// Three paths: already logged in forwards at once; with auto_login set, a login request
		// runs and forwards on success (the manual login screen opens on failure); otherwise the
		// manual login screen opens.
		if(!LoginInfo.isLogin){
			if(preference.getBoolean("auto_login", false)){
				
				baseHttpDocument = new HttpDocument(this);
				Hashtable<String, String> params = new Hashtable<String, String>();
				// The stored login id goes through Util.SeedEncrypt before sending; a missing id
				// or password is sent as "".
				params.put("user_id", Util.SeedEncrypt(preference.getString("login_id", "")));
				params.put("passwords", preference.getString("login_pwd", ""));
				params.put("phone_gb", "android");
				params.put("pin_id", Util.getUniqueId(PushNotifyEnd.this));
				params.put("app_version", getString(R.string.versioncode));
				// The push id is sent empty in this request.
				params.put("device_push_id", "");

				baseHttpDocument.getDocument(getUrl(R.string.url_login), params, null, new HttpDocument.HttpCallBack() {
					@Override
					public void onHttpCallBackListener(Document document) {
						// Any text other than "true" counts as failure. On that path the manual
						// login screen opens, as without auto login.
						if(!document.select("login").text().equals("true")){
				        	LoginInfo.isLogin = false;
				        	Toast.makeText(mCtx, R.string.msg_auto_login_fail, Toast.LENGTH_SHORT).show();
				        	Util.gotoActivityForManualLogin(PushNotifyEnd.this);
				        	finish();
				        }else{
				        	LoginInfo.isLogin = true;
				        	// jsoup's select(...).text() gives the combined text of all matches,
				        	// or "" when the tag is absent, so missing fields become empty strings
				        	// rather than null.
				        	LoginInfo.id = document.select("userid").text();
				        	LoginInfo.seq = document.select("userno").text();
				        	// Only the exact text "Y" marks a company account.
				        	LoginInfo.isCompany = document.select("company_yn").text().equals("Y");
				        	LoginInfo.nick = document.select("nickname").text();
				        	LoginInfo.age = document.select("age").text();
				        	LoginInfo.area = document.select("area").text();
				        	LoginInfo.device_push_id = document.select("device_push_id").text();
				        	
				        	/* Preference 에 세션 정보 기록 */
							SharedPreferences.Editor editor = preference.edit();
							// Only session fields are written; login_id and login_pwd stay as
							// stored, and auto_login is set true again.
							editor.putString("login_seq", LoginInfo.seq);
							editor.putBoolean("auto_login",true);
							editor.putBoolean("login_isLogin",LoginInfo.isLogin);
							editor.putBoolean("login_isCompany",LoginInfo.isCompany);
							editor.putString("login_nick",LoginInfo.nick);
							editor.putString("login_age",LoginInfo.age);
							editor.putString("login_area",LoginInfo.area);
							editor.putString("login_device_push_id",LoginInfo.device_push_id);
							editor.commit();
					
							Toast.makeText(mCtx, R.string.msg_auto_login_success, Toast.LENGTH_SHORT).show();
							
							Util.gotoActivity(PushNotifyEnd.this);
							finish();
				        }
					}
				}, true);
			}else{
				// No auto login stored, so the user must sign in by hand.
				Util.gotoActivityForManualLogin(PushNotifyEnd.this);
				finish();		
			}
		}else{
			// Already logged in, so no request is made.
			Util.gotoActivity(PushNotifyEnd.this);
			finish();		
		}
	}
	
	
	/**
	 * getExtras() must be non-null here; getInt returns 0 when msg_type is missing, which lands in
	 * the list branch, as does a FOLLOWER push carrying 2.
	 */
	private void gotoActivity(){
		if(getIntent().getExtras().getInt("msg_type") == 4){
			Intent intent = new Intent(PushNotifyEnd.this, TodayTalkComment.class);
			// CLEAR_TOP reuses an existing instance of the target in the task and drops the
			// screens above it.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Bundle bundle = new Bundle();
			bundle.putString("talk_idx", getIntent().getExtras().getString("talk_idx"));
			bundle.putInt("msg_type", getIntent().getExtras().getInt("msg_type"));
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
		}else if(getIntent().getExtras().getInt("msg_type") == 5){
			Intent intent = new Intent(PushNotifyEnd.this, ChatOne.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Bundle bundle = new Bundle();
			bundle.putString("mate_idx", getIntent().getExtras().getString("mate_idx"));
			bundle.putInt("msg_type", getIntent().getExtras().getInt("msg_type"));
			intent.putExtras(bundle);
			startActivity(intent);	
			finish();
		}else{
			Intent intent = new Intent(PushNotifyEnd.this, PushMsgList.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Bundle bundle = new Bundle();
			bundle.putString("flag", "push");
			bundle.putInt("msg_type", getIntent().getExtras().getInt("msg_type"));
			intent.putExtras(bundle);
			startActivity(intent);	
			finish();
		}
		
	}
	
	@Override
	protected String getUrl(int id) {
		// Concatenates the host resource and the path resource with no separator added between
		// them.
		return getString(R.string.host) + getString(id);
	}
}
