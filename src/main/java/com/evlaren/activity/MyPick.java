/*
 * Shows the signed-in user's picked codies as a server-paged list, ten rows per page, with five
 * numbered page buttons per group plus next-group and previous-group buttons. Each page change
 * sets page and calls getData, which for the only handled tab calls getScrap. getScrap requests
 * that row range, stores the total in allCnt and swaps in a new CodyAdapter over the returned Rows
 * elements. The shared fields page, pageGroupNow and allCnt tie the buttons to the requests: the
 * buttons read them, and getScrap and its callback write them. Tapping a row opens CodyView,
 * long-pressing offers to delete the pick and then reloads page one, and getScrapCnt separately
 * stores four counts as strings.
 */
package com.evlaren.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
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

public class MyPick extends BaseActivity {

	Display display;
	InputMethodManager imm;
	LayoutInflater inflater;
	HttpDocument httpDocument;

	ListView listView;
	EditText srhEt;
	TextView resultTv;

	// 리스트뷰관련
	AQuery listAQ;
	ArrayAdapter<Element> friendAdapter;
	ArrayAdapter<Element> scrapAdapter;

	/**
	 * Tab constant: the only value that getData, the click listener and the long-click listener
	 * act on, and also the value a missing msg_type extra yields.
	 */
	final int MYPICK = 0;
	// 현재 탭타입
	int curTabType = MYPICK;

	/**
	 * Holds the rows of the last successful page response; each response clears and refills it,
	 * while the adapter gets a shallow copy.
	 */
	ArrayList<Element> dataList = new ArrayList<Element>();
	/**
	 * 1-based page number; getScrap turns it into an inclusive row range, e.g. page 3 asks for
	 * rows 21 to 30.
	 */
	int page = 1;
	int perPage = 10;
	final String TYPE_SEARCH = "search";
	final String TYPE_MORE = "more";
	String type = TYPE_SEARCH;
	String srhTxt;
	String defaultSrhTxt;

	// 페이징용 변수
	int pageGroupPer = 5;
	/**
	 * Index of the current group of five pages, taken from Util.mPageSet on each getScrap; the
	 * numbered, next and back buttons all compute their target page from it.
	 */
	int pageGroupNow = 0;
	int pageMod = 0;
	Button go1btn, go2btn, go3btn, go4btn, go5btn;

	// 전체카운트
	int allCnt = 0;

