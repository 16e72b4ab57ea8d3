/*
 * Runs the profile edit screen: it fills an area spinner and the user's current profile from two
 * server requests, lets the user pick a photo through ProfileUpSub1, and sends the edited profile
 * with an image file. State is shared across callbacks and threads: profileFilePath is set by the
 * background copy thread, by onActivityResult and by restoreInstanceState, and modify uploads it
 * in preference to the cached download of profileFileUrl. firstNick holds the nickname loaded from
 * the server and decides whether a nickname availability check runs before saving. A successful
 * save updates LoginInfo and the default preferences, then moves to the menu screen.
 */
package com.evlaren.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.evlaren.dto.LoginInfo;
import com.evlaren.http.HttpDocument;
import com.evlaren.image.BitmapHelper;
import com.evlaren.image.ImageLoader;
import com.evlaren.image.Utils;
import com.evlaren.util.DialogUtil;
import com.evlaren.util.HashSpinner;
import com.evlaren.util.RegexInputFilter;
import com.evlaren.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.LinkedHashMap;

import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class ProfileUp extends BaseActivity {

	static final int GET_ALBUM_CODE = 1;
	static final int GET_CAMERA_CODE = 2;
	static final int GET_CROP = 3;
	/**
	 * Request code for ProfileUpSub1; onActivityResult handles results only when this code comes
	 * back.
	 */
	static final int IMG_SUB = 4;
	ImageView imgAddPhoto;
	TextView textNickName;
	TextView textGender;
	RadioButton rdoMan;
	RadioButton rdoWomen;
	HashSpinner spnArea;
	EditText editSelfIntroduction;
	EditText editNickname;
	EditText editAge;
	ImageLoader imageLoader;
	HttpDocument httpDocument;
	Button btnModify;
	/**
	 * Local image file to upload; volatile because the copy thread writes it while the UI thread
	 * reads and writes it.
	 */
	volatile String profileFilePath;
	/**
	 * Server URL of the current profile image; an empty string means the user has none, and
	 * checkValidation turns null into "".
	 */
	String profileFileUrl;
	/**
	 * Nickname as last loaded or saved; when the edited nickname still equals it, the save skips
	 * the availability check.
	 */
	String firstNick;
	final int LIMIT_SIZE = 440;
	SharedPreferences preference;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_up);
		imgAddPhoto = (ImageView)findViewById(R.id.img_add_photo);
		editSelfIntroduction = (EditText)findViewById(R.id.edit_self_introduction);
		editNickname = (EditText)findViewById(R.id.edit_nickname);
		rdoMan = (RadioButton)findViewById(R.id.rdo_man);
		rdoWomen = (RadioButton)findViewById(R.id.rdo_women);
		editAge = (EditText)findViewById(R.id.edit_age);
		spnArea = (HashSpinner)findViewById(R.id.spn_area);
		btnModify = (Button)findViewById(R.id.btn_modify);
		textGender = (TextView)findViewById(R.id.txt_gender);
		preference = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		// Each typed character must be an ASCII letter, a digit or a Hangul jamo or syllable, and
		// the nickname is capped at 10 characters.
		editNickname.setFilters( new InputFilter[]
				{ 
					new RegexInputFilter(this, "[A-Za-z0-9ㄱ-ㅎㅏ-ㅣ가-힣]",R.string.ok_alphabet__hangul_number),
					new InputFilter.LengthFilter(10)
				});
		
		// Women is the default until the server's gender or a restored gender replaces it.
		rdoWomen.setChecked(true);
		imageLoader = new ImageLoader(this);
		httpDocument = new HttpDocument(this);
		
		// Builds an insertion-ordered map from Area_idx to Area_name, so the spinner lists areas
		// in server order and its keys are what modify sends as area_id; a repeated index keeps
		// its first position but takes the later name.
		httpDocument.getDocument(getUrl(R.string.url_area_list), null, null, new HttpDocument.HttpCallBack() {
			
			@Override
			public void onHttpCallBackListener(Document doc) {
				Elements el = doc.select("AreaData");
				int nListSize = el.size();
				LinkedHashMap<String,String> hash = new LinkedHashMap<String, String>();
				for (int i = 0; i<nListSize; i++) 
					hash.put(el.get(i).select("Area_idx").text(), el.get(i).select("Area_name").text());
				
				spnArea.setHashtable(ProfileUp.this, hash);
			}
		}, true);
		
		restoreInstanceState(savedInstanceState);
		
		
		// An empty viewer_idx is sent with the user's own seq and id.
		Hashtable<String, String> param = new Hashtable<String, String>();
		param.put("user_seq", LoginInfo.seq);
		param.put("user_id", LoginInfo.id);
		param.put("viewer_idx", "");
		
		httpDocument.getDocument(getUrl(R.string.url_user_info), param, null, new HttpDocument.HttpCallBack() {
			
			@Override
			public void onHttpCallBackListener(Document doc) {
				// Fields are filled only when the server answers data "true"; otherwise the form
				// keeps its defaults or restored values.
				if(doc.select("data").text().equals("true")){
					firstNick =	doc.select("nick_name").text();
					editAge.setText(doc.select("age").text());
					spnArea.setSelectedValue(doc.select("area_name").text());
					editSelfIntroduction.setText(doc.select("self_introduce").text());
					profileFileUrl = doc.select("user_image_full").text();
					setGenderCheck(doc.select("gender").text());
					
					if(!profileFileUrl.equals("")) {
						imgAddPhoto.setTag(profileFileUrl);
						imageLoader.DisplayImage(profileFileUrl, ProfileUp.this, imgAddPhoto, ImageView.ScaleType.FIT_XY);
						
						// keep a local copy of the current profile image for re-upload; the network
						// is read off the UI thread, and a photo picked meanwhile (or restored) wins
						new Thread(new Runnable() {
							public void run() {
								try {
									InputStream is = new URL(profileFileUrl).openStream();
									// The copy is named by the current time in milliseconds, so each load
									// writes a new file such as "<millis>.jpg" in EvlaRen.
									File file = new File(Environment.getExternalStorageDirectory() + "/EvlaRen", System.currentTimeMillis() + ".jpg");
									file.createNewFile();
									OutputStream op = new FileOutputStream(file);
									Utils.CopyStream(is, op);
									is.close();
									op.close();
									if (profileFilePath == null)
										profileFilePath = file.getPath();
									
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).start();
						
					
					}
					// With no nickname yet, the field is shown for entry; with one, it is filled
					// and hidden, so it matches firstNick and the save goes straight to modify.
					if(doc.select("nick_name").text() == null || doc.select("nick_name").text().equals("")){
						editNickname.setVisibility(View.VISIBLE);
					}else {
						editNickname.setText(doc.select("nick_name").text());
						editNickname.setVisibility(View.GONE);
					}
				}
				
			}
		}, true);
		
		
		imgAddPhoto.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent profileSubIntent = new Intent(mCtx, ProfileUpSub1.class);
				startActivityForResult(profileSubIntent, IMG_SUB);
			}
		});
		
		btnModify.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null firstNick or a changed nickname goes through firstSave, which checks
				// availability before calling modify.
				if(checkValidation()){
					if(firstNick != null && firstNick.equals(editNickname.getText().toString())) {
						modify();
					}else{ 
						firstSave();
					}
				}
			}	
		});
	}
	
	/**
	 * Checks the image, self introduction, nickname and age in that order, shows the alert for the
	 * first missing one only, and returns true only when all four are present.
	 */
	private boolean checkValidation(){
		boolean validation = false;
		if(profileFileUrl == null) profileFileUrl = "";
		if(profileFilePath == null && profileFileUrl.equals(""))
			DialogUtil.alert(this, R.string.need_profile_image).show();
		else if(!(editSelfIntroduction.getText().length() >0))
			DialogUtil.alert(this, R.string.self_introduction_alert).show();
		else if(!(editNickname.getText().length() >0))
			DialogUtil.alert(this, R.string.nickname_no_alert).show();
		else if(!(editAge.getText().length() >0))
			DialogUtil.alert(this, R.string.age_alert).show();
		else validation = true; 
		return validation;
	}

	/**
	 * Asks the server whether the nickname is free; only a NickCheck of "true" continues to
	 * modify, and any other answer shows an alert and leaves the form as it is.
	 */
	private void firstSave(){
		Hashtable<String, String> param = new Hashtable<String, String>();
		param.put("nickname", editNickname.getText().toString());
		
		httpDocument.getDocument(getUrl(R.string.url_nick_check), param, null, new HttpDocument.HttpCallBack() {
			@Override
			public void onHttpCallBackListener(Document doc) {
				if(doc.select("NickCheck").text().equals("true")){
					modify();
				}
				else DialogUtil.alert(ProfileUp.this, R.string.need_other_nick).show();
			}
		}, true);
		
	}
	
	/**
	 * Sends the whole form as one request; seq and id pass through Util.SeedEncrypt, birthday is
	 * always empty and the device is identified by Util.getUniqueId.
	 */
	private void modify(){
		Hashtable<String, String> param = new Hashtable<String, String>();
		param.put("user_seq", Util.SeedEncrypt(LoginInfo.seq));
		param.put("user_id", Util.SeedEncrypt(LoginInfo.id));
		param.put("self_intro", editSelfIntroduction.getText().toString());
		param.put("gender", getGenderString());
		param.put("age", editAge.getText().toString());
		param.put("birthday", "");
		param.put("area_id", spnArea.getSelectedKey());
		param.put("nick_name", editNickname.getText().toString());
		param.put("phone_gb", "android");
		param.put("phone_id", Util.getUniqueId(mCtx));
    	
		Hashtable<String, File> files = new Hashtable<String, File>();
		
		// The upload picks a local file first, otherwise the loader's cache file named by the
		// URL's hashCode, e.g. a URL hashing to -123 maps to "-123.jpg" in cacheDir; with neither,
		// no user_img part is sent.
		if(profileFilePath != null) {
			files.put("user_img", new File(profileFilePath));
		} else if(!profileFileUrl.equals("") && profileFileUrl != null){
				files.put("user_img", new File(imageLoader.cacheDir, profileFileUrl.hashCode() + ".jpg"));
				
		}
		
		httpDocument.getDocument(getUrl(R.string.url_user_info_save), param, files, new HttpDocument.HttpCallBack() {
			@Override
			public void onHttpCallBackListener(Document doc) {
				// On "true" the saved values go to both LoginInfo and preferences, and commit
				// writes them before the menu opens; any other answer shows the server's
				// DetailMsg1 and closes this screen.
				if(doc.select("ret").text().equals("true")) {
					Toast.makeText(ProfileUp.this, R.string.complete_profile_up, Toast.LENGTH_SHORT).show();
					firstNick = editNickname.getText().toString();
					LoginInfo.nick = editNickname.getText().toString();
					LoginInfo.age = editAge.getText().toString();
					LoginInfo.area = spnArea.getSelectedKey();
					LoginInfo.device_push_id = doc.select("device_push_id").text();
					
					SharedPreferences.Editor edit = preference.edit();
					edit.putString("login_nick", LoginInfo.nick);
					edit.putString("login_age", LoginInfo.age);
					edit.putString("login_area", LoginInfo.area);
					edit.putString("login_device_push_id", LoginInfo.device_push_id);
					edit.commit();
					
					
					
					Intent intent = new Intent(mCtx, MenuViewPagerFragmentActivity.class);
					// If the menu activity is already in the task, the activities above it,
					// including this one, are removed.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					
				}else{
					Toast.makeText(ProfileUp.this, doc.select("DetailMsg1").text(), Toast.LENGTH_SHORT).show();
					finish();
				}
				
			}
		}, true);
		
	}
	
	/**
	 * Only the man button gives "m"; every other state gives "f".
	 */
	private String getGenderString(){
		return rdoMan.isChecked() ? "m" : "f";
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		Log.i("1", "onActivityResult");
		
		// Cancelled or failed results are ignored, leaving the current photo and path unchanged.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case IMG_SUB:
				Bundle extras = imageReturnedIntent.getExtras();
				
				if(extras != null) {
					// ProfileUpSub1 returns the chosen image as a Bitmap under "data"; it is saved
					// to EvlaRen so modify can upload it as a file.
					Bitmap photo = (Bitmap) extras.getParcelable("data");
					
					try {
						// If saving throws, neither profileFilePath nor the shown image changes.
						profileFilePath = BitmapHelper.mediaSave(getApplicationContext(), photo, "/EvlaRen").getPath();
						imgAddPhoto.setImageBitmap(photo);
						
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}
	}
	
	/**
	 * Any value other than "m", including an empty string, selects women.
	 */
	private void setGenderCheck(String gender){
		if(gender.equals("m")){
			rdoMan.setChecked(true);
			rdoWomen.setChecked(false);
		}else {
			rdoMan.setChecked(false);
			rdoWomen.setChecked(true);
		}
	}
	
    /**
     * Does nothing on a first start, when the bundle is null; each field is restored only if a
     * value was saved for it, and a restored photo path overrides the later background copy.
     */
    protected void restoreInstanceState(Bundle savedInstanceState) {
    	Log.i("1", "onRestoreInstanceState");
		if(savedInstanceState != null){
			profileFilePath = savedInstanceState.getString("profileFilePath");
			if(profileFilePath != null)
				imgAddPhoto.setImageBitmap(BitmapFactory.decodeFile(profileFilePath));
			if(savedInstanceState.getString("gender") != null)
				setGenderCheck(savedInstanceState.getString("gender"));
			if(savedInstanceState.getString("editNickname") != null)
				editNickname.setText(savedInstanceState.getString("editNickname"));
			if(savedInstanceState.getString("editAge") != null)
				editAge.setText(savedInstanceState.getString("editAge"));
			if(savedInstanceState.getString("editSelfIntroduction") != null)
				editSelfIntroduction.setText(savedInstanceState.getString("editSelfIntroduction"));
			// The area is restored only if the spinner already holds entries, since an empty
			// spinner has nothing to select.
			if(savedInstanceState.getString("spnArea") != null && spnArea.getCount()>0)
				spnArea.setSelectedValue(savedInstanceState.getString("spnArea"));
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.i("1", "onSaveInstanceState");
		outState.putString("profileFilePath", profileFilePath);
		outState.putString("gender", getGenderString());
		outState.putString("editNickname", editNickname.getText().toString());
		outState.putString("editAge", editAge.getText().toString());
		outState.putString("editSelfIntroduction", editSelfIntroduction.getText().toString());
		outState.putString("spnArea", spnArea.getSelectedValue());
	}
	
	@Override
	protected void onDestroy() {
		Log.i("1", "onDestroy");
		super.onDestroy();
		
		// Every file in the EvlaRen folder and the cache directory is deleted when the screen is
		// closed, so saved profile image copies last only as long as this screen. A screen that is
		// only recreated (e.g. on rotation) keeps them for the path it restores.
		File[] list = new File(Environment.getExternalStorageDirectory() + "/EvlaRen").listFiles();
		if (list != null && isFinishing()) for (File f : list) f.delete();
		
		File[] tmp_files = mCtx.getCacheDir().listFiles();
		if (tmp_files != null && isFinishing()) for (File f : tmp_files) f.delete();
		
		// Stops the loader and HTTP threads so no callback or download keeps running against this
		// destroyed screen.
		imgAddPhoto.destroyDrawingCache();
		imageLoader.clearCache();
		imageLoader.stopThread();
		httpDocument.threadStop();
		
		
	}
	
}
