/*
 * Shows the signed-in user's friends, chat partners and recommended users as three tabs over one
 * ListView, with rows fetched from the server through HttpDocument as jsoup Elements. The fields
 * curTabType, page, perPage and orderType together decide which URL getFriend calls and which row
 * range it asks for. Each answer refills dataList and hands a copy of it to a new adapter built
 * for the current tab. getScrapCnt fetches the counts shown in the tab labels separately. Row
 * clicks open a chat or a profile, and the recommend tab's add action reloads the list through
 * getData. onDestroy clears the lists and stops pending requests and caches.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.AQUtility;
import com.evlaren.dto.LoginInfo;
import com.evlaren.http.HttpDocument;
import com.evlaren.util.AQueryUtil;
import com.evlaren.util.DialogUtil;
import com.evlaren.util.HangulUtils;
import com.evlaren.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class FriendsChat extends BaseActivity {
	LayoutInflater inflater;
	InputMethodManager imm;
	HttpDocument httpDocument;
	AQuery listAQ;
	Display display;

	EditText srhEt;
	TextView resultTv;
	ListView listView;
	Button btnOrderType;
	/**
	 * One adapter per tab; getFriend builds a fresh one on each answer and clears the previous
	 * ones, and onDestroy clears whichever exist.
	 */
	ArrayAdapter<Element> friendAdapter;
	ArrayAdapter<Element> chatAdapter_2;
	ArrayAdapter<Element> recommandAdapter_2;
	Button tabBtn2, tabBtn3, tabBtn4;

	/**
	 * Rows per request; with page it gives the from/to range in getFriend and the page-button
	 * limits in mOnClick.
	 */
	int perPage;
	String type;
	String defaultSrhTxt;
	String srhTxt;

	/**
	 * Tab ids; they are also the values expected in the launching intent's "msg_type" extra.
	 */
	final int FRIEND = 1, CHAT = 2, RECOMMAND = 3;
	int curTabType = FRIEND;

	/**
	 * One-based page number; tab clicks reset it to 1 and the page buttons set it.
	 */
	int page;

	/**
	 * Working buffer for the latest answer's rows; adapters get a clone of it, so clearing it
	 * never empties a shown list.
	 */
	ArrayList<Element> dataList = new ArrayList<Element>();

	final String TYPE_SEARCH = "search", TYPE_MORE = "more";

	/**
	 * Sent as "order_type"; orderType is only ever assigned one of these two constants, which is
	 * why getData can compare it by reference.
	 */
	final String ORDER_BY_NAME = "1";
	final String ORDER_BY_TIME = "2";
	String orderType = ORDER_BY_NAME;

	/**
	 * Page buttons cover pageGroupPer pages starting after pageGroupNow full groups.
	 */
	int pageGroupPer = 5, pageGroupNow = 0, pageMod = 0;
	/**
	 * Total row count from the last list answer; 0 when the answer has no all_cnt, which disables
	 * every page button.
	 */
	int allCnt = 0;

	/**
	 * Counts from getScrapCnt, kept as the server's text and appended to the tab labels.
	 */
	String matchFriendsCnt = "0";
	String chatCnt = "0";
	String pushNew = "0";
	String followerCnt = "0";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friends_chat);

		// Start on page 1 with up to 1000 rows, so the first request asks for rows 1 to 1000.
		page = 1;
		perPage = 1000;
		type = TYPE_SEARCH;

		WindowManager winMgr = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		display = winMgr.getDefaultDisplay();

		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		httpDocument = new HttpDocument(this);

		listView = (ListView) findViewById(R.id.mpl_listview);
		listView.setOnItemClickListener(itemClick);
		
		btnOrderType = (Button) findViewById(R.id.btn_order_type);
		btnOrderType.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button label always names the other order, the one a click will switch to,
				// and each toggle reloads the list at once.
				if (orderType.equals(ORDER_BY_TIME)) {
					orderType = ORDER_BY_NAME;
					btnOrderType.setText(R.string.order_type_time);
					getData(true);
				} else {
					orderType = ORDER_BY_TIME;
					btnOrderType.setText(R.string.order_type_name);
					getData(true);
				}
			}
		});

		// Bundle.getInt returns 0 when "msg_type" is missing; with 0 or any value other than the
		// three tab ids, no tab is highlighted and getData matches no case, so no list is
		// requested.
		Intent oIntent = getIntent();
		Bundle oBundle = null;
		if (oIntent != null)
			oBundle = oIntent.getExtras();
		if (oBundle != null)
			curTabType = oBundle.getInt("msg_type");

		// tabInit must run first because it looks up the tab buttons that tabInit1 recolours.
		tabInit();
		tabInit1(curTabType);

		// Created before the requests whose answers build the adapters, since every getView
		// recycles this AQuery onto its row.
		listAQ = new AQuery(this);

		// Two independent requests: one for the tab label counts, one for the rows of the current
		// tab.
		getScrapCnt(true);
		getData(true);
	}

	/**
	 * Looks up the three tab buttons, gives each a third of the display width, marks all of them
	 * unfocused and routes their clicks to tabClick.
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
	 * Highlights the tab for the given type and greys the other two. The FRIEND case leaves
	 * curTabType as it is, while the other cases also store the type.
	 */
	private void tabInit1(int type) {
		switch (type) {
		case FRIEND:
			tabBtn2.setBackgroundResource(R.drawable.focus_btn);
			tabBtn3.setBackgroundResource(R.drawable.none_btn);
			tabBtn4.setBackgroundResource(R.drawable.none_btn);
			tabBtn2.setTextColor(Color.WHITE);
			tabBtn3.setTextColor(Color.rgb(88, 88, 88));
			tabBtn4.setTextColor(Color.rgb(88, 88, 88));
			break;
		case CHAT:
			curTabType = CHAT;
			tabBtn2.setBackgroundResource(R.drawable.none_btn);
			tabBtn3.setBackgroundResource(R.drawable.focus_btn);
			tabBtn4.setBackgroundResource(R.drawable.none_btn);
			tabBtn3.setTextColor(Color.WHITE);
			tabBtn2.setTextColor(Color.rgb(88, 88, 88));
			tabBtn4.setTextColor(Color.rgb(88, 88, 88));
			break;
		case RECOMMAND:
			curTabType = RECOMMAND;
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
	 * Each tab switch restores page 1 and shows the order button only on the friend tab. It calls
	 * getFriend directly, so the fast-scroll setting stays as the last getData call left it.
	 */
	OnClickListener tabClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mpl_tab2:
				curTabType = FRIEND;
				tabBtn2.setBackgroundResource(R.drawable.focus_btn);
				tabBtn3.setBackgroundResource(R.drawable.none_btn);
				tabBtn4.setBackgroundResource(R.drawable.none_btn);
				tabBtn2.setTextColor(Color.WHITE);
				tabBtn3.setTextColor(Color.rgb(88, 88, 88));
				tabBtn4.setTextColor(Color.rgb(88, 88, 88));
				btnOrderType.setVisibility(View.VISIBLE);
				page = 1;
				friendAdapter = null;
				getFriend(true);
				break;
			case R.id.mpl_tab3:
				curTabType = CHAT;
				tabBtn2.setBackgroundResource(R.drawable.none_btn);
				tabBtn3.setBackgroundResource(R.drawable.focus_btn);
				tabBtn4.setBackgroundResource(R.drawable.none_btn);
				tabBtn3.setTextColor(Color.WHITE);
				tabBtn2.setTextColor(Color.rgb(88, 88, 88));
				tabBtn4.setTextColor(Color.rgb(88, 88, 88));
				btnOrderType.setVisibility(View.GONE);
				page = 1;
				friendAdapter = null;
				getFriend(true);
				break;
			case R.id.mpl_tab4:
				curTabType = RECOMMAND;
				tabBtn2.setBackgroundResource(R.drawable.none_btn);
				tabBtn3.setBackgroundResource(R.drawable.none_btn);
				tabBtn4.setBackgroundResource(R.drawable.focus_btn);
				tabBtn4.setTextColor(Color.WHITE);
				tabBtn2.setTextColor(Color.rgb(88, 88, 88));
				tabBtn3.setTextColor(Color.rgb(88, 88, 88));
				btnOrderType.setVisibility(View.GONE);
				page = 1;
				friendAdapter = null;
				getFriend(true);
				break;
			}
		}
	};

	/**
	 * On a "true" result the four count tags are read with get(0), so each must be present or the
	 * callback throws. A label ends up as the tab text plus the count in parentheses, e.g.
	 * "Chat(3)".
	 */
	private void getScrapCnt(final boolean isDialog) {
		Hashtable<String, String> param = new Hashtable<String, String>();
		param.put("user_idx", LoginInfo.seq);

		httpDocument.getDocument(getUrl(R.string.url_chat_cnt), param, null,
				new HttpDocument.HttpCallBack() {
					@Override
					public void onHttpCallBackListener(Document document) {
						if (document.select("result").text().equals("true")) {
							matchFriendsCnt = document.select(
									"match_friends_cnt").get(0).text();
							pushNew = document.select("push_new").get(0).text();
							chatCnt = document.select("chat_cnt").get(0).text();
							followerCnt = document.select("follower_cnt")
									.get(0).text();

							tabBtn2.setText(getString(R.string.tab_friends_list)
									+ "(" + matchFriendsCnt + ")");
							tabBtn3.setText(getString(R.string.tab_friends_chat)
									+ "(" + chatCnt + ")");
							tabBtn4.setText(getString(R.string.tab_friends_recommand) + "(" + followerCnt
									+ ")");
						} else {
							Log.d("1", document.select("DetailMsg1").text());
						}
					}
				}, isDialog);
	}

	/**
	 * Worked example with pageGroupNow 0 and perPage 1000: go_3 needs allCnt above 2000 and loads
	 * page 3, which requests rows 2001 to 3000. Clicks do nothing while allCnt is 0.
	 */
	public void mOnClick(View v) {
		if (allCnt > 0) {
			switch (v.getId()) {
			case R.id.go_1:
				// Page buttons count perPage rows per page inside groups of pageGroupPer pages; go_2
				// needs allCnt above perPage and selects page 2.
				if (allCnt > (pageGroupPer * pageGroupNow + 0) * perPage) {
					page = pageGroupPer * pageGroupNow + 1;
					getData(true);
					Toast.makeText(this,
							Integer.toString(page) + " 페이지",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.go_2:
				if (allCnt > (pageGroupPer * pageGroupNow + 1) * perPage) {
					page = pageGroupPer * pageGroupNow + 2;
					getData(true);
					Toast.makeText(this,
							Integer.toString(page) + " 페이지",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.go_3:
				if (allCnt > (pageGroupPer * pageGroupNow + 2) * perPage) {
					page = pageGroupPer * pageGroupNow + 3;
					getData(true);
					Toast.makeText(this,
							Integer.toString(page) + " 페이지",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.go_4:
				if (allCnt > (pageGroupPer * pageGroupNow + 3) * perPage) {
					page = pageGroupPer * pageGroupNow + 4;
					getData(true);
					Toast.makeText(this,
							Integer.toString(page) + " 페이지",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.go_5:
				if (allCnt > (pageGroupPer * pageGroupNow + 4) * perPage) {
					page = pageGroupPer * pageGroupNow + 5;
					getData(true);
					Toast.makeText(this, 
							Integer.toString(page) + " 페이지", 
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	/**
	 * Sets fast scrolling for the current tab before loading. The chat and recommend adapters
	 * provide no sections, so fast scrolling stays off for them.
	 */
	private void getData(boolean isDialog) {
		switch (curTabType) {
		case FRIEND:
			// Only name order scrolls fast by section, because FriendAdapter's sections follow
			// nickname initials.
			if(orderType == ORDER_BY_TIME) {
				listView.setFastScrollEnabled(false);
			} else {
				listView.setFastScrollEnabled(true);
			}

			getFriend(isDialog);
			break;
		case CHAT:
			listView.setFastScrollEnabled(false);
			
			getFriend(isDialog);
			break;
		case RECOMMAND:
			listView.setFastScrollEnabled(false);
			
			getFriend(isDialog);
			break;
		}
	}

	/**
	 * Requests one page of rows for the current tab and, when the answer arrives, rebuilds that
	 * tab's adapter and sets it on the list.
	 */
	private void getFriend(boolean isDialog) {
		// Example: page 2 with perPage 1000 gives from 1001 and to 2000.
		final int from = (page - 1) * perPage + 1;
		final int to = page * perPage;

		Hashtable<String, String> param = new Hashtable<String, String>();
		param.put("from", String.valueOf(from));
		param.put("to", String.valueOf(to));
		param.put("user_id", LoginInfo.id);
		param.put("user_idx", LoginInfo.seq);
		param.put("order_type", orderType); // 1(이름순) 2(시간순)
		
		// Stays empty if curTabType matches none of the tabs.
		String urls = "";
		
		switch (curTabType) {
		case FRIEND:
			urls = getUrl(R.string.url_chat_main_friends);
			break;
		case CHAT:
			urls = getUrl(R.string.url_chat_main_list);
			break;
		case RECOMMAND:
			urls = getUrl(R.string.url_chat_main_recommands);
			break;
		}
		
		httpDocument.getDocument(urls, param, null,
				new HttpDocument.HttpCallBack() {
					@Override
					public void onHttpCallBackListener(Document document) {
						if (document.select("result").text().equals("true")) {
							Elements el = document.select("Rows");

							// Missing all_cnt counts as 0; a non-numeric value would make parseInt
							// throw inside the callback.
							if (document.select("all_cnt").size() == 0) {
								allCnt = 0;
							} else {
								allCnt = Integer.parseInt(document
										.select("all_cnt").get(0).text());
							}

							/* 데이터매핑 */

							dataList.clear();
							for (Iterator<Element> it = el.iterator(); it
									.hasNext();) {
								dataList.add(it.next());
							}

							// ArrayAdapter keeps the list it was given, so clear() empties the
							// list the old adapter shows, and the ListView goes blank until the
							// new adapter is set below.
							if (friendAdapter != null) {
								friendAdapter.clear();
							}
							if (chatAdapter_2 != null) {
								chatAdapter_2.clear();
							}
							if (recommandAdapter_2 != null) {
								recommandAdapter_2.clear();
							}
							switch (curTabType) {
							case FRIEND:
								// The clone gives the adapter its own list; without it, the next
								// dataList.clear() would also empty this adapter's rows.
								friendAdapter = new FriendAdapter(
										mCtx,
										R.layout.friends_chat_list_item1,
										(ArrayList<Element>) dataList.clone());
								listView.setAdapter(friendAdapter);
								// Tells the user which order the freshly loaded friend list uses.
								if (orderType.equals(ORDER_BY_NAME)) {
									Toast.makeText(FriendsChat.this,
											getString(R.string.msg_order_type_name),
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(FriendsChat.this,
											getString(R.string.msg_order_type_time),
											Toast.LENGTH_SHORT).show();
								}
								break;
							case CHAT:
								chatAdapter_2 = new chatAdapter(
										mCtx,
										R.layout.friends_chat_list_item2,
										(ArrayList<Element>) dataList.clone());

								listView.setAdapter(chatAdapter_2);

								break;
							case RECOMMAND:
								recommandAdapter_2 = new recommandAdapter(
										mCtx,
										R.layout.friends_chat_list_item3,
										(ArrayList<Element>) dataList.clone());
								listView.setAdapter(recommandAdapter_2);
								break;
							}
						} else {
							Log.d("1", document.select("DetailMsg1").text());
						}
					}
				}, isDialog);
	}

	OnItemClickListener itemClick = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// The clicked row and the row count are taken from whichever adapter the list currently
			// holds: after a tab switch the new tab's adapter comes only with its answer.
			Element el = (Element) parent.getAdapter().getItem(position);
			// Friend and chat rows open a one-to-one chat only when the row's chat_yn is "Y" and
			// otherwise show a notice. Recommend rows open the profile instead. A position equal
			// to the row count requests the list again.
			if (curTabType == FRIEND) {
				if (parent.getCount() == position) {
					getFriend(true);
				} else {
					if(el.select("chat_yn").text().equals("Y")) {
						Intent intent = new Intent(FriendsChat.this, ChatOne.class);
						// CLEAR_TOP reuses a ChatOne already in the task and closes anything above
						// it, instead of stacking another chat screen.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

						Bundle bundle = new Bundle();
						bundle.putString("user_idx", el.select("user_idx").text());
						// The chat partner's id is read from the row's scrap_user_idx tag, and the
						// caller's own id from its user_idx tag.
						bundle.putString("mate_idx", el.select("scrap_user_idx").text());
						bundle.putString("nick_name", el.select("nick_name").text());

						intent.putExtras(bundle);
						startActivity(intent);
					} else {
						Toast.makeText(mCtx, getString(R.string.chat_impossible_msg), Toast.LENGTH_LONG).show();
					}
				}
			} else if (curTabType == CHAT) {
				if (parent.getCount() == position) {
					getFriend(true);
				} else {
					if(el.select("chat_yn").text().equals("Y")) {
						Intent intent = new Intent(FriendsChat.this, ChatOne.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

						Bundle bundle = new Bundle();
						bundle.putString("user_idx", el.select("user_idx").text());
						bundle.putString("mate_idx", el.select("scrap_user_idx").text());
						bundle.putString("nick_name", el.select("nick_name").text());

						intent.putExtras(bundle);
						startActivity(intent);
					} else {
						Toast.makeText(mCtx, getString(R.string.chat_impossible_msg), Toast.LENGTH_LONG).show();
					}
				}
			} else if (curTabType == RECOMMAND) {
				if (parent.getCount() == position) {
					getFriend(true);
				} else {
					// Profile navigation takes the user id, the scrap_user_idx value and the
					// nickname from the row, the same three values the rows' image clicks use.
					Util.moveProfile(mCtx, el.select("user_id").text(), el.select("scrap_user_idx").text(), el.select("nick_name").text());
				}
			}
		}
	};

	/**
	 * Only proceeds when Util.nickCheck allows it. After the user confirms, it sends the scrap
	 * request for user_seq. On success it reloads the current tab through getData(false); on
	 * failure it shows the server's detailmsg text.
	 */
	private void addFriend(final String user_seq) {
		if (Util.nickCheck(mCtx)) {
			DialogUtil.confirm(mCtx,
					getString(R.string.are_you_add_friend),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Hashtable<String, String> scrapParams = new Hashtable<String, String>();
							scrapParams.put("user_idx", LoginInfo.seq);
							scrapParams.put("scrap_user_idx", user_seq);
							httpDocument.getDocument(
									getUrl(R.string.url_scrap_user),
									scrapParams, null,
									new HttpDocument.HttpCallBack() {
										@Override
										public void onHttpCallBackListener(
												Document document) {
											if (document.select("result").text().equals("true")) {
												Toast.makeText(
														mCtx,
														R.string.complete_add_friend,
														Toast.LENGTH_SHORT)
														.show();
												// Reloads so the list reflects the new friend,
												// passing false to getDocument instead of the true
												// used by the scrap request itself.
												getData(false);											
											} else {
												Toast
														.makeText(
																mCtx,
																document.select("detailmsg").text(),
																Toast.LENGTH_SHORT)
														.show();
											}
										}
									}, true);
						}
					}).show();
		}
	}

	/**
	 * Friend rows with a section index for fast scrolling, keyed by the initial sound of each
	 * nickname's first character.
	 */
	class FriendAdapter extends ArrayAdapter<Element> implements SectionIndexer {
		HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();

		String[] sections;

		public FriendAdapter(Context context, int textViewResourceId,
				List<Element> items) {
			super(context, textViewResourceId, items);

			// Each row must have a non-empty nick_name, otherwise substring(0, 1) throws while the
			// adapter is built.
			for (int x = 0, size = items.size(); x < size; x++) {
				String ch = items.get(x).select("nick_name").text()
						.substring(0, 1);

				ch = HangulUtils.getHangulInitialSound(ch.toUpperCase());

				// Only the first position of each key is kept. Example: rows 0 and 2 share a key
				// and row 1 has another, so the map holds positions 0 and 1.
				if (alphaIndexer.get(ch) == null)
					alphaIndexer.put(ch, x);
			}

			// Sections are the distinct keys in String sort order, so section i jumps to the first
			// row of the i-th sorted key.
			Set<String> sectionLetters = alphaIndexer.keySet();
			// create a list from the set to sort
			ArrayList<String> sectionList = new ArrayList<String>(
					sectionLetters);
			Collections.sort(sectionList);
			sections = new String[sectionList.size()];
			sectionList.toArray(sections);
		}

		@Override
		public int getPositionForSection(int section) {
			// section must be within the sections array; the lookup never fails for a valid index
			// because every section came from a map key.
			return alphaIndexer.get(sections[section]);
		}

		@Override
		public int getSectionForPosition(int position) {
			// Every position reports section 0.
			return 0;
		}

		@Override
		public Object[] getSections() {
			return sections;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// New rows are inflated once and their views cached in a ViewHolder tag, and recycled
			// rows reuse that holder. This only works because each adapter recycles rows from its
			// own layout.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.friends_chat_list_item1,
						null);
				viewHolder = new ViewHolder();

				viewHolder.img1 = (ImageView) convertView.findViewById(R.id.fli_img);
				viewHolder.img2 = (ImageView) convertView.findViewById(R.id.new_mate);
				viewHolder.chat_on = (ImageView) convertView.findViewById(R.id.iv_chat_on);
				viewHolder.chat_off = (ImageView) convertView.findViewById(R.id.iv_chat_off);
				viewHolder.tv1 = (TextView) convertView.findViewById(R.id.fli_nick);
				viewHolder.tv2 = (TextView) convertView.findViewById(R.id.tv_self_intro);
				viewHolder.progress = (ProgressBar) convertView.findViewById(R.id.progress);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			final Element row = getItem(position);
			final String cmtUserId = row.select("user_id").text();
			final String cmtUserIdx = row.select("scrap_user_idx").text();
			final String nickName = row.select("nick_name").text();

			OnClickListener profileClick = new OnClickListener() {
				@Override
				public void onClick(View v) {
					Util.moveProfile(mCtx, cmtUserId, cmtUserIdx, nickName);
				}
			};

			// recycle points the shared AQuery at this row, so image loads and text updates land
			// in the right recycled view.
			final AQuery aq = listAQ.recycle(convertView);
			AQueryUtil.displayListImgaeFileCache(aq, viewHolder.img1, viewHolder.progress, row.select("user_image_thum1").text(), profileClick, 60);
			AQueryUtil.setText(aq, viewHolder.tv1, row.select("nick_name").text());
			AQueryUtil.setText(aq, viewHolder.tv2, row.select("self_intro").text());

			// Exactly one of the chat on/off icons is shown, chosen by the row's chat_yn, so a
			// recycled row never keeps the previous row's icon.
			if(row.select("chat_yn").text().equals("Y")) {
				AQueryUtil.setVisibleView(aq, viewHolder.chat_on);
				AQueryUtil.setGoneView(aq, viewHolder.chat_off);
			} else {
				AQueryUtil.setVisibleView(aq, viewHolder.chat_off);
				AQueryUtil.setGoneView(aq, viewHolder.chat_on);
			}

			return convertView;
		}
	}

	/**
	 * Chat rows show the partner's image, nickname, last chat date and content, plus a marker
	 * icon.
	 */
	class chatAdapter extends ArrayAdapter<Element> {
		public chatAdapter(Context context, int textViewResourceId,
				List<Element> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.friends_chat_list_item2,
						null);
				viewHolder = new ViewHolder();

				viewHolder.img1 = (ImageView) convertView.findViewById(R.id.fli_img);
				viewHolder.img2 = (ImageView) convertView.findViewById(R.id.new_mate);
				viewHolder.tv1 = (TextView) convertView.findViewById(R.id.fli_nick);
				viewHolder.tv2 = (TextView) convertView.findViewById(R.id.tv_chat_date);
				viewHolder.tv3 = (TextView) convertView.findViewById(R.id.tv_chat_content);
				viewHolder.progress = (ProgressBar) convertView.findViewById(R.id.progress);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			final Element row = getItem(position);

			final String cmtUserId = row.select("user_id").text();
			final String cmtUserIdx = row.select("scrap_user_idx").text();
			final String nickName = row.select("nick_name").text();

			OnClickListener profileClick = new OnClickListener() {
				@Override
				public void onClick(View v) {
					Util.moveProfile(mCtx, cmtUserId, cmtUserIdx, nickName);
				}
			};

			final AQuery aq = listAQ.recycle(convertView);
			AQueryUtil.displayListImgaeFileCache(aq, viewHolder.img1, viewHolder.progress, row.select("user_image_thum1").text(), profileClick, 60);
			AQueryUtil.setText(aq, viewHolder.tv1, row.select("nick_name").text());
			AQueryUtil.setText(aq, viewHolder.tv2, row.select("chat_date").text());
			AQueryUtil.setText(aq, viewHolder.tv3, row.select("chat_content").text());

			// The marker icon shows when chat_push_yn is "Y"; otherwise it is hidden through
			// setInisibleView, which also resets recycled rows.
			if (row.select("chat_push_yn").text().equals("Y")) {
				AQueryUtil.setVisibleView(aq, viewHolder.img2);
			} else {
				AQueryUtil.setInisibleView(aq, viewHolder.img2);
			}

			return convertView;
		}
	}

	/**
	 * Recommend rows show image and nickname; their pick text starts addFriend for that row's
	 * scrap_user_idx.
	 */
	class recommandAdapter extends ArrayAdapter<Element> {
		public recommandAdapter(Context context, int textViewResourceId,
				List<Element> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.friends_chat_list_item3,
						null);
				viewHolder = new ViewHolder();

				viewHolder.img1 = (ImageView) convertView.findViewById(R.id.fli_img);
				viewHolder.tv1 = (TextView) convertView.findViewById(R.id.fli_nick);
				viewHolder.tv2 = (TextView) convertView.findViewById(R.id.tv_chat_friend_pick);
				viewHolder.progress = (ProgressBar) convertView.findViewById(R.id.progress);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			final Element row = getItem(position);
			final String cmtUserId = row.select("user_id").text();
			final String cmtUserIdx = row.select("scrap_user_idx").text();
			final String nickName = row.select("nick_name").text();

			OnClickListener profileClick = new OnClickListener() {
				@Override
				public void onClick(View v) {
					Util.moveProfile(mCtx, cmtUserId, cmtUserIdx, nickName);
				}
			};

			OnClickListener friendPickClick = new OnClickListener() {
				@Override
				public void onClick(View v) {
					addFriend(cmtUserIdx);
				}
			};

			final AQuery aq = listAQ.recycle(convertView);
			AQueryUtil.displayListImgaeFileCache(aq, viewHolder.img1, viewHolder.progress, row.select("user_image_thum1").text(), profileClick, 60);
			AQueryUtil.setText(aq, viewHolder.tv1, row.select("nick_name").text());
			AQueryUtil.setOnClick(aq, viewHolder.tv2, friendPickClick);

			return convertView;
		}
	}

	/**
	 * One holder type for all three row layouts; each adapter fills only the fields its layout
	 * has, so the rest stay null and must not be touched.
	 */
	class ViewHolder {
		ImageView img1;
		ImageView img2;
		ImageView chat_on;
		ImageView chat_off;
		TextView tv1;
		TextView tv2;
		TextView tv3;
		TextView tv4;
		TextView tv5;
		TextView tv6;
		ProgressBar progress;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Empties the row buffer and every adapter that exists, so the list views drop their rows.
		dataList.clear();
		if(friendAdapter != null) friendAdapter.clear();
		if(chatAdapter_2 != null) chatAdapter_2.clear();
		if(recommandAdapter_2 != null) recommandAdapter_2.clear();
		
		// Stops HttpDocument's work and cancels AQuery requests so no callback updates this
		// finished activity.
		httpDocument.threadStop();
		AjaxCallback.cancel();
		// Asks AQuery to trim its file cache using the two byte sizes given, then clears the
		// in-memory bitmap cache.
		AQUtility.cleanCacheAsync(this, 5000000, 4000000);
		BitmapAjaxCallback.clearCache();
	}
}
