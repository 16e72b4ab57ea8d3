/*
 * Main menu shown as a two-page swipe view: the pages are MenuTab1Fragment and MenuTab2Fragment,
 * and two dot images mark the selected page. On creation it fetches the bottom notice and the main
 * notice through one HttpDocument, in the same way as MainMenu_back. It also offers an options
 * menu of shortcuts to other screens. onDestroy stops pending requests, empties the image cache
 * folder and removes the stored login keys, and the back key asks for confirmation before the
 * screen finishes.
 */
package com.evlaren.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlaren.dto.LoginInfo;
import com.evlaren.http.HttpDocument;
import com.evlaren.util.DialogUtil;
import com.evlaren.util.Util;

import java.io.File;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.jsoup.nodes.Document;

public class MenuViewPagerFragmentActivity extends FragmentActivity implements  
ViewPager.OnPageChangeListener {
	/**
	 * Holds the two page fragments; it is built in initialisePaging.
	 */
	private MenuPagerAdapter mPagerAdapter; 
	TextView tvNotice;
	Context mCtx;
	Toast dialog;
    HttpDocument httpDocument;
    LinearLayout llNotice;
    ImageView ivDot1, ivDot2; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 
		super.setContentView(R.layout.main_viewpager_layout);
		
		tvNotice = (TextView) findViewById(R.id.tv_notice_content);
		llNotice = (LinearLayout) findViewById(R.id.notice_layout);
		ivDot1 = (ImageView) findViewById(R.id.iv_dot_1);
		ivDot2 = (ImageView) findViewById(R.id.iv_dot_2);
		
		// httpDocument must exist before the notice methods run; paging is set up after both
		// requests are sent.
		httpDocument = new HttpDocument(this);
		getNoticeBottom();
		getNotice();
		this.initialisePaging();
	}
	private void initialisePaging() { 
		List<Fragment> fragments = new Vector<Fragment>();
		// The order added here fixes the positions onPageSelected receives: 0 is MenuTab1Fragment
		// and 1 is MenuTab2Fragment.
		fragments.add(Fragment.instantiate(this, MenuTab1Fragment.class.getName()));
		fragments.add(Fragment.instantiate(this, MenuTab2Fragment.class.getName()));
		this.mPagerAdapter  = new MenuPagerAdapter(super.getSupportFragmentManager(), fragments);
		ViewPager pager = (ViewPager)super.findViewById(R.id.viewpager);
		pager.setAdapter(this.mPagerAdapter);
		// This activity receives the page changes so it can update the dots.
		pager.setOnPageChangeListener(this);
	}
	public void getNoticeBottom() {
		Hashtable<String, String> param = new Hashtable<String, String>();
		param.put("phone_gb","android");
		httpDocument.getDocument(getUrl(R.string.url_notice_bottom), param, null, new HttpDocument.HttpCallBack() {
			@Override
			public void onHttpCallBackListener(final Document document) {
				// "result" must read exactly "true" for the server's "content" to be shown;
				// anything else, including a missing tag, shows notice_bottom_msg instead.
				String result = document.select("result").text();
				if (result.equals("true")) {
					tvNotice.setText(document.select("content").text()); 
					// open the bottom notice link when one is given
					if (!document.select("mobile_bottom_url").text().equals(""))
					llNotice.setOnTouchListener(new android.view.View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							// Touching the notice strip opens the "mobile_bottom_url" from the
							// captured reply; returning false lets the layout keep handling the
							// touch.
							Util.webView(MenuViewPagerFragmentActivity.this, document.select("mobile_bottom_url").text());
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
				String notice_idx = document.select("notice_idx").text();
				String result = document.select("result").text();
				if (result.equals("true")) {
					SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					String ignore_id = sharedPrefs.getString("ignore_id", "");
					// The dialog is skipped only when the server's notice_idx equals the stored
					// "ignore_id"; for example, idx "8" with a stored "7" shows it. The idx is
					// passed on to DialogUtil.alert_notice.
					if (!notice_idx.equals(ignore_id)) {
						DialogUtil.alert_notice(MenuViewPagerFragmentActivity.this, getString(R.string.notice), document.select("content").text(), 
								new DialogInterface.OnClickListener() {
	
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
			// Deletes the entries directly inside "LazyList" on mounted external storage, or else
			// in the internal cache directory; an exception is printed and the rest of the
			// teardown still runs.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
				cacheDir = new File(Environment.getExternalStorageDirectory(), "LazyList");
			else
				cacheDir = getCacheDir();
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
		// commit() writes the removal of the seven login keys before the activity is gone, so the
		// next launch finds no stored login.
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
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		// The back key is not handed to super.onKeyDown, so the activity ends only through
		// finish() in the confirm dialog's listener; other keys keep the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			DialogUtil.confirm(this, R.string.app_finish, new DialogInterface.OnClickListener() {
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

	protected String getUrl(int id) {
		// The path resource is appended as is, so the "host" string must carry any separator the
		// path lacks.
		return getString(R.string.host) + getString(id);
	}
	
	 
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.global_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean result = false;
		// Each item returns true only when it starts a screen, so a failed nickname or login check
		// leaves result false. FLAG_ACTIVITY_CLEAR_TOP brings forward an existing instance of the
		// target in the task and closes the activities above it. g_menu5 sets no flag and instead
		// passes the user's id and seq.
		switch (item.getItemId()) {
		case R.id.g_menu1:
			if (Util.nickCheck(this)) { 
				Intent i1 = new Intent(MenuViewPagerFragmentActivity.this, CodyUp.class);
				i1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i1);
				result = true;
			}
			break;
		case R.id.g_menu2:
			Intent i2 = new Intent(MenuViewPagerFragmentActivity.this, CodyList.class);
			i2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i2);
			result = true;
			break;
		case R.id.g_menu3:
			Intent i3 = new Intent(MenuViewPagerFragmentActivity.this, TopCody.class);
			i3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i3);
			result = true;
			break;
		case R.id.g_menu4:
			if (Util.loginCheck(MenuViewPagerFragmentActivity.this)) {
				Intent i4 = new Intent(MenuViewPagerFragmentActivity.this, MyPick.class);
				i4.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i4);
				result = true;
			}
			break;
		case R.id.g_menu5:
			if (Util.nickCheck(this)) {
				Intent intent = new Intent(MenuViewPagerFragmentActivity.this, PushMsgList.class);
				intent.putExtra("user_id", LoginInfo.id);
				intent.putExtra("user_seq", LoginInfo.seq);
				startActivity(intent);
				result = true;
			}
			
			break;
		case R.id.g_menu6:
			if (Util.loginCheck(MenuViewPagerFragmentActivity.this)) { 
				Intent i5 = new Intent(MenuViewPagerFragmentActivity.this, Setting.class);
				i5.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i5);
				result = true;
			}
			break;
		}
		return result;
	} 
	

	/**
	 * Required by the listener interface; only onPageSelected changes anything.
	 */
	@Override
	public void onPageScrollStateChanged(int arg0) {
		 
		
	}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}
	@Override
	public void onPageSelected(int position) {
		// Position 0 gives dot 1 the dot_b image and dot 2 the dot_s image, position 1 swaps them,
		// and any other position leaves the dots unchanged.
		if (position == 0) {
			ivDot1.setImageResource(R.drawable.dot_b);
			ivDot2.setImageResource(R.drawable.dot_s); 
		} else if(position == 1) {
			ivDot1.setImageResource(R.drawable.dot_s);
			ivDot2.setImageResource(R.drawable.dot_b); 
		}
	}
}
