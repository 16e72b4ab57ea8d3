/*
 * Shows a paged list of users for one of three tabs (friends, followers, matched friends), each
 * loaded from its own URL as an XML reply parsed with jsoup. onCreate takes the starting tab from
 * the "msg_type" extra, fetches the per-tab counts for the tab labels, then loads page 1. Tab
 * clicks, the five numbered page buttons and the next/back group buttons all set page and call
 * getFriend, directly or through getData. getFriend sends the row range, refreshes the page
 * buttons and swaps in a new adapter when the reply arrives. These paths share page, pageGroupNow,
 * allCnt, curTabType and friendAdapter; a long press deletes a user on two tabs, and a tap opens a
 * profile.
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

public class MyFriends extends BaseActivity {
	// DRAW
	Display display;
	// Adapter
	ArrayAdapter<Element> friendAdapter, scrapAdapter;
	LayoutInflater inflater;
	// From Xml
	Button tabBtn2, tabBtn3, tabBtn4;
	Button go1btn, go2btn, go3btn, go4btn, go5btn;
	// Message Values
	TextView resultTv;
	// Navigation Value

	final int FRIEND = 1, FOLLOWER = 2, MATCH_FRIEND = 3;
	int curTabType = FRIEND;
	// Etc
	InputMethodManager imm;
	HttpDocument httpDocument;
	
	ArrayList<Element> dataList = new ArrayList<Element>();
	/**
	 * page is 1-based and each page holds perPage rows, so page 3 asks the server for rows 21 to
	 * 30.
	 */
	int page = 1, perPage = 10;
	final String TYPE_SEARCH = "search", TYPE_MORE = "more";
	String type = TYPE_SEARCH;
	String srhTxt, defaultSrhTxt;
	EditText srhEt;
	ListView listView;
	/**
	 * One AQuery that getView recycles onto each row view, instead of building a new one per row.
	 */
	AQuery listAQ;
	/**
	 * pageGroupPer is the number of numbered buttons shown at once; pageGroupNow is the index of
	 * the group holding the current page, taken from Util.mPageSet's return value in getFriend.
	 */
	int pageGroupPer = 5, pageGroupNow = 0;
	/**
	 * allCnt is the total row count from the server's "all_cnt"; it stays 0 until a reply arrives,
	 * and every paging button checks it before moving.
	 */
	int pageMod = 0, allCnt = 0;
	
	/**
	 * Counts are kept as the server's text and show as "0" in the tab labels until getScrapCnt's
	 * reply replaces them.
	 */
	String codyPickCnt = "0", friendsPickCnt = "0", followerCnt = "0",
			matchFriendsCnt = "0";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myfriends_list);
		Bundle bundle = null;
		// Default 설정
		WindowManager winMgr = (WindowManager) getSystemService(WINDOW_SERVICE);
		display = winMgr.getDefaultDisplay();
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		httpDocument = new HttpDocument(this);

		listView = (ListView) findViewById(R.id.mpl_listview);
		listView.setOnItemClickListener(itemClick);
		listView.setOnItemLongClickListener(itemLongClick);
		Intent intent = getIntent();

		if (intent != null) {
			bundle = intent.getExtras();
		}
		if(bundle!=null)
		{
			// A passed tab type replaces the FRIEND default before the tabs are styled and the
			// first page is loaded.
			curTabType = bundle.getInt("msg_type");
		}

		// tabInit must run first because tabInit1 and the count callback both use the tab button
		// fields it assigns.
		tabInit();
		tabInit1(curTabType);

		// The page buttons must exist before getData runs, since getFriend passes them to
		// Util.mPageSet.
		go1btn = (Button) findViewById(R.id.go_1);
		go2btn = (Button) findViewById(R.id.go_2);
		go3btn = (Button) findViewById(R.id.go_3);
		go4btn = (Button) findViewById(R.id.go_4);
		go5btn = (Button) findViewById(R.id.go_5);

		listAQ = new AQuery(this);
		// The count request runs without a dialog and the list request with one; each callback
		// writes only its own fields.
		getScrapCnt(false);
		getData(true);
		findViewById(R.id.go_next).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Jumps to the first page of the next group of five, but only if rows
						// exist beyond the current group. With pageGroupNow 0, allCnt must exceed
						// 50 to open page 6.
						if (allCnt > ((pageGroupNow * pageGroupPer)
								+ pageGroupPer) * perPage) {
							page = (pageGroupNow * pageGroupPer) + pageGroupPer + 1;
							getData(true);
							Toast.makeText(MyFriends.this,
									Integer.toString(page) + " 페이지", Toast.LENGTH_SHORT).show();
						}
					}
				});
		findViewById(R.id.go_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Back moves to the first page of the previous group, and only if one
						// exists: with pageGroupNow 2 it opens page 6 (2*5-5+1), while with
						// pageGroupNow 0 the check gives -5 and nothing happens.
						if (allCnt > 0)
							if (((pageGroupNow * pageGroupPer) - pageGroupPer) >= 0)
							{
								page = (pageGroupNow * pageGroupPer)
										- pageGroupPer + 1;
								getData(true);
								Toast.makeText(MyFriends.this,
										Integer.toString(page) + " 페이지", Toast.LENGTH_SHORT).show();
							}
					}
				});
	}

	/**
	 * Each tab gets a third of the screen width and the unfocused background, and all three share
	 * tabClick.
	 */
	private void tabInit() {
		tabBtn2 = (Button) findViewById(R.id.mpl_tab2);
		tabBtn3 = (Button) findViewById(R.id.mpl_tab3);
		tabBtn4 = (Button) findViewById(R.id.mpl_tab4);
		tabBtn2.setWidth(display.getWidth() / 3);
		tabBtn3.setWidth(display.getWidth() / 3);
		tabBtn4.setWidth(display.getWidth() / 3);
		tabBtn2.setBackgroundResource(R.drawable.none_btn);
		tabBtn3.setBackgroundResource(R.drawable.none_btn);
		tabBtn4.setBackgroundResource(R.drawable.none_btn);
		tabBtn2.setOnClickListener(tabClick);
		tabBtn3.setOnClickListener(tabClick);
		tabBtn4.setOnClickListener(tabClick);
	}

	/**
	 * Only restyles the tabs for the given type and loads nothing; the FRIEND case leaves
	 * curTabType as it is.
	 */
	private void tabInit1(int type) {
		switch (type) {
		// 친구가 선택한 코디TAB
		case FRIEND:
			tabBtn2.setBackgroundResource(R.drawable.focus_btn);
			tabBtn3.setBackgroundResource(R.drawable.none_btn);
			tabBtn4.setBackgroundResource(R.drawable.none_btn);
			tabBtn2.setTextColor(Color.WHITE);
			tabBtn3.setTextColor(Color.rgb(88, 88, 88));
			tabBtn4.setTextColor(Color.rgb(88, 88, 88));
			break;
		// 나를 팔로우한 사람들
		case FOLLOWER:
			curTabType = FOLLOWER;
			tabBtn2.setBackgroundResource(R.drawable.none_btn);
			tabBtn3.setBackgroundResource(R.drawable.focus_btn);
			tabBtn4.setBackgroundResource(R.drawable.none_btn);
			tabBtn3.setTextColor(Color.WHITE);
			tabBtn2.setTextColor(Color.rgb(88, 88, 88));
			tabBtn4.setTextColor(Color.rgb(88, 88, 88));
			break;
		// 나와 친구의 겹치는 친구
		case MATCH_FRIEND:
			curTabType = MATCH_FRIEND;
			tabBtn2.setBackgroundResource(R.drawable.none_btn);
			tabBtn3.setBackgroundResource(R.drawable.none_btn);
			tabBtn4.setBackgroundResource(R.drawable.focus_btn);
			tabBtn4.setTextColor(Color.WHITE);
			tabBtn2.setTextColor(Color.rgb(88, 88, 88));
			tabBtn3.setTextColor(Color.rgb(88, 88, 88));
			break;
		}
	}

	/**
	 * Each tab restyles itself as focused, resets to page 1 and drops the old adapter before
	 * reloading, so the new tab always starts at its first page.
	 */
	View.OnClickListener tabClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 친구가 선택한 코디 TAB
			case R.id.mpl_tab2:
				curTabType = FRIEND;
				tabBtn2.setBackgroundResource(R.drawable.focus_btn);
				tabBtn3.setBackgroundResource(R.drawable.none_btn);
				tabBtn4.setBackgroundResource(R.drawable.none_btn);
				tabBtn2.setTextColor(Color.WHITE);
				tabBtn3.setTextColor(Color.rgb(88, 88, 88));
				tabBtn4.setTextColor(Color.rgb(88, 88, 88));
				page = 1;
				friendAdapter = null;
				getFriend(true);
				break;
			// 나를 팔로우한 사람들 TAB
			case R.id.mpl_tab3:
				curTabType = FOLLOWER;
				tabBtn2.setBackgroundResource(R.drawable.none_btn);
				tabBtn3.setBackgroundResource(R.drawable.focus_btn);
				tabBtn4.setBackgroundResource(R.drawable.none_btn);
				tabBtn3.setTextColor(Color.WHITE);
				tabBtn2.setTextColor(Color.rgb(88, 88, 88));
				tabBtn4.setTextColor(Color.rgb(88, 88, 88));
				page = 1;
				friendAdapter = null;
				getFriend(true);
				break;
			// 나를 서로 추가한 사람들 TAB
			case R.id.mpl_tab4:
				curTabType = MATCH_FRIEND;
				tabBtn2.setBackgroundResource(R.drawable.none_btn);
				tabBtn3.setBackgroundResource(R.drawable.none_btn);
				tabBtn4.setBackgroundResource(R.drawable.focus_btn);
				tabBtn4.setTextColor(Color.WHITE);
				tabBtn2.setTextColor(Color.rgb(88, 88, 88));
				tabBtn3.setTextColor(Color.rgb(88, 88, 88));
				page = 1;
				friendAdapter = null;
				getFriend(true);
				break;
			}
		}
	};

	/**
	 * Button n opens page pageGroupPer*pageGroupNow+n, but only if rows exist before that page
	 * ends; in group 1, go_3 opens page 8 only when allCnt is above 70.
	 */
	public void mOnClick(View v) {
		if (allCnt > 0) {
			switch (v.getId()) {
			case R.id.go_1:
				if (allCnt > (pageGroupPer * pageGroupNow + 0) * perPage) {
					page = pageGroupPer * pageGroupNow + 1;
					getData(true);
					Toast.makeText(this, Integer.toString(page) + " 페이지",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.go_2:
				if (allCnt > (pageGroupPer * pageGroupNow + 1) * perPage) {
					page = pageGroupPer * pageGroupNow + 2;
					getData(true);
					Toast.makeText(this, Integer.toString(page) + " 페이지",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.go_3:
				if (allCnt > (pageGroupPer * pageGroupNow + 2) * perPage) {
					page = pageGroupPer * pageGroupNow + 3;
					getData(true);
					Toast.makeText(this, Integer.toString(page) + " 페이지",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.go_4:
				if (allCnt > (pageGroupPer * pageGroupNow + 3) * perPage) {
					page = pageGroupPer * pageGroupNow + 4;
					getData(true);
					Toast.makeText(this, Integer.toString(page) + " 페이지",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.go_5:
				if (allCnt > (pageGroupPer * pageGroupNow + 4) * perPage) {
					page = pageGroupPer * pageGroupNow + 5;
					getData(true);
					Toast.makeText(this, Integer.toString(page) + " 페이지",
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}

	/**
	 * All three tabs go through getFriend, which picks the URL from curTabType itself.
	 */
	private void getData(boolean isDialog) {
		switch (curTabType) {
		case FRIEND:
			getFriend(isDialog);
			break;
		case FOLLOWER:

			getFriend(isDialog);
			break;
		case MATCH_FRIEND:

			getFriend(isDialog);
			break;
		}
	}

	/**
	 * Asks for the logged-in user's counts and writes them into the three tab labels; codyPickCnt
	 * is stored but never shown.
	 */
	private void getScrapCnt(boolean isDialog) {
		Hashtable<String, String> param = new Hashtable<String, String>();
		param.put("user_idx", LoginInfo.seq);

		httpDocument.getDocument(getUrl(R.string.url_scrap_count), param, null,
				new HttpDocument.HttpCallBack() {
					@Override
					public void onHttpCallBackListener(Document document) {
						if (document.select("result").text().equals("true")) {
							// Only cody_pick_cnt is checked; the other three tags are read with
							// get(0), so they must come in the same reply.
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
							// The labels are rewritten even when the counts are missing, and then
							// show the values already held.
							tabBtn2.setText(getString(R.string.tab_friendspick)
									+ "\n(" + friendsPickCnt + ")");
							tabBtn3.setText(getString(R.string.tab_followers)
									+ "\n(" + followerCnt + ")");
							tabBtn4.setText(getString(R.string.tab_matchfriendspick)
									+ "\n(" + matchFriendsCnt + ")");
						} else {
							Log.d("1", document.select("DetailMsg1").text());
						}
					}
				}, isDialog);
	}

	/**
	 * Requests one page for the current tab and rebuilds the list from the reply; the page buttons
	 * are updated before the request, so they follow the requested page even if the reply fails.
	 */
	private void getFriend(boolean isDialog) {
		// from and to are inclusive and 1-based: page 2 gives 11 to 20.
		int from = (((page - 1) * perPage) + 1);
		int to = (page) * perPage;
		pageGroupNow = Util.mPageSet(go1btn, go2btn, go3btn, go4btn, go5btn,
				page, pageGroupPer);

		Hashtable<String, String> param = new Hashtable<String, String>();
		param.put("from", String.valueOf(from));
		param.put("to", String.valueOf(to));
		param.put("user_id", LoginInfo.id);
		param.put("user_idx", LoginInfo.seq);

		String urls = "";
		switch (curTabType) {
		case FRIEND:
			urls = getUrl(R.string.url_friend_list);
			break;
		case FOLLOWER:

			urls = getUrl(R.string.url_follower_list);
			break;
		case MATCH_FRIEND:

			urls = getUrl(R.string.url_match_friend_list);
			break;
		}
		httpDocument.getDocument(urls, param, null, new HttpDocument.HttpCallBack() {
			@Override
			public void onHttpCallBackListener(Document document) {
				if (document.select("result").text().equals("true")) {
					Elements elements = document.select("Rows");
					Iterator<Element> rows = elements.iterator();

					// A missing all_cnt counts as 0, which turns off all paging; a non-numeric
					// value makes parseInt throw.
					if (document.select("all_cnt").size() == 0) {
						allCnt = 0;
					} else {
						allCnt = Integer.parseInt(document.select("all_cnt")
								.get(0).text());
					}

					// dataList is cleared and refilled for each reply, so the adapter gets a
					// shallow copy of it; later refills then do not change the rows on screen.
					dataList.clear();
					while (rows.hasNext()) {
						dataList.add(rows.next());
					}

					friendAdapter = new FriendAdapter(mCtx,
							R.layout.myfriends_list_item,
							(ArrayList<Element>) dataList.clone());
					listView.setAdapter(friendAdapter);
				} else {
					Log.d("1", document.select("DetailMsg1").text());
				}
			}
		}, isDialog);
	}

	/**
	 * Holds the row's child views, found once per inflated row and kept in the row's tag so
	 * recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView tv1;
		TextView tv2;
		TextView tv3;
		TextView tv4;
		ImageView img2;
		ImageView img1;
		ProgressBar progress;
	}

	/**
	 * 후에 Recycle을 위해 Holder Pattern으로 View들 정렬
	 */
	class FriendAdapter extends ArrayAdapter<Element> {
		public FriendAdapter(Context context, int textViewResourceId,
				List<Element> objects) {
			super(context, textViewResourceId, objects);
		}

		/**
		 * A row is inflated and its holder built only when no recycled view is given; after that
		 * every field is set for each call, since a recycled view still shows another user's data.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// holder pattern
			final ViewHolder viewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.myfriends_list_item,
						null);
				viewHolder = new ViewHolder();
				viewHolder.img1 = (ImageView) convertView
						.findViewById(R.id.fli_img);
				viewHolder.img2 = (ImageView) convertView
						.findViewById(R.id.new_mate);
				viewHolder.tv1 = (TextView) convertView
						.findViewById(R.id.fli_nick);
				viewHolder.tv2 = (TextView) convertView
						.findViewById(R.id.fli_sex);
				viewHolder.tv3 = (TextView) convertView
						.findViewById(R.id.fli_age);
				viewHolder.tv4 = (TextView) convertView
						.findViewById(R.id.fli_area);
				viewHolder.progress = (ProgressBar) convertView
						.findViewById(R.id.progress);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();

			}

			Element row = getItem(position);
			AQuery aq = listAQ.recycle(convertView);
			// The thumbnail is requested only when the row has an image URL, and options.round
			// rounds its corners by 15. Without one, a recycled row gets the layout's picture back.
			if (!row.select("user_image_thum2").text()
					.equals("")) {
				ImageOptions options = new ImageOptions();
				options.round = 15;
				aq.id(viewHolder.img1).image(
						row.select("user_image_thum2")
								.text(), options);
			} else {
				aq.id(viewHolder.img1).image(R.drawable.profile_image);
			}
			String sex;
			// Any gender other than "m", including an empty one, shows the R.string.w label.
			if (row.select("gender").text().equals("m")) {
				sex = getString(R.string.m);
			} else {
				sex = getString(R.string.w);
			}
			AQueryUtil.setText(aq, viewHolder.tv1, row.select("nick_name")
					.text());
			AQueryUtil.setText(aq, viewHolder.tv2,
					getString(R.string.sex) + " " + sex);
			AQueryUtil.setText(aq, viewHolder.tv3,
					getString(R.string.age2) + " "
							+ row.select("age").text());
			AQueryUtil.setText(aq, viewHolder.tv4, getString(R.string.active_area)
					+ " " + row.select("area_name").text());

			// push_yn "Y" shows the new_mate badge; anything else hides it with GONE so a recycled
			// row does not keep a badge.
			if (row.select("push_yn").text().equals("Y")) {
				AQueryUtil.setVisibleView(aq, viewHolder.img2);
			} else {
				AQueryUtil.setGoneView(aq, viewHolder.img2);
			}
			return convertView;
		}
	}

	/**
	 * Stops the HttpDocument threads and AQuery requests so no callback touches views after
	 * destroy, cleans the file cache when it is over 5,000,000 bytes (down to 4,000,000) and
	 * clears the bitmap memory cache.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		httpDocument.threadStop();
		AjaxCallback.cancel();
		// filecaching clear
		AQUtility.cleanCacheAsync(this, 5000000L , 4000000L);
		BitmapAjaxCallback.clearCache();
	}

	/**
	 * Deletion is offered only on the friend and match tabs; the follower tab and a position equal
	 * to the adapter's count return false, so the normal click still happens.
	 */
	AdapterView.OnItemLongClickListener itemLongClick = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			if (((curTabType == FRIEND || curTabType == MATCH_FRIEND)&&friendAdapter != null && (friendAdapter.getCount() == position))
					|| (curTabType == FOLLOWER)) {
				return false;
			}

			final Element el = (Element) parent.getAdapter().getItem(position);
			DialogUtil.confirm(mCtx, R.string.del_msg,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (curTabType == FRIEND || curTabType == MATCH_FRIEND) {
								Hashtable<String, String> params = new Hashtable<String, String>();
								// Both ids are passed through Util.SeedEncrypt before sending,
								// unlike the list requests, which send them as they are.
								params.put("user_idx", Util.SeedEncrypt(LoginInfo.seq));
								params.put("scrap_user_idx", Util.SeedEncrypt(el.select("scrap_user_idx").text()));

								httpDocument.getDocument(getUrl(R.string.url_frienddel), params, null, new HttpDocument.HttpCallBack() {
									@Override
									public void onHttpCallBackListener(Document document) {
										// On success the list restarts at page 1 without a dialog;
										// on failure the server's "detailmsg" text is shown.
										if (document.select("result").text().equals("true")) {
											page = 1;
											getFriend(false);
										} else {
											Toast.makeText(mCtx, document.select("detailmsg").text(), Toast.LENGTH_SHORT).show();
										}
									}
								}, true);
								}
						}
					}).show();

			// Consumed, so the release does not also open the profile.
			return true;
		}
	};

	/**
	 * The row's element is read before the branch, and a tap opens that user's profile with
	 * user_id, scrap_user_idx and nick_name.
	 */
	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			final Element el = (Element) parent.getAdapter().getItem(position);
			
			if(curTabType == FRIEND || curTabType == FOLLOWER)
			{
				// On the friend and follower tabs, a position equal to the adapter's count reloads
				// the current page instead of opening a profile; the match tab has no such case.
				if(friendAdapter.getCount() == position)
				{
					getFriend(true);
				}
				else
				{
					Util.moveProfile(mCtx, el.select("user_id").text(), el.select("scrap_user_idx").text(), el.select("nick_name").text());
				}
			}
			else if(curTabType == MATCH_FRIEND)
			{
				Util.moveProfile(mCtx, el.select("user_id").text(), el.select("scrap_user_idx").text(), el.select("nick_name").text());
			}
		}
	};

}
