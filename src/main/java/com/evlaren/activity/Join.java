/*
 * Registers a new account and then signs the user in. Tapping the submit button runs save(), which
 * checks the fields on the device in a fixed order and stops with an alert at the first failure.
 * Only after all checks pass does it ask the server whether the id is free. A "true" answer chains
 * to joinSubmit(), whose success chains to LoginSubmit(), whose success chains to saveComplete(),
 * so each request starts only from the previous one's callback. The views and the shared
 * HttpDocument are bound in onCreate and read again by every later step.
 */
package com.evlaren.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.evlaren.dto.LoginInfo;
import com.evlaren.http.HttpDocument;
import com.evlaren.util.DialogUtil;
import com.evlaren.util.RegexInputFilter;
import com.evlaren.util.Util;

import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;

public class Join extends BaseActivity{

	RadioButton chkAgree, chkNoAgree;
	EditText editId, editPw,editPw2, editEmail1, editEmail2;
	Button btnJoin;
	HttpDocument httpDocument;
	ImageView imgCom;
	InputMethodManager imm;
	SharedPreferences preference;
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.join);
		editId = (EditText)findViewById(R.id.join_id);
		editPw = (EditText)findViewById(R.id.join_pw);
		editPw2 = (EditText)findViewById(R.id.join_pw_check);
		editEmail1 = (EditText)findViewById(R.id.join_email1);
		editEmail2 = (EditText)findViewById(R.id.join_email2);
		chkAgree = (RadioButton)findViewById(R.id.join_agree);
		chkNoAgree = (RadioButton)findViewById(R.id.join_no_agree);
		btnJoin = (Button)findViewById(R.id.join_submit);
		// Starting on the disagree button means save() rejects the form until the user explicitly
		// picks agree.
		chkNoAgree.setChecked(true);
		preference = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);


		editId.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean arg1) {

			}
		});
		findViewById(R.id.join_agree_btn1).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Util.webView(mCtx, getString(R.string.join_agree_view1));
			}
		});
		findViewById(R.id.join_agree_btn2).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Util.webView(mCtx, getString(R.string.join_agree_view2));
			}
		});
		httpDocument = new HttpDocument(this);


		// Ids may hold only lowercase letters and digits, while passwords may also use uppercase.
		// Characters outside each set are blocked as they are typed, and the length filters cap
		// both fields at 12 characters.
		InputFilter alphaberNumfilter_all = new RegexInputFilter(Join.this,"[A-Za-z0-9]",R.string.ok_all_alphabet_number);
		InputFilter alphaberNumfilter_low = new RegexInputFilter(Join.this,"[a-z0-9]",R.string.ok_alphabet_number);
		InputFilter idFilter [] = new InputFilter[2];
		InputFilter pwFilter[] = new InputFilter[2];
		InputFilter emFilter[] = new InputFilter[2];

		idFilter[0] = alphaberNumfilter_low;
		idFilter[1] = new InputFilter.LengthFilter(12);
		pwFilter[0] = alphaberNumfilter_all;
		pwFilter[1] = new InputFilter.LengthFilter(12);
		emFilter[0] =alphaberNumfilter_all;
		emFilter[1] = new InputFilter.LengthFilter(30);

		editId.setFilters(idFilter);
		editPw.setFilters(pwFilter);
		editPw2.setFilters(pwFilter);

		btnJoin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				save();
			}
		});
	}

	/**
	 * Checks run in this order: id present, id 6 to 12 long, password present, password 4 to 12
	 * long, id pattern, email, agreement, then password match. Each failure shows its own alert
	 * and returns before any network call.
	 */
	private void save() {

		Pattern senderPtn = Pattern.compile(".+@.+\\.[a-z]+");
		// The id must start with a lowercase letter: "7abcdef" passes the length check but fails
		// here, while "abc123" passes.
		Pattern userIdPtn = Pattern.compile("^[a-z]+[a-z0-9]*$");

		String id = editId.getText().toString();
		String pwd = editPw.getText().toString();
		String pwd2 = editPw2.getText().toString();

		if(id.length() == 0){
			DialogUtil.alert(this, getString(R.string.join_id_no_alert)).show(); 
			return;
		}else if(id.length() < 6 || id.length() > 12 ){
			DialogUtil.alert(this, getString(R.string.join_id_length_alert)).show();
			return;
		}

		if(pwd.length() == 0){
			DialogUtil.alert(this, getString(R.string.join_pw_no_alert)).show();
			return;
		}else if(pwd.length() < 4 || pwd.length() > 12){
			DialogUtil.alert(this, getString(R.string.join_pw_alert)).show();
			return;
		}
		Matcher match = userIdPtn.matcher(id);

		if(!match.matches()){
			DialogUtil.alert(this, getString(R.string.join_id_pattern_check)).show(); 
			return;
		}

		Matcher smatch = senderPtn.matcher(editEmail1.getText().toString()+ "@" +editEmail2.getText().toString());
		if(!smatch.matches()){
			DialogUtil.alert(this, getString(R.string.join_email_no_alert)).show(); 
			return;
		}

		if(!chkAgree.isChecked()){
			DialogUtil.alert(this, getString(R.string.join_agreement_alert)).show(); 
			return;
		}
		if(!pwd.equals(pwd2)){
			DialogUtil.alert(this, getString(R.string.join_pw_same_alert)).show(); 
			return;
		}

		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("user_id", editId.getText().toString());

		// Only the id is sent for the availability check. An "Error" reply shows the same alert as
		// a taken id, and any reply other than "true", "false" or "Error" leaves the screen
		// without feedback.
		httpDocument.getDocument(getUrl(R.string.url_id_check),params, null,new HttpDocument.HttpCallBack(){

			@Override
			public void onHttpCallBackListener(Document doc) {
				String ret = doc.select("IdCheck").text();
				if(ret.equals("false") || ret.equals("Error")){ // 중복 또는 에러
					DialogUtil.alert(Join.this, getString(R.string.join_id_duplicate_alert)).show();
				}else if(ret.equals("true")){
					joinSubmit();
				}
			}
		}, true);

	}
	/**
	 * Id and password go through Util.SeedEncrypt, while the email is sent as typed. All values
	 * are read again from the fields, so they are whatever the fields hold when this runs.
	 */
	private void joinSubmit(){	
		Hashtable<String, String> params = new Hashtable<String, String>();

		params.put("user_id", Util.SeedEncrypt(editId.getText().toString()));
		params.put("email", editEmail1.getText().toString()+"@"+editEmail2.getText().toString());
		params.put("password", Util.SeedEncrypt(editPw.getText().toString()));

		httpDocument.getDocument(getUrl(R.string.url_join),params, null,new HttpDocument.HttpCallBack(){

			@Override
			public void onHttpCallBackListener(Document doc) {
				String ret = doc.select("Ret").text();
				Log.d("1", "join ret:"+ret);
				if(ret.equals("true")){
					LoginSubmit();
				}else{
					DialogUtil.alert(Join.this, R.string.join_check_alert).show();
				}
			}
		}, true);
	}
	
	/**
	 * Signs in with the just-created account, using the same parameter names as the login screen
	 * but filling device_push_id from preferences. The password key here is "passwords", not
	 * "password" as in joinSubmit().
	 */
	private void LoginSubmit(){
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("user_id", Util.SeedEncrypt(editId.getText().toString()));
		params.put("passwords", Util.SeedEncrypt(editPw.getText().toString()));
		params.put("phone_gb", "android");
		params.put("pin_id", Util.getUniqueId(mCtx));
		params.put("app_version", getString(R.string.versioncode));
		params.put("device_push_id",preference.getString("device_push_id", ""));
		
		httpDocument.getDocument(getUrl(R.string.url_login),params, null,new HttpDocument.HttpCallBack(){

			public void onHttpCallBackListener(Document doc) {

				if(doc.select("login").text().equals("true")){ // 로그인 성공
					LoginInfo.isLogin = true;
					LoginInfo.id = doc.select("userid").text();
					LoginInfo.seq = doc.select("userno").text();
					// A newly joined account is stored as a non-company user without reading a
					// company flag from the reply.
					LoginInfo.isCompany = false;
					SharedPreferences.Editor editor = preference.edit();
					editor.putString("login_id", LoginInfo.id);
					editor.putString("login_seq", LoginInfo.seq);
					editor.putBoolean("login_isLogin", LoginInfo.isLogin );
					editor.putBoolean("login_isCompany", LoginInfo.isCompany);
					// The id, seq and flags are written so later screens can restore the session;
					// nickname, age and area are not saved here.
					editor.commit();
					
					saveComplete();
				}else{
					LoginInfo.isLogin = false; // 로그인 실패
					// On failure only a toast appears and the screen stays open, although the join
					// request already returned "true".
					Toast.makeText(mCtx, R.string.msg_auto_login_fail, Toast.LENGTH_SHORT).show();

				}
			}
		},false);
	}
	/**
	 * Opens ProfileUp with FLAG_ACTIVITY_CLEAR_TOP and finishes this screen, so Back does not
	 * return to the filled-in form.
	 */
	private void saveComplete(){
		Intent intent = new Intent(mCtx, ProfileUp.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
}
