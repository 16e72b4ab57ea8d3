/*
 * Shows one user's profile: a header with picture, gender, age, area and self-introduction, above
 * a paged list of that user's cody entries. onCreate reads the user_id, user_seq and nick_name
 * extras, builds the list header and loads page one. onResume refetches the profile fields, and
 * getData fetches ten rows per page. The numbered buttons, the next and previous group buttons and
 * the delete path all share page, pageGroupNow and allCnt, and each changes page and then calls
 * getData. Tapping a row opens it, and a long press on one's own row offers deletion.
 */
package com.evlaren.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.callback.ImageOptions;
import com.androidquery.util.AQUtility;
import com.evlaren.dto.LoginInfo;
import com.evlaren.http.HttpDocument;
import com.evlaren.util.AQueryUtil;
import com.evlaren.util.DialogUtil;
import com.evlaren.util.Util;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ProfileDetail extends BaseActivity {

	Button btnAddFreind;
	Button btnModify;
	Button btnUserComment;

	AQuery listAQ;

	LayoutInflater inflater;
	View listViewHeader;

	TextView txt_nicknames;
	ImageView imgMe;
	TextView txtGender;
	TextView txtAge;
	TextView txtArea;
	TextView txtSelfIntroduction;

	ListView listView;
	ArrayAdapter<Element> apAdapter;
	/**
	 * Holds only the rows of the current page; each successful getData response clears and refills
	 * it, and the adapter receives a copy.
	 */
	ArrayList<Element> dataList = new ArrayList<Element>();
	HttpDocument httpDocument;

	InputMethodManager imm;

	String user_id;
	String user_seq;
	String tmpNickName;

	TextView resultTv;

	EditText srhEt;
	String srhTxt;
	String defaultSrhTxt;

	/**
	 * page is 1-based and each page fetches perPage rows, so page 3 covers rows 21 to 30.
	 */
	int page = 1;
	int perPage = 10;
	// 검색 타입
	final String TYPE_SEARCH = "search";
	final String TYPE_MORE = "more";

	String type = TYPE_SEARCH;

	// 페이징관련
	Button go1btn;
	Button go2btn;
	Button go3btn;
	Button go4btn;
	Button go5btn;

	/**
	 * Pages are offered in groups of five buttons; the arithmetic below treats pageGroupNow as a
	 * zero-based group index, so group 1 spans pages 6 to 10.
	 */
	int pageGroupPer = 5;
	int pageGroupNow = 0;
	int pageMod = 0;

	/**
	 * Total row count from the server's all_cnt tag, or 0 when the tag is absent; every paging
	 * button checks it before moving.
	 */
	int allCnt = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 노티피케이션 취소용임
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Opening this screen dismisses the notification posted under PushBCReceiver.NOTI_SEQ.
		notificationManager.cancel(PushBCReceiver.NOTI_SEQ);

		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		setContentView(R.layout.profile_detail);

		btnModify = (Button) findViewById(R.id.btn_modify);
		listView = (ListView) findViewById(R.id.pd_list_view);

		listView.setOnItemLongClickListener(itemLongClick);
		// The extras must be read before addHeader runs, because it compares user_seq with
		// LoginInfo.seq; a missing user_seq extra makes that equals call throw.
		user_id = getIntent().getStringExtra("user_id");
		user_seq = getIntent().getStringExtra("user_seq");
		tmpNickName = getIntent().getStringExtra("nick_name");
		httpDocument = new HttpDocument(this);

		btnModify.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ProfileDetail.this, ProfileUp.class);
				intent.putExtra("user_id", user_id);
				intent.putExtra("user_seq", user_seq);
				// ProfileUp receives the same ids; when it closes, onResume reloads the profile
				// fields so edits show here.
				startActivity(intent);
			}
		});

		listAQ = new AQuery(this);

		// addHeader must run before getData, since getData hands the five page buttons that
		// addHeader looks up to Util.mPageSet.
		addHeader();

		getData(true);
		// 다음 페이지 그룹
		this.findViewById(R.id.go_next).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Moves to the first page of the next group of five, but only if rows exist past
				// the current group. Example: with pageGroupNow 0 and
				// allCnt 51, 51 > 50, so page becomes 6. With allCnt 50 nothing happens.
				if (allCnt > (((pageGroupNow * pageGroupPer) + pageGroupPer) * perPage)) {
					page = (pageGroupNow * pageGroupPer) + pageGroupPer + 1;
					getData(true);
					Toast.makeText(ProfileDetail.this, Integer.toString(page) + " 페이지", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// 이전 페이지 그룹
		this.findViewById(R.id.go_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (allCnt > 0) {
					// Only from group 1 onward: with pageGroupNow 2 the check is 5 >= 0 and page
					// becomes 6, the first page of the previous group; in group 0 nothing happens.
					if ((pageGroupNow * pageGroupPer) - pageGroupPer >= 0) {
						page = (pageGroupNow * pageGroupPer) - pageGroupPer + 1;
						getData(true);
						Toast.makeText(ProfileDetail.this, Integer.toString(page) + " 페이지", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

	}

	// 코디삭제
	private void codyDel(String userSeq, String codyIdx) {

		Hashtable<String, String> param = new Hashtable<String, String>();
		// Both ids pass through Util.SeedEncrypt here, unlike the other requests in this screen,
		// which send ids as given.
		param.put("user_seq", Util.SeedEncrypt(userSeq));
		param.put("cody_idx", Util.SeedEncrypt(codyIdx));

		httpDocument.getDocument(getUrl(R.string.url_codydel), param, null, new HttpDocument.HttpCallBack() {

			@Override
			public void onHttpCallBackListener(Document document) {
				if (document.select("result").text().equals("true")) {
					Toast.makeText(mCtx, R.string.del_complete, Toast.LENGTH_SHORT).show();
					// After a deletion the list restarts at page 1, and false is the isDialog flag
					// that getData forwards to getDocument.
					page = 1;
					getData(false);
				} else {
					Toast.makeText(mCtx, document.select("detailmsg").text(), Toast.LENGTH_SHORT).show();
				}
			}
		}, true);
	}

	private void addHeader() {

		txt_nicknames = (TextView) findViewById(R.id.txt_nicknames);
		// The header is inflated without a parent and carries the profile fields and the friend
		// and comment buttons, which onResume and the listeners below fill in; txt_nicknames lives
		// in the activity layout instead.
		listViewHeader = inflater.inflate(R.layout.profile_header, null);

		imgMe = (ImageView) listViewHeader.findViewById(R.id.img_me2);
		txtGender = (TextView) listViewHeader.findViewById(R.id.txt_gender);
		txtAge = (TextView) listViewHeader.findViewById(R.id.txt_age);
		txtArea = (TextView) listViewHeader.findViewById(R.id.txt_area);
		txtSelfIntroduction = (TextView) listViewHeader.findViewById(R.id.txt_self_introduction);

		txtSelfIntroduction.setSelected(true);

		btnAddFreind = (Button) listViewHeader.findViewById(R.id.btn_add_friend);
		btnUserComment = (Button) listViewHeader.findViewById(R.id.btn_user_comment);

		btnAddFreind.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (Util.nickCheck(mCtx)) {
					DialogUtil.confirm(ProfileDetail.this, getString(R.string.are_you_add_friend), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Hashtable<String, String> params = new Hashtable<String, String>();

							// The request pairs the logged-in user's seq with the profiled user's
							// seq; the result tag picks the toast, and on failure the server's
							// detailmsg is shown.
							params.put("user_idx", LoginInfo.seq);
							params.put("scrap_user_idx", user_seq);

							httpDocument.getDocument(getUrl(R.string.url_scrap_user), params, null, new HttpDocument.HttpCallBack() {

								@Override
								public void onHttpCallBackListener(Document document) {
									if (document.select("result").text().equals("true")) {
										Toast.makeText(ProfileDetail.this, R.string.complete_add_friend, Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(ProfileDetail.this, document.select("detailmsg").text(), Toast.LENGTH_SHORT).show();
									}
								}
							}, true);

						}
					}).show();
				}
			}
		});
		btnUserComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Util.nickCheck must pass before the comment screen opens; it receives the
				// profiled user's seq as user_idx.
				if (Util.nickCheck(mCtx)) {
					Intent intent = new Intent(mCtx, UserComment.class);
					intent.putExtra("user_idx", user_seq);
					startActivity(intent);
				}

			}
		});

		// The header is added before any adapter is set, as older platform versions require;
		// setAdapter(null) leaves the list empty until getData's first response arrives.
		listView.addHeaderView(listViewHeader);
		listViewHeader.setOnClickListener(null);
		listView.setAdapter(null);

		// With the header present, list positions count it as row 0, so the listeners read items
		// through parent.getAdapter() rather than apAdapter to keep positions aligned.
		listView.setOnItemClickListener(itemClick);

		go1btn = (Button) findViewById(R.id.go_1);
		go2btn = (Button) findViewById(R.id.go_2);
		go3btn = (Button) findViewById(R.id.go_3);
		go4btn = (Button) findViewById(R.id.go_4);
		go5btn = (Button) findViewById(R.id.go_5);

		// 버튼 나누기
		if (!user_seq.equals(LoginInfo.seq)) {
			btnModify.setVisibility(View.GONE);
			btnAddFreind.setVisibility(View.VISIBLE);
		} else {
			btnModify.setVisibility(View.VISIBLE);
			btnAddFreind.setVisibility(View.GONE);
		}
	}

	/**
	 * Each numbered button picks page n of the current group, but only when that page would hold
	 * at least one row. Example: pageGroupNow 1 and go_3 need allCnt > (5 + 2) * 10 = 70 and give
	 * page 8; with allCnt 70 the tap does nothing.
	 */
	public void mOnClick(View v) {
		if (allCnt > 0) {
			switch (v.getId()) {
			// 첫번째 페이지
			case R.id.go_1:
				if (allCnt > ((pageGroupPer * pageGroupNow + 0) * perPage)) {
					page = (pageGroupPer * pageGroupNow) + 1;
					getData(true);
					Toast.makeText(ProfileDetail.this, Integer.toString(page) + " 페이지", Toast.LENGTH_SHORT).show();
				}
				break;
			// 두번째 페이지
			case R.id.go_2:
				if (allCnt > ((pageGroupPer * pageGroupNow + 1) * perPage)) {
					page = (pageGroupPer * pageGroupNow) + 2;
					getData(true);
					Toast.makeText(ProfileDetail.this, Integer.toString(page) + " 페이지", Toast.LENGTH_SHORT).show();
				}
				break;
			// 세번째 페이지
			case R.id.go_3:
				if (allCnt > ((pageGroupPer * pageGroupNow + 2) * perPage)) {
					page = (pageGroupPer * pageGroupNow) + 3;
					getData(true);
					Toast.makeText(ProfileDetail.this, Integer.toString(page) + " 페이지", Toast.LENGTH_SHORT).show();
				}
				break;
			// 네번째 페이지
			case R.id.go_4:
				if (allCnt > ((pageGroupPer * pageGroupNow + 3) * perPage)) {
					page = (pageGroupPer * pageGroupNow) + 4;
					getData(true);
					Toast.makeText(ProfileDetail.this, Integer.toString(page) + " 페이지", Toast.LENGTH_SHORT).show();
				}
				break;
			// 다섯번째 페이지
			case R.id.go_5:
				if (allCnt > ((pageGroupPer * pageGroupNow + 4) * perPage)) {
					page = (pageGroupPer * pageGroupNow) + 5;
					getData(true);
					Toast.makeText(ProfileDetail.this, Integer.toString(page) + " 페이지", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		// 유저 정보 받기
		super.onResume();
		// Runs on every resume, so returning from ProfileUp or another screen refreshes the header
		// fields.
		Hashtable<String, String> params = new Hashtable<String, String>();

		params.put("user_seq", user_seq);
		params.put("user_id", user_id);
		params.put("viewer_idx", LoginInfo.seq);

		httpDocument.getDocument(getUrl(R.string.url_user_info), params, null, new HttpDocument.HttpCallBack() {

			@Override
			public void onHttpCallBackListener(Document document) {
				// content_box becomes visible only when the data tag reads "true"; otherwise the
				// fields keep whatever they showed before.
				if (document.select("data").text().equals("true")) {
					
					((LinearLayout)findViewById(R.id.content_box)).setVisibility(View.VISIBLE);
					
					AQuery aq = new AQuery(ProfileDetail.this);

					AQueryUtil.displayListImgaeFileCache(aq, imgMe, document.select("user_image_full").text());

					Log.d("aaa", document.select("user_image_full").text());

					String sex;
					// Any gender other than "m", including an empty value, is shown as 여자.
					if (document.select("gender").text().equals("m")) {
						sex = "남자";
					} else {
						sex = "여자";
					}

					AQueryUtil.setText(aq, txtGender, sex);
					// Age and area follow separators, so age 25 yields " / 25세" after the gender
					// text.
					AQueryUtil.setText(aq, txtAge, " / " + document.select("age").text() + "세");
					AQueryUtil.setText(aq, txtArea, " / " + document.select("area_name").text());
					AQueryUtil.setText(aq, txtSelfIntroduction, document.select("self_introduce").text());
					txt_nicknames.setText(document.select("nick_name").text());
				}
			}
		}, true);
	}

	private void getData(boolean isDialog) {

		// For page 3 with perPage 10, from is 21 and to is 30, sent as strings.
		int from = ((this.page - 1) * perPage) + 1;
		int to = this.page * this.perPage;

		// 페이징 띄우기
		pageGroupNow = Util.mPageSet(go1btn, go2btn, go3btn, go4btn, go5btn, page, pageGroupPer);

		Hashtable<String, String> param = new Hashtable<String, String>();
		param.put("user_seq", user_seq);
		param.put("user_id", user_id);
		param.put("from", String.valueOf(from));
		param.put("to", String.valueOf(to));

		httpDocument.getDocument(getUrl(R.string.url_mycody_list), param, null, new HttpDocument.HttpCallBack() {

			@Override
			public void onHttpCallBackListener(Document document) {
				if (document.select("result").text().equals("true")) {

					Elements elements = document.select("MyCodyData");

					Iterator<Element> rows = elements.iterator();

					// A response without all_cnt sets allCnt to 0, which disables every paging
					// button until a later response supplies a count.
					if (document.select("all_cnt").size() == 0) {
						allCnt = 0;
					} else {
						allCnt = Integer.parseInt(document.select("all_cnt").get(0).text());
					}

					dataList.clear();
					while (rows.hasNext()) {
						dataList.add(rows.next());
					}
					// The adapter gets a shallow copy, so the next dataList.clear() cannot empty
					// the list on screen before a new adapter replaces it.
					apAdapter = new CodyAdapter(mCtx, R.layout.cody_list_item, (ArrayList<Element>) dataList.clone());
					listView.setAdapter(apAdapter);
				} else {
					Log.d("1", document.select("DetailMsg1").text());
				}
			}
		}, isDialog);
	}

	class CodyAdapter extends ArrayAdapter<Element> {

		public CodyAdapter(Context context, int textViewResourceId, List<Element> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// The nine child views are looked up once per inflated row and kept in its tag, so
			// recycled rows skip findViewById.
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.cody_list_item, null);

				viewHolder = new ViewHolder();
				viewHolder.img1 = (ImageView) convertView.findViewById(R.id.cli_img);
				viewHolder.tv1 = (TextView) convertView.findViewById(R.id.cli_time);
				viewHolder.tv2 = (TextView) convertView.findViewById(R.id.cli_nick);
				viewHolder.tv3 = (TextView) convertView.findViewById(R.id.cli_title);
				viewHolder.tv4 = (TextView) convertView.findViewById(R.id.cli_content);
				viewHolder.tv5 = (TextView) convertView.findViewById(R.id.cli_hit);
				viewHolder.tv6 = (TextView) convertView.findViewById(R.id.cli_pick);
				viewHolder.tv7 = (TextView) convertView.findViewById(R.id.cli_recom_cnt);
				viewHolder.tv8 = (TextView) convertView.findViewById(R.id.cli_type);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Element row = getItem(position);

			// recycle binds the shared AQuery to this row's view, so the image load targets the
			// row now being displayed.
			AQuery aq = listAQ.recycle(convertView);

			ImageOptions options = new ImageOptions();

			// round 15 asks AQuery to draw the thumbnail with rounded corners.
			options.round = 15;
			aq.id(viewHolder.img1).image(row.select("cody_image_thum").text(), options);
			AQueryUtil.setText(aq, viewHolder.tv1, row.select("calc_dt").text());
			// Every row shows the profile owner's nickname: the logged-in user's own nick on one's
			// own profile, otherwise the nick_name extra.
			if (LoginInfo.seq.equals(user_seq)) {
				AQueryUtil.setText(aq, viewHolder.tv2,LoginInfo.nick );
			}else{
				AQueryUtil.setText(aq, viewHolder.tv2, tmpNickName);
			}
			// The title joins the product name and the comment count, for example name(3).
			AQueryUtil.setText(aq, viewHolder.tv3, row.select("product_name").text() + "(" + row.select("comment_cnt").text() + ")");
			AQueryUtil.setText(aq, viewHolder.tv4, row.select("concept").text());
			AQueryUtil.setText(aq, viewHolder.tv5, getString(R.string.view) + " " + row.select("view_cnt").text());
			AQueryUtil.setText(aq, viewHolder.tv6, getString(R.string.cody_pick) + " " + row.select("cody_scrap_cnt").text());
			AQueryUtil.setText(aq, viewHolder.tv7, " : " + row.select("recommand_cnt").text());

			// The style colour arrives as dot-separated components: "255.128.0" splits into three
			// parts and gives Color.rgb(255, 128, 0).
			String color[] = row.select("cody_sytle_rgb").text().split("[.]");

			if (color.length == 3) {
				int intColor = Color.rgb(Integer.parseInt(color[0]), Integer.parseInt(color[1]), Integer.parseInt(color[2]));
				AQueryUtil.setTextBackColor(aq, viewHolder.tv8, row.select("cody_sytle_name").text(), intColor);
			} else { // a recycled row keeps no earlier row's style
				AQueryUtil.setTextBackColor(aq, viewHolder.tv8, "", Color.TRANSPARENT);
			}

			return convertView;
		}
	}

	class ViewHolder {
		ImageView img1;
		TextView tv1, tv2, tv3, tv4, tv5, tv6, tv7, tv8;
	}

	/**
	 * 코디 삭제용 리스너
	 */

	AdapterView.OnItemLongClickListener itemLongClick = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

			Element el;
			// If getItem throws for this position, the press is left unconsumed.
			try {
				el = (Element) parent.getAdapter().getItem(position);
			} catch (Exception e) {
				return false;
			}

			final String cody_idx = el.select("cody_idx").text();
			final String user_idx = el.select("user_idx").text();

			Log.d("1", "del check : " + user_idx.equals(LoginInfo.seq));
			// Only a row whose user_idx equals the logged-in user's seq can be deleted; for other
			// rows false lets the press end as an ordinary click.
			if (user_idx.equals(LoginInfo.seq)) {
				DialogUtil.confirm(mCtx, R.string.del_msg, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						codyDel(user_idx, cody_idx);
					}
				}).show();
				// Consumed, so the release does not also open the post.
				return true;
			}
			return false;
		}
	};

	/**
	 * 아이템 클릭 리스너
	 */
	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Util.loginCheck must pass first; CodyView receives the row's cody_idx and user_idx.
			if (Util.loginCheck(mCtx)) {
				final Element el = (Element) parent.getAdapter().getItem(position);

				Intent intent = new Intent(mCtx, CodyView.class);
				intent.putExtra("cody_idx", el.select("cody_idx").text()).putExtra("user_idx", el.select("user_idx").text());
				startActivity(intent);

			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Shuts down network work started by this screen: httpDocument's thread and pending AQuery
		// ajax calls.
		httpDocument.threadStop();
		AjaxCallback.cancel();
		// AQuery trims its file cache in the background once it exceeds 5000000 bytes, down to
		// 4000000, then the in-memory bitmap cache is dropped.
		AQUtility.cleanCacheAsync(this, 5000000, 4000000);
		BitmapAjaxCallback.clearCache();
	}
}