	/**
	 * Filled as text from the count response; they stay "0" until a response carries
	 * cody_pick_cnt.
	 */
	String codyPickCnt = "0";
	String friendsPickCnt = "0";
	String followerCnt = "0";
	String matchFriendsCnt = "0";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mypick_list);

		WindowManager winMgr = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		display = winMgr.getDefaultDisplay();
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		httpDocument = new HttpDocument(this);

		listView = (ListView) findViewById(R.id.mpl_listview);
		listView.setOnItemClickListener(itemClick);
		listView.setOnItemLongClickListener(itemLongClick);

		Intent intent = getIntent();
		// Guards against a missing intent or extras, so curTabType keeps its MYPICK default.
		Bundle bundle = (intent != null) ? intent.getExtras() : null;

		if (bundle != null) {
			// Bundle.getInt returns 0 for an absent key, which is MYPICK.
			curTabType = bundle.getInt("msg_type");
		}

		go1btn = (Button) findViewById(R.id.go_1);
		go2btn = (Button) findViewById(R.id.go_2);
		go3btn = (Button) findViewById(R.id.go_3);
		go4btn = (Button) findViewById(R.id.go_4);
		go5btn = (Button) findViewById(R.id.go_5);

		listAQ = new AQuery(MyPick.this);

		// Counts are requested without a progress dialog, the first page with one.
		getScrapCnt(false);
		getData(true);

		findViewById(R.id.go_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Moves to the first page of the next group only if rows exist beyond the current
				// group; with pageGroupNow 0 and allCnt 51, 51 > 50 passes and page becomes 6,
				// while allCnt 50 does nothing.
				if (allCnt > ((pageGroupNow * pageGroupPer + pageGroupPer) * perPage)) {
					page = pageGroupNow * pageGroupPer + pageGroupPer + 1;
					getData(true);
					Toast.makeText(MyPick.this,
							Integer.toString(page) + " 페이지", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		findViewById(R.id.go_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only goes back when a previous group exists; with pageGroupNow 2 the target is
				// page 6, the first page of group 1, while in group 0 the check fails.
				if (allCnt > 0
						&& ((pageGroupNow * pageGroupPer) - pageGroupPer >= 0)) {
					page = pageGroupNow * pageGroupPer - pageGroupPer + 1;
					getData(true);
					Toast.makeText(MyPick.this,
							Integer.toString(page) + " 페이지", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}

	/**
	 * Handles the five numbered buttons, each mapping to page pageGroupNow * 5 + k. While allCnt
	 * is 0, as before the first list response or after an empty one, no button does anything.
	 */
	public void mOnClick(View v) {
		if (allCnt > 0) {
			switch (v.getId()) {
			case R.id.go_1:
				// Button k of the group is served only if its page holds at least one row. In
				// group 0 with allCnt 25, go_3 passes (25 > 20) but go_4 does not (25 > 30 fails).
				if (allCnt > ((pageGroupNow * pageGroupPer + 0) * perPage)) {
					page = pageGroupNow * pageGroupPer + 1;
					getData(true);
					Toast.makeText(MyPick.this,
							Integer.toString(page) + " 페이지", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case R.id.go_2:
				if (allCnt > ((pageGroupNow * pageGroupPer + 1) * perPage)) {
					page = pageGroupNow * pageGroupPer + 2;
					getData(true);
					Toast.makeText(MyPick.this,
							Integer.toString(page) + " 페이지", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case R.id.go_3:
				if (allCnt > ((pageGroupNow * pageGroupPer + 2) * perPage)) {
					page = pageGroupNow * pageGroupPer + 3;
					getData(true);
					Toast.makeText(MyPick.this,
							Integer.toString(page) + " 페이지", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case R.id.go_4:
				if (allCnt > ((pageGroupNow * pageGroupPer + 3) * perPage)) {
					page = pageGroupNow * pageGroupPer + 4;
					getData(true);
					Toast.makeText(MyPick.this,
							Integer.toString(page) + " 페이지", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case R.id.go_5:
				if (allCnt > ((pageGroupNow * pageGroupPer + 4) * perPage)) {
					page = pageGroupNow * pageGroupPer + 5;
					getData(true);
					Toast.makeText(MyPick.this,
							Integer.toString(page) + " 페이지", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			}
		}
	}

	/**
	 * Dispatches on curTabType; any value other than MYPICK loads nothing.
	 */
	private void getData(boolean isDialog) {
		// 탭에 따라서 불러들임
		switch (curTabType) {
		case MYPICK: // 코디찜했던 리스트
			getScrap(isDialog);
			break;
		}
	}

	private void getScrap(boolean isDialog) {
		// The range is inclusive and 1-based: page 1 gives rows 1 to 10.
		int from = (page - 1) * perPage + 1;
		int to = page * perPage;
		// The group index is updated before the request, so the buttons follow the requested page
		// even if the response fails.
		pageGroupNow = Util.mPageSet(go1btn, go2btn, go3btn, go4btn, go5btn,
				page, pageGroupPer);

		Hashtable<String, String> param = new Hashtable<String, String>();
		param.put("from", String.valueOf(from));
		param.put("to", String.valueOf(to));
		param.put("user_id", LoginInfo.id);
		param.put("user_idx", LoginInfo.seq);

		httpDocument.getDocument(getUrl(R.string.url_scrap_list), param, null,
				new HttpDocument.HttpCallBack() {
					@Override
					public void onHttpCallBackListener(Document document) {
						// Only a result of exactly "true" updates the list; otherwise the current
						// rows, count and adapter stay as they were.
						if (document.select("result").text().equals("true")) {
							// 데이터 파싱
							Elements elements = document.select("Rows");
							Iterator<Element> rows = elements.iterator();

							// A response without all_cnt sets the total to 0, which disables all
							// paging buttons.
							if (document.select("all_cnt").size() == 0) {
								allCnt = 0;
							} else {
								allCnt = Integer.parseInt(document
										.select("all_cnt").get(0).text());
							}

							dataList.clear();

							while (rows.hasNext()) {
								dataList.add(rows.next());
							}

							// A new adapter replaces the old one on every page, so the list shows
							// one page at a time rather than appending. The clone keeps the next
							// dataList.clear() from emptying the shown rows.
							scrapAdapter = new CodyAdapter(mCtx,
									R.layout.cody_list_item,
									(ArrayList<Element>) dataList.clone());
							listView.setAdapter(scrapAdapter);
						} else {
							// 데이터 없음
							Log.d("1", document.select("DetailMsg1").text());
						}
					}
				}, isDialog);
	}

	/**
	 * 찜 , 친구, 팔로잉 팔로우, 매칭친구 카운트 요청
	 * 
	 * @param isDialog
	 */
	private void getScrapCnt(boolean isDialog) {
		Hashtable<String, String> param = new Hashtable<String, String>();
		param.put("user_idx", LoginInfo.seq);

		httpDocument.getDocument(getUrl(R.string.url_scrap_count), param, null,
				new HttpDocument.HttpCallBack() {
					@Override
					public void onHttpCallBackListener(Document document) {
						if (document.select("result").text().equals("true")) {
							// The four fields are read only when cody_pick_cnt is present, and the
							// other three tags must then be present too, since get(0) on an empty
							// selection throws.
							if (document.select("cody_pick_cnt").size() != 0) {
								codyPickCnt = document.select("cody_pick_cnt")
										.get(0).text();
								friendsPickCnt = document
										.select("friends_pick_cnt").get(0)
										.text();
								followerCnt = document.select("follower_cnt")
										.get(0).text();
								matchFriendsCnt = document
										.select("match_friends_cnt").get(0)
										.text();
							}
						} else {
							// 데이터 없음
							Log.d("1", document.select("DetailMsg1").text());
						}
					}
				}, isDialog);
	}

	// 리스트 아이템 클릭시..
	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, final View v,
				final int position, long id) {
			Element el = (Element) parent.getAdapter()
					.getItem(position);

			switch (curTabType) {
			case MYPICK:
				// 더보기버튼을 누를시 리스트를 다시 생성한다.
				if (scrapAdapter.getCount() == position) {
					// A position equal to the adapter's count lies one past the last row; it
					// reloads the current page with a dialog instead of opening a post.
					getScrap(true);
				} else {
					// Opens CodyView with the row's cody_idx and its owner's cody_user_idx as
					// string extras.
					Intent intent = new Intent(mCtx, CodyView.class);
					intent.putExtra("cody_idx", el.select("cody_idx").text())
							.putExtra("user_idx",
									el.select("cody_user_idx").text());
					startActivity(intent);
				}
				break;
			}
		}
	};

	AdapterView.OnItemLongClickListener itemLongClick = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View v,
				final int position, long id) {
			// The dialog is skipped only for the position one past the last row on the pick tab;
			// that case returns false, so ordinary click handling still applies.
			if (curTabType != MYPICK || scrapAdapter == null
					|| scrapAdapter.getCount() != position) {
				final Element el = (Element) parent.getAdapter()
						.getItem(position);

				DialogUtil.confirm(mCtx, R.string.del_msg,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (curTabType == MYPICK) {
									Hashtable<String, String> params = new Hashtable<String, String>();
									// Both ids go through Util.SeedEncrypt here, unlike the list
									// and count requests, which send them unchanged.
									params.put("user_idx",
											Util.SeedEncrypt(LoginInfo.seq));
									params.put(
											"scrap_cody_idx",
											Util.SeedEncrypt(el
													.select("cody_idx").text()));
									httpDocument.getDocument(
											getUrl(R.string.url_scrapdel),
											params, null,
											new HttpDocument.HttpCallBack() {
												@Override
												public void onHttpCallBackListener(
														Document document) {
													if (document.select(
															"result").text()
															.equals("true")) {
														// After a deletion the list returns to page 1
														// without a dialog, which also recomputes the page
														// group and the total.
														page = 1;
														getScrap(false);
													} else {
														// On failure, the server's detailmsg text is shown
														// in a toast.
														Toast.makeText(
																mCtx,
																document.select(
																		"detailmsg")
																		.text(),
																Toast.LENGTH_SHORT)
																.show();
													}
												}
											}, true);
								}
							}
						}).show();
				// Consumed, so the release does not also open the post.
				return true;
			}
			return false;
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		httpDocument.threadStop();
		AjaxCallback.cancel();
		// AQuery's file cache is trimmed in the background once it exceeds the first size, down to
		// the second.
		AQUtility.cleanCacheAsync(this, 5000000L, 4000000L);
		BitmapAjaxCallback.clearCache();
	}

	/**
	 * Caches one row's child views in its tag so recycled rows skip the findViewById lookups.
	 */
	class ViewHolder {
		ImageView img1 = null;
		ImageView img2 = null;
		TextView tv1 = null;
		TextView tv2 = null;
		TextView tv3 = null;
		TextView tv4 = null;
		TextView tv5 = null;
		TextView tv6 = null;
		TextView tv7 = null;
		TextView tv8 = null;
		ProgressBar progress = null;
	}

	/**
	 * Binds each Rows element to a cody_list_item view; every field is read by tag name with
	 * select(...).text(), so a missing tag shows as empty text.
	 */
	class CodyAdapter extends android.widget.ArrayAdapter<Element> {
		public CodyAdapter(Context context, int textViewResourceId,
				List<Element> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A fresh row is inflated only when there is no view to recycle; otherwise its holder
			// comes back from the tag.
			if (convertView == null) {
				convertView = inflater
						.inflate(R.layout.cody_list_item, null);

				viewHolder = new ViewHolder();
				viewHolder.img1 = (ImageView) convertView
						.findViewById(R.id.cli_img);
				viewHolder.tv1 = (TextView) convertView
						.findViewById(R.id.cli_time);
				viewHolder.tv2 = (TextView) convertView
						.findViewById(R.id.cli_nick);
				viewHolder.tv3 = (TextView) convertView
						.findViewById(R.id.cli_title);
				viewHolder.tv4 = (TextView) convertView
						.findViewById(R.id.cli_content);
				viewHolder.tv5 = (TextView) convertView
						.findViewById(R.id.cli_hit);
				viewHolder.tv6 = (TextView) convertView
						.findViewById(R.id.cli_pick);
				viewHolder.tv7 = (TextView) convertView
						.findViewById(R.id.cli_recom_cnt);
				viewHolder.tv8 = (TextView) convertView
						.findViewById(R.id.cli_type);
				viewHolder.progress = (ProgressBar) convertView
						.findViewById(R.id.progress);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			Element row = getItem(position);
			// Rebinds the shared AQuery to this row so image loads and text updates target the
			// recycled view.
			AQuery aq = listAQ.recycle(convertView);

			// 이미지
			ImageOptions options = new ImageOptions();
			options.round = 15;
			// The thumbnail is drawn with corner rounding 15.
			aq.id(viewHolder.img1).image(row.select("cody_image_thum").text(),
					options);

			// 상태(등록일) setText
			AQueryUtil.setText(aq, viewHolder.tv1, row.select("calc_dt").text());

			// 코디닉네임
			AQueryUtil.setText(aq, viewHolder.tv2, row.select("nick_name")
					.text());

			// 코디타이틀
			AQueryUtil.setText(aq, viewHolder.tv3, row.select("product_name")
					.text() + "(" + row.select("comment_cnt").text() + ")");

			// 설명
			AQueryUtil.setText(aq, viewHolder.tv4, row.select("concept").text());

			// 조회
			AQueryUtil.setText(aq, viewHolder.tv5, getString(R.string.view)
					+ " " + row.select("view_cnt").text());

			// 찜했던
			AQueryUtil.setText(aq, viewHolder.tv6,
					getString(R.string.cody_pick) + " "
							+ row.select("cody_scrap_cnt").text());

			// 추천수
			AQueryUtil.setText(aq, viewHolder.tv7,
					" : " + row.select("recommand_cnt").text());

			// 코디스타일
			String color[] = row.select("cody_sytle_rgb").text().split("[.]");
			// Any other number of parts clears the style label for this row.
			if (color.length == 3) {
				// The style value is dot-separated RGB, so "255.0.128" gives Color.rgb(255, 0,
				// 128) behind the cody_sytle_name label; the split pattern [.] matches a literal
				// dot rather than any character.
				int intColor = Color.rgb(Integer.parseInt(color[0]), Integer.parseInt(color[1]), Integer.parseInt(color[2]));
				AQueryUtil.setTextBackColor(aq,
						viewHolder.tv8, row.select("cody_sytle_name").text(), intColor);
			} else { // a recycled row keeps no earlier row's style
				AQueryUtil.setTextBackColor(aq, viewHolder.tv8, "", Color.TRANSPARENT);
			}
			return convertView;
		}
	}
}
