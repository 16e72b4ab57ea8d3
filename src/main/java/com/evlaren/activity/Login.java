/*
 * Signs an existing user in and records the session. onCreate reads the optional "flag" extra and
 * prefills the id when the stored auto_id flag is set. The login button runs LoginSubmit(), whose
 * callback copies the reply into the static LoginInfo fields and into preferences. It then either
 * finishes directly or first offers uploadPushId(). Both requests share one HttpDocument, which
 * onDestroy stops.
 */
package com.evlaren.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.evlaren.dto.LoginInfo;
import com.evlaren.http.HttpDocument;
import com.evlaren.util.DialogUtil;
import com.evlaren.util.Util;

import java.util.Hashtable;

import org.jsoup.nodes.Document;

public class Login extends BaseActivity{
	Button btnLogin, btnJoin, imgCom; 
	CheckBox chkIdSave, chkAutoSave;
	EditText editId;
	EditText editPw;

	HttpDocument httpDocument;

	InputMethodManager imm;
	SharedPreferences preference;

	String flag;
	int msg_type;
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		// Extras are optional: with no intent or no extras, flag stays null and the push redirect
		// after login is skipped.
		Bundle bundle = null;
		Intent intent = getIntent();
		if(intent != null){
			bundle = intent.getExtras();
		}

		if(bundle != null){
			flag = bundle.getString("flag");
			msg_type = bundle.getInt("msg_type");
		}

		editId = (EditText)findViewById(R.id.login_id);
		editPw = (EditText)findViewById(R.id.login_pw);
		chkIdSave = (CheckBox)findViewById(R.id.chk_id_save);
		chkAutoSave = (CheckBox)findViewById(R.id.chk_auto_login);
		btnLogin = (Button)findViewById(R.id.login_submit);
		btnJoin = (Button)findViewById(R.id.join_button);
		httpDocument = new HttpDocument(this);
		preference = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		imgCom = (Button)findViewById(R.id.img_com);
		imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);

		imgCom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Util.webView(mCtx, getString(R.string.idpwd_find));
			}
		});

		btnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				LoginSubmit();
			}
		});

		btnJoin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Join is started and this screen finished, so after registering the user does not
				// come back to this login form.
				Intent intent = new Intent(mCtx,Join.class);
				startActivity(intent);
				finish();
			}
		});

		// The id is prefilled only when auto_id was saved as true and a non-empty login_id exists.
		// A previous successful login writes both values, and Join also writes login_id.
		String tempId = preference.getString("login_id", "");
		boolean autoYn = preference.getBoolean("auto_id", false);

		if(autoYn && !tempId.equals("")){
			editId.setText(tempId);
			chkIdSave.setChecked(true);
		}
	}
	@Override
	protected void onDestroy() {
		httpDocument.threadStop();
		super.onDestroy();
	}

	private void LoginSubmit(){
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("user_id", Util.SeedEncrypt(editId.getText().toString()));
		params.put("passwords", Util.SeedEncrypt(editPw.getText().toString()));
		params.put("phone_gb", "android");
		params.put("pin_id", Util.getUniqueId(mCtx));
		params.put("app_version", getString(R.string.versioncode));
		// An empty push id is sent here; the stored one is instead compared with the server's copy
		// after the reply.
		params.put("device_push_id","");

		httpDocument.getDocument(getUrl(R.string.url_login),params, null,new HttpDocument.HttpCallBack(){

			public void onHttpCallBackListener(Document doc) {
				if(doc.select("login").text().equals("true")){ // 로그인 성공
					LoginInfo.isLogin = true;
					LoginInfo.id = doc.select("userid").text();
					LoginInfo.seq = doc.select("userno").text();
					// A company account is recognised only by an exact "Y" in company_yn; any
					// other value, including an absent tag, counts as a personal account.
					LoginInfo.isCompany = doc.select("company_yn").text().equals("Y");
					LoginInfo.nick = doc.select("nickname").text();
					LoginInfo.age = doc.select("age").text();
					LoginInfo.area = doc.select("area").text();
					LoginInfo.device_push_id = doc.select("device_push_id").text();

					SharedPreferences.Editor editor = preference.edit();
					editor.putString("login_id", LoginInfo.id);
					editor.putString("login_seq", LoginInfo.seq);
					// Kept as it is sent (SEED-encrypted), not in clear text, for the auto login.
					editor.putString("login_pwd", Util.SeedEncrypt(editPw.getText().toString()));
					editor.putBoolean("login_isLogin", LoginInfo.isLogin );
					editor.putBoolean("login_isCompany", LoginInfo.isCompany);
					editor.putString("login_nick", LoginInfo.nick);
					editor.putString("login_age", LoginInfo.age);
					editor.putString("login_area", LoginInfo.area);
					editor.putString("login_device_push_id", LoginInfo.device_push_id);

					// Auto login implies saving the id, so checking it sets both flags. "Save id"
					// alone sets only auto_id, and leaving both boxes unchecked clears both flags.
					if(chkAutoSave.isChecked()){
						editor.putBoolean("auto_id", true);
						editor.putBoolean("auto_login", true);
					}else if(chkIdSave.isChecked()){
						editor.putBoolean("auto_id", true);
						editor.putBoolean("auto_login", false);
					}else{
						editor.putBoolean("auto_id", false);
						editor.putBoolean("auto_login", false);
					}

					editor.commit();

					Log.d("1",LoginInfo.logLogin());

					imm.hideSoftInputFromWindow(editId.getWindowToken(), 0);
					imm.hideSoftInputFromWindow(editPw.getWindowToken(), 0);	

					// This branch does not return, so the push id check below still runs after
					// Util.gotoActivity.
					if(flag != null && flag.equals("push")){
						Util.gotoActivity(Login.this);
					}

					// There are three outcomes. With no push id stored on the device, a failure
					// toast appears and the screen closes. A stored id that differs from the
					// server's asks whether to upload it. A matching id just closes the screen.
					if(preference.getString("device_push_id", "").equals("")){
						Toast.makeText(Login.this, getString(R.string.push_service_msg_fail), Toast.LENGTH_SHORT).show();
						finish();
					}else if(!preference.getString("device_push_id", "").equals(LoginInfo.device_push_id)){
						DialogUtil.confirm(mCtx, R.string.update_push_qs, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								uploadPushId();
							}
						},new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								finish();
							}
						}).show();
					}else{
						finish();
					}
				}else{
					DialogUtil.alert(Login.this, getString(R.string.login_fail)).show();
				}
			}
		},true);
	}

	/**
	 * Sends the device's stored push id for the user's seq. LoginInfo is updated only on a "true"
	 * result, but the screen closes either way.
	 */
	private void uploadPushId(){
		Hashtable<String, String> params = new Hashtable<String, String>();

		params.put("user_idx", LoginInfo.seq);
		params.put("device_gb", "android");
		params.put("device_id", preference.getString("device_push_id", ""));

		httpDocument.getDocument(getUrl(R.string.url_push_id_update),params, null,new HttpDocument.HttpCallBack(){

			@Override
			public void onHttpCallBackListener(Document doc) {
				if(doc.select("result").text().equals("true")){
					LoginInfo.device_push_id = preference.getString("device_push_id", "");
					Toast.makeText(Login.this, getString(R.string.push_service_msg), Toast.LENGTH_SHORT).show();
				}
				finish();
			}
		}, true);
	}
}
