/*
 * Edits six yes/no push-notification settings for the logged-in user, each shown as a two-button
 * radio group where child 0 means "Y" and child 1 means "N". onCreate requests the current values
 * by user_seq, and the callback stores them in config1 to config6 and checks the matching buttons.
 * Click handlers overwrite the same fields, and the modify button sends all six with user_seq,
 * closing the screen only when the reply's Ret text is "true".
 */
package com.evlaren.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evlaren.dto.LoginInfo;
import com.evlaren.http.HttpDocument;
import com.evlaren.http.HttpDocument.HttpCallBack;
import com.evlaren.util.Nvl;

import java.util.Hashtable;

import org.jsoup.nodes.Document;

public class SettingAlarm extends BaseActivity {
	/**
	 * Groups are listed in the order that pairs them with config1 to config6.
	 */
	RadioGroup rg_reply, rg_comment, rg_follower, rg_mate, rg_talk, rg_chat;
	Button btnModify;
	
	// Y N 값
	String config1, config2, config3, config4, config5, config6;  

	HttpDocument httpDocument;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_alarm);
		// Created before getConfigList, which sends its request through it.
		httpDocument = new HttpDocument(this);
		rg_reply = (RadioGroup) findViewById(R.id.st_alarm_reply);
		rg_comment = (RadioGroup) findViewById(R.id.st_alarm_comment);
		rg_follower = (RadioGroup) findViewById(R.id.st_alarm_follower);
		rg_mate = (RadioGroup) findViewById(R.id.st_alarm_mate);
		rg_talk = (RadioGroup) findViewById(R.id.st_alarm_talk);
		rg_chat = (RadioGroup) findViewById(R.id.st_alarm_chat);
		btnModify = (Button) findViewById(R.id.btn_modify);
		
		getConfigList();
		allRadioEventInit();
		
		btnModify.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				modify();
			}
		});
	}
	
	/**
	 * Click listeners, not checked-change listeners, so the setChecked calls in setToggleRadio
	 * leave the fields alone; a field changes only on a user tap or from the list reply.
	 */
	private void allRadioEventInit() {
		rg_reply.getChildAt(0).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				config1 = "Y";
			}
		});
		
		rg_reply.getChildAt(1).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				config1 = "N";
			}
		});
		

		rg_comment.getChildAt(0).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				config2 = "Y";
			}
		});
		
		rg_comment.getChildAt(1).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				config2 = "N";
			}
		});
		

		rg_follower.getChildAt(0).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				config3 = "Y";
			}
		});
		
		rg_follower.getChildAt(1).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				config3 = "N";
			}
		});
		

		rg_mate.getChildAt(0).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				config4 = "Y";
			}
		});
		
		rg_mate.getChildAt(1).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				config4 = "N";
			}
		});
		

		rg_talk.getChildAt(0).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				config5 = "Y";
			}
		});
		
		rg_talk.getChildAt(1).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				config5 = "N";
			}
		});
		

		rg_chat.getChildAt(0).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				config6 = "Y";
			}
		});
		
		rg_chat.getChildAt(1).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				config6 = "N";
			}
		});
	}
	
	/**
	 * Group i is paired with config i, matching the order of the reply's config_1 to config_6.
	 */
	private void allRadioInit() {
		setToggleRadio(rg_reply, config1);
		setToggleRadio(rg_comment, config2);
		setToggleRadio(rg_follower, config3);
		setToggleRadio(rg_mate, config4);
		setToggleRadio(rg_talk, config5);
		setToggleRadio(rg_chat, config6);
	}
	
	private void getConfigList() {
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("user_seq", LoginInfo.seq);

		httpDocument.getDocument(getUrl(R.string.url_push_config_list), params, null, new HttpCallBack() {
			@Override
			public void onHttpCallBackListener(Document doc) {
				// Only a data text of exactly "true" updates the fields; any other reply leaves
				// them as they were, null until a tap. A missing config_n element gives "", which
				// setToggleRadio turns into a checked "N".
				if(doc.select("data").text().equals("true")) {
					config1 = doc.select("config_1").text();
					config2 = doc.select("config_2").text();
					config3 = doc.select("config_3").text();
					config4 = doc.select("config_4").text();
					config5 = doc.select("config_5").text();
					config6 = doc.select("config_6").text();
					
					allRadioInit();
				}
			}
		}, true);
	}
	
	private void setToggleRadio(RadioGroup gr, String toggle) {
		// A null value leaves the group as it is; any value other than exactly "Y", such as "" or
		// "y", checks the second button.
		if(toggle != null) {
			if(toggle.equals("Y")) {
				((RadioButton)gr.getChildAt(0)).setChecked(true);
			} else {
				((RadioButton)gr.getChildAt(1)).setChecked(true);
			}
		}
	}
	
	/**
	 * Each config is filled either by the list response or by a click; one that is still unknown
	 * (no answer yet, or a failed one, and no click) is sent as "".
	 */
	private void modify() {
		Hashtable<String, String> params = new Hashtable<String, String>();
		// Keys match the ones read in getConfigList, so a value sent here is expected back under
		// the same name.
		params.put("user_seq", LoginInfo.seq);
		params.put("config_1", Nvl.nvl(config1));
		params.put("config_2", Nvl.nvl(config2));
		params.put("config_3", Nvl.nvl(config3));
		params.put("config_4", Nvl.nvl(config4));
		params.put("config_5", Nvl.nvl(config5));
		params.put("config_6", Nvl.nvl(config6));
		
		httpDocument.getDocument(getUrl(R.string.url_push_config), params, null, new HttpCallBack() {
			@Override
			public void onHttpCallBackListener(Document doc) {
				// The comparison is exact and case-sensitive; on any other reply the screen stays
				// open and nothing is shown.
				if(doc.select("Ret").text().equals("true")) {
					finish();
				}
			}
		}, true);
	}
}
