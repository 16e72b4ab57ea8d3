/*
 * Shows one cody post chosen by the cody_idx and user_idx extras of the launching intent. getData
 * fetches it on every onResume, so the screen refreshes after returning from editing or comments.
 * init wires the buttons once and creates the HttpDocument and ImageLoader that later calls share.
 * The fetched document fills images, title, profile, area and counts, and the click handlers set
 * up in the callback keep reading from it. Scrap and recommend send the logged-in LoginInfo.seq
 * with this cody_idx; the owner, matched by user_idx, also gets the edit button and a push count.
 */
package com.evlaren.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.evlaren.customview.SlideImageView;
import com.evlaren.dto.LoginInfo;
import com.evlaren.http.HttpDocument;
import com.evlaren.image.ImageLoader;
import com.evlaren.util.Util;

import java.util.ArrayList;
import java.util.Hashtable;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class CodyView extends BaseActivity {

	HttpDocument httpDocument;

	String cody_idx;
	String user_idx;
	LayoutInflater inflater;
	InputMethodManager imm;
	Display display;
	SlideImageView sv;
	ImageView iv;
	LinearLayout ivContainer;
	TextView titleTxt;
	TextView areaTxt;
	TextView priceTxt;
	TextView buyAreaTxt;
	TextView pickTxt;
	TextView viewCntTxt;
	TextView tipTxt;
	ImageView profile_thum;
	Button profileBtn;
	TextView nickNameTxt;
	TextView ageTxt;
	TextView codyTypeTxt;
	Button coolTv;
	Button scrapBtn;
	Button coolIv;
	Button btnGoEdit;
	TextView push_cnt;
	ImageLoader imageLoader;
	LinearLayout llCoolbox;

	/**
	 * Both lists are rebuilt on every getData with the same full URLs: the first goes to sv.init,
	 * the second to ViewGallery.
	 */
	ArrayList<String> imgUrlList = new ArrayList<String>();
	ArrayList<String> imgFullUrlList = new ArrayList<String>();
	ArrayList<Element> mentoList = null;
	ArrayList<Element> guideList = null;

	GestureDetector gestureDetector;

	boolean link = false;

	int[] rea = { R.drawable.profile_image };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		WindowManager winMgr = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		display = winMgr.getDefaultDisplay();

		// cody_idx and user_idx are read from the extras; a missing link extra reads as false.
		Bundle extras = getIntent().getExtras();
		cody_idx = extras.getString("cody_idx");
		user_idx = extras.getString("user_idx");
		link = extras.getBoolean("link");

		setContentView(R.layout.cody_view);
		init();
	}

	private void init() {
		// find view
		scrapBtn = (Button) findViewById(R.id.cv_mypick_btn);
		btnGoEdit = (Button) findViewById(R.id.go_edit);
		coolIv = (Button) findViewById(R.id.cv_cool_iv);
		profile_thum = (ImageView) findViewById(R.id.cv_profile_thum);

		nickNameTxt = (TextView) findViewById(R.id.cv_nickname);
		areaTxt = (TextView) findViewById(R.id.cv_active_area);
		coolTv = (Button) findViewById(R.id.cv_cool_tv);
		sv = (SlideImageView) findViewById(R.id.cv_img1);
		titleTxt = (TextView) findViewById(R.id.cv_title);

		llCoolbox = (LinearLayout) findViewById(R.id.coolboxes);
		// apply listeners
		scrapBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Scrapping and recommending both require Util.nickCheck to pass first.
				if (Util.nickCheck(mCtx)) {
					scrap();
				}
			}
		});
		// Opens CodyUp in MODE_MODIFY for this cody. The button only shows for the owner, as set in
		// getData.
		btnGoEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CodyView.this, CodyUp.class);
				intent.putExtra("mode", CodyUp.MODE_MODIFY);
				intent.putExtra("cody_idx", cody_idx);
				startActivity(intent);
			}
		});
		coolIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Util.nickCheck(mCtx)) {
					recommand();
				}
			}
		});
		coolTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mCtx, FriendsCool.class);
				intent.putExtra("cody_idx", cody_idx);
				// CLEAR_TOP replaces an existing FriendsCool on the stack instead of adding another.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mCtx.startActivity(intent);
			}
		});
		titleTxt.setSelected(true);

		// Created here in onCreate, before onResume makes the first getData call that uses them.
		httpDocument = new HttpDocument(mCtx);
		imageLoader = new ImageLoader(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on first show and on every return, so counts and the edit button reflect changes
		// made on other screens.
		getData();
	}

	/**
	 * Sends LoginInfo.seq as user_idx, not the post owner's id, and toasts whatever detailmsg
	 * comes back whatever the result.
	 */
	private void scrap() {
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("user_idx", LoginInfo.seq);
		params.put("scrap_cody_idx", cody_idx);

		httpDocument.getDocument(getUrl(R.string.url_scrap_insert), params,
				null, new HttpDocument.HttpCallBack() {
					@Override
					public void onHttpCallBackListener(Document document) {
						Toast.makeText(mCtx,
								document.select("detailmsg").text(),
								Toast.LENGTH_LONG).show();
					}
				}, true);
	}

	/**
	 * Loads the post for cody_idx/user_idx and fills the screen in the callback. Any exception
	 * while filling shows view_error and finishes the activity.
	 */
	private void getData() {
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("cody_idx", cody_idx);
		params.put("user_idx", user_idx);

		httpDocument.getDocument(getUrl(R.string.url_codyview), params, null,
				new HttpDocument.HttpCallBack() {
					@Override
					public void onHttpCallBackListener(final Document document) {
						try {
							llCoolbox.setVisibility(View.VISIBLE);
							titleTxt.setText(document.select("product_name")
									.text());
							// Cleared first because onResume calls this repeatedly; without it the
							// images would pile up.
							imgUrlList.clear();
							imgFullUrlList.clear();
							String url;
							// Slots 1 to 4 are checked; a slot counts only when its _file field is
							// non-empty, and then its _full URL is used. E.g. images in slots 1
							// and 3 give two entries, at positions 0 and 1.
							for (int i = 1; i <= 4; i++) {
								if (!document.select("cody_image" + i + "_file")
										.text().equals("")) {
									url = document.select(
											"cody_image" + i + "_full").text();
									imgUrlList.add(url);
									imgFullUrlList.add(document.select(
											"cody_image" + i + "_full").text());
								}
							}
							sv.init(CodyView.this, imageLoader, 300, 300,
									imgUrlList);

							String ImgSrc = document.select("userthum").text();
							// When tapped, the profile handler reads user_id, user_idx and
							// nick_name from this response's document.
							View.OnClickListener imageClick = new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Util.moveProfile(mCtx, document.select(
											"user_id").text(),
											document.select("user_idx").text(),
											document.select("nick_name")
													.text());
								}
							};

							AQuery aq = new AQuery(CodyView.this);
							ImageOptions options = new ImageOptions();
							// Rounds the profile thumbnail's corners by 15 through AQuery's
							// ImageOptions.
							options.round = 15;
							aq.id(profile_thum).image(ImgSrc, options)
									.clicked(imageClick);

							// Tapping an image opens ViewGallery with all full URLs and the tapped
							// index; the index lines up with imgFullUrlList because both lists
							// were filled together.
							sv.setOnImageClickListner(new SlideImageView.OnImageClickListner() {
								@Override
								public void imageClickListner(int position) {
									Intent intent = new Intent(mCtx,
											ViewGallery.class);
									intent.putExtra(
											"images",
											imgFullUrlList
													.toArray(new String[0]))
											.putExtra("position", position);
									startActivity(intent);
								}
							});
							nickNameTxt
									.setText(document.select("nick_name")
											.text());
							String tip = document.select("concept").text();
							// Area name and concept share one view on two lines.
							areaTxt.setText(document.select("area_name").text()
									+ "\n" + tip);
							coolTv.setText(document.select("recommand_cnt")
									.text());
							TextView cmtTv = (TextView) findViewById(R.id.cv_comment_tv);
							// The owner also sees the push count: with talk_cnt 2 and push_cnt 5
							// the text is "<mento>(2) / <push_cnt>(5)"; other users get only
							// "<mento>(2)".
							if (user_idx.equals(LoginInfo.seq)) {
								cmtTv.setText(String.format("%s(%s) / %s(%s)",
										getString(R.string.mento), document
												.select("talk_cnt").text(),
										getString(R.string.push_cnt), document
												.select("push_cnt").text()));
							} else {
								cmtTv.setText(String.format("%s(%s)",
										getString(R.string.mento), document
												.select("talk_cnt").text()));
							}

							cmtTv.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									if (Util.nickCheck(mCtx)) {
										Intent intent = new Intent(mCtx,
												Comment.class);
										intent.putExtra("cody_idx", cody_idx);
										intent.putExtra("user_idx", user_idx);
										// talk_cnt and guide_cnt from this load are passed to
										// Comment as extras.
										intent.putExtra("talk_cnt", document
												.select("talk_cnt").text());
										intent.putExtra("guide_cnt", document
												.select("guide_cnt").text());
										startActivity(intent);
									}
								}
							});

							// Edit is offered only when the post's user_idx equals the logged-in
							// LoginInfo.seq.
							if (user_idx.equals(LoginInfo.seq)) {
								btnGoEdit.setVisibility(View.VISIBLE);
							} else {
								btnGoEdit.setVisibility(View.GONE);
							}
						} catch (Exception e) {
							Toast.makeText(mCtx, R.string.view_error,
									Toast.LENGTH_LONG).show();
							finish();
						}
					}
				}, true);
	}

	/**
	 * Posts a recommendation and always toasts detailmsg; only a "true" result replaces coolTv's
	 * count with ret_cnt. The trailing argument is false here, where scrap passes true.
	 */
	private void recommand() {
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("cody_idx", cody_idx);
		params.put("user_idx", LoginInfo.seq);

		httpDocument.getDocument(getUrl(R.string.url_recom), params, null,
				new HttpDocument.HttpCallBack() {
					@Override
					public void onHttpCallBackListener(Document document) {
						String msg = document.select("detailmsg").text();
						Toast.makeText(mCtx, msg, Toast.LENGTH_LONG).show();
						if (document.select("result").text().equals("true")) {
							coolTv.setText(document.select("ret_cnt").text());
						}
					}
				}, false);
	}

	@Override
	protected void onDestroy() {
		// Releases the image cache and stops the loader and HTTP threads before the activity goes.
		imageLoader.clearCache();
		imageLoader.stopThread();
		httpDocument.threadStop();
		super.onDestroy();
	}

}
