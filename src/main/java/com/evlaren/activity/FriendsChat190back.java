/*
 * Shows a paged list for one of three tabs (friends, chats, recommendations), each loaded from its
 * own server URL as a parsed document whose Rows elements feed a tab-specific ArrayAdapter. Tab
 * buttons, the order toggle, the five page buttons and the next/back group buttons all change
 * shared state (curTabType, orderType, page) and then call getData, which routes to getFriend.
 * getFriend computes the row range for the current page, refreshes pageGroupNow through
 * Util.mPageSetBk and posts the request. Its callback stores allCnt, refills dataList and installs
 * a new adapter over a copy of it. Paging checks rely on the allCnt from the last successful
 * response, and row taps open a chat screen or a profile.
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
import android.widget.TextView;
import android.widget.Toast;

import com.evlaren.dto.LoginInfo;
import com.evlaren.http.HttpDocument;
import com.evlaren.image.ImageLoader;
import com.evlaren.util.DialogUtil;
import com.evlaren.util.Util;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class FriendsChat190back extends BaseActivity {
	/**
	 * Tab identifiers held in curTabType; the Intent extra "msg_type" is read straight into
	 * curTabType, so it is compared against these values.
	 */
	final int FRIEND = 1, CHAT = 2, RECOMMAND = 3;
	Display display;
	Button tabBtn2, tabBtn3, tabBtn4, btnOrderType;
	/**
	 * Decides which URL, adapter and row tap behaviour apply; it starts as FRIEND unless the
	 * launching Intent carries msg_type.
	 */
	int curTabType;

	ListView listView;
	/**
	 * Holds the Rows elements of the latest successful response; each adapter gets an ArrayList
	 * clone, so clearing this list on the next load leaves the shown adapter's list intact.
	 */
	ArrayList<Element> dataList;

	ArrayAdapter<Element> friendAdapter;
	ArrayAdapter<Element> chatAdapter_2;
	ArrayAdapter<Element> recommandAdapter_2;
	LayoutInflater inflater;
	ImageLoader imageLoader;
	HttpDocument httpDocument;
	/**
	 * page is 1-based and perPage fixes 50 rows per request, so page 3 requests rows 101 to 150.
	 */
	int page, perPage;
	final String TYPE_SEARCH = "search";
	final String TYPE_MORE = "more";
	String type;

	/**
	 * Values sent as order_type on every list request; only btnOrderType switches between them.
	 */
	final String ORDER_BY_NAME = "1";
	final String ORDER_BY_TIME = "2";
	String orderType;
	TextView resultTv;
	InputMethodManager imm;
	EditText srhEt;
	String defaultSrhTxt;
	String srhTxt;

	Button go1btn, go2btn, go3btn, go4btn, go5btn;
	/**
	 * pageGroupPer is the number of page buttons per group (5), pageGroupNow is the zero-based
	 * group index set from Util.mPageSetBk, and allCnt is the server's total row count, 0 until a
	 * response carries all_cnt.
	 */
	int pageGroupPer, pageGroupNow, pageMod, allCnt;

	String codyPickCnt, friendsPickCnt, CHATCnt, matchFriendsCnt;

	/**
	 * These defaults apply before onCreate, so the first request is page 1 in name order on the
	 * friend tab unless the Intent overrides the tab.
	 */
	public FriendsChat190back() {
		curTabType = FRIEND;
		dataList = new ArrayList<Element>();
		page = 1;
		perPage = 50;
		type = TYPE_SEARCH;

		orderType = ORDER_BY_NAME;
		pageGroupPer = 5;
		pageGroupNow=0;
		pageMod=0;
		allCnt=0;

		codyPickCnt = "0";
		friendsPickCnt = "0";
		CHATCnt = "0";
		matchFriendsCnt = "0";
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friends_chat);

		// The display is kept for tabInit, which splits its width across the three tab buttons.
		WindowManager winMgr = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		display = winMgr.getDefaultDisplay();
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		imageLoader = new ImageLoader(FriendsChat190back.this);
		httpDocument = new HttpDocument(FriendsChat190back.this);

		listView = (ListView) findViewById(R.id.mpl_listview);
		listView.setOnItemClickListener(itemClick);


		btnOrderType = (Button) findViewById(R.id.btn_order_type);
		btnOrderType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button text names the order a tap will switch to, so in name order it shows
				// the time label. Either branch reloads the current page with isDialog false and
				// keeps page unchanged.
				if (orderType.equals(ORDER_BY_TIME)) {
					orderType = ORDER_BY_NAME;
					btnOrderType.setText(R.string.order_type_time);
					getData(false);
				} else {
					orderType = ORDER_BY_TIME;
					btnOrderType.setText(R.string.order_type_name);
					getData(false);
				}
			}
		});
				
		Intent intent = getIntent();
		Bundle bundle = null;
		
		// A bundle without "msg_type" gives 0 from getInt, which matches no tab, so tabInit1
		// highlights nothing and getData falls to its default case and sends no request.
		if (intent != null){
			bundle = intent.getExtras();
		}
		
		if(bundle != null){
			curTabType=bundle.getInt("msg_type");
		}
		// tabInit must run first because tabInit1 uses the button fields it assigns.
		tabInit();		
		tabInit1(curTabType);
		
		// The page buttons must be found before getData, since getFriend hands them to
		// Util.mPageSetBk.
		go1btn = (Button) findViewById(R.id.go_1);
		go2btn = (Button) findViewById(R.id.go_2);
		go3btn = (Button) findViewById(R.id.go_3);
		go4btn = (Button) findViewById(R.id.go_4);
		go5btn = (Button) findViewById(R.id.go_5);
		getData(true);
		
        // Group navigation reads pageGroupNow, which getFriend sets from the last requested page,
        // not the last answered one.
        findViewById(R.id.go_next).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This moves to the first page of the next group of five only when allCnt exceeds
                // the rows counted so far at perPage (50) per page. In group 0 it needs allCnt above
                // 250 and sets page 6.
                if (allCnt > ((pageGroupNow * pageGroupPer) + pageGroupPer) * perPage) {
                    page = (pageGroupNow * pageGroupPer) + pageGroupPer + 1;
                    getData(true);
                    Toast.makeText(FriendsChat190back.this, Integer.toString(page) + " 페이지", Toast.LENGTH_SHORT).show();
                }
            }
        });
        
        findViewById(R.id.go_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Moves to the first page of the previous group, only when one exists and allCnt
                // is positive. From group 2 it sets page 2*5-5+1 = 6; in group 0 the test fails
                // and nothing happens.
                if (allCnt > 0 && ((pageGroupNow * pageGroupPer) - pageGroupPer >= 0)) {
                    page = (pageGroupNow * pageGroupPer) - pageGroupPer + 1;
                    getData(true);
                    Toast.makeText(FriendsChat190back.this, Integer.toString(page) + " 페이지", Toast.LENGTH_SHORT).show();
                }
            }
        });


	}

	/**
	 * Each tab takes a third of the display width with integer division, so a 1080-pixel display
	 * gives 360 each; all start unfocused and share tabClick.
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
	 * Gives the tab for type a focused background and white text and the other two grey 88,88,88
	 * text. CHAT and RECOMMAND also assign curTabType, FRIEND leaves it as is, and any other value
	 * changes nothing.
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
		default:
			break;
		}
	}
	/**
	 * Buttons go_1 to go_5 stand for pages group*5+1 to group*5+5 of the current group. Each jumps
	 * only if allCnt exceeds the rows before that slot at perPage (50) per page. In group 1, go_3
	 * sets page 8 and needs allCnt above 350. Nothing happens while allCnt is 0.
	 */
	public void mOnClick(View v) {
		if (allCnt > 0) {
			switch (v.getId()) {
			case R.id.go_1:
				// For the first slot the test reduces to allCnt above group*250, so in group 0 it
				// holds for any positive allCnt.
				if (allCnt > ((pageGroupPer * pageGroupNow) + 0) * perPage) {
					page = (pageGroupPer * pageGroupNow) + 1;
					getData(true);
					Toast.makeText(FriendsChat190back.this, Integer.toString(page) + " 페이지", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.go_2:
				if (allCnt > ((pageGroupPer * pageGroupNow) + 1) * perPage) {
					page = (pageGroupPer * pageGroupNow) + 2;
					getData(true);
					Toast.makeText(FriendsChat190back.this, Integer.toString(page) + " 페이지", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.go_3:
				if (allCnt > ((pageGroupPer * pageGroupNow) + 2) * perPage) {
					page = (pageGroupPer * pageGroupNow) + 3;
					getData(true);
					Toast.makeText(FriendsChat190back.this, Integer.toString(page) + " 페이지", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.go_4:
				if (allCnt > ((pageGroupPer * pageGroupNow) + 3) * perPage) {
					page = (pageGroupPer * pageGroupNow) + 4;
					getData(true);
					Toast.makeText(FriendsChat190back.this, Integer.toString(page) + " 페이지", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.go_5:
				if (allCnt > ((pageGroupPer * pageGroupNow) + 4) * perPage) {
					page = (pageGroupPer * pageGroupNow) + 5;
					getData(true);
					Toast.makeText(FriendsChat190back.this, Integer.toString(page) + " 페이지", Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
			}
		}

	}

	/**
	 * Every known tab routes to getFriend, which itself picks the URL and adapter by curTabType;
	 * an unknown tab value sends nothing.
	 */
	private void getData(boolean isDialog) {
		switch (curTabType) {
		case FRIEND:
			getFriend(isDialog);
			break;
		case CHAT:
			getFriend(isDialog);
			break;
		case RECOMMAND:
			getFriend(isDialog);
			break;
		default:
			break;
		}
	}

	private void getFriend(boolean isDialog) {
		// Inclusive 1-based row range for the page; page 2 gives from 51 and to 100.
		final int from = (page - 1) * perPage + 1;
		final int to = page * perPage;
		// pageGroupNow is refreshed from the requested page before the response arrives, which
		// keeps the page buttons and group navigation in step with page.
		pageGroupNow =Util.mPageSetBk(go1btn, go2btn, go3btn, go4btn, go5btn, page, pageGroupPer);

		Hashtable<String, String> param = new Hashtable<String, String>();
		param.put("from", String.valueOf(from));
		param.put("to", String.valueOf(to));
		// The logged-in user's id and seq go with every list request, whichever tab is active.
		param.put("user_id", LoginInfo.id);
		param.put("user_idx", LoginInfo.seq);
		param.put("order_type", orderType);

		String urls="";
		// Each tab has its own endpoint string resource resolved through getUrl; the default case
		// leaves urls empty.
		switch (curTabType) {
		case FRIEND:
			urls=getUrl(R.string.url_chat_main_friends);
			break;
		case CHAT:
			urls=getUrl(R.string.url_chat_main_list);
			break;
		case RECOMMAND:
			urls=getUrl(R.string.url_chat_main_recommands);
			break;

		default:
			break;
		}
		
		httpDocument.getDocument(urls, param, null, new HttpDocument.HttpCallBack() {
			@Override
			public void onHttpCallBackListener(Document document) {
				// Only a result text of exactly "true" changes state; otherwise the DetailMsg1
				// text is logged and the list, allCnt and adapter stay as they were.
				if (document.select("result").text().equals("true")) {
					Elements elements = document.select("Rows");
					Iterator<Element> rows = elements.iterator();

					// A response without all_cnt sets allCnt to 0, which turns off every page and
					// group button; a non-numeric value makes parseInt throw
					// NumberFormatException.
					if (document.select("all_cnt").size() == 0) {
						allCnt = 0;
					} else {
						allCnt = Integer.parseInt(document.select("all_cnt").get(0).text());
					}

					// Only the friend tab label shows the count, e.g. the friends label followed
					// by "(120)"; the other labels keep their text.
					if (curTabType == FRIEND) {
						tabBtn2.setText(getString(R.string.tab_friends_list) + "(" + String.valueOf(allCnt) + ")");
					}
					// The image cache is emptied before the new rows are bound, so images of the
					// previous page are fetched again if they reappear.
					imageLoader.clearCache();
					dataList.clear();

					while (rows.hasNext()) {
						dataList.add(rows.next());
					}
					// Each response builds a fresh adapter for the current tab and sets it on the
					// shared listView; the fields for the other tabs keep their older adapters.
					switch (curTabType) {
					case FRIEND:
						friendAdapter = new FriendAdapter(mCtx, R.layout.friends_chat_list_item1, (ArrayList<Element>) dataList
								.clone());
						listView.setAdapter(friendAdapter);
						break;
					case CHAT:
						chatAdapter_2 = new chatAdapter(mCtx, R.layout.friends_chat_list_item2, (ArrayList<Element>) dataList
								.clone());
						listView.setAdapter(chatAdapter_2);
						break;
					case RECOMMAND:
						recommandAdapter_2 = new recommandAdapter(mCtx, R.layout.friends_chat_list_item3, (ArrayList<Element>) dataList
								.clone());
						listView.setAdapter(recommandAdapter_2);
						break;

					default:
						break;
					}
				} else {
					Log.d("1", document.select("DetailMsg1").text());
				}
			}
		}, isDialog);
	}

	/**
	 * Friend and chat rows open ChatOne only when chat_yn is "Y", passing user_idx, scrap_user_idx
	 * as mate_idx and nick_name, and otherwise show a toast; recommend rows open the profile
	 * through Util.moveProfile.
	 */
	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Element el = (Element) parent.getAdapter().getItem(position);
			if (curTabType == FRIEND) {
				if (parent.getCount() == position) {
					getFriend(true);
				} else {
					if (el.select("chat_yn").text().equals("Y")) {
						Intent intent = new Intent(FriendsChat190back.this, ChatOne.class);
						// FLAG_ACTIVITY_CLEAR_TOP makes an existing ChatOne in the task come
						// forward and finishes activities above it instead of stacking another
						// copy.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

						Bundle extras = new Bundle();
						extras.putString("user_idx", el.select("user_idx").text());
						extras.putString("mate_idx", el.select("scrap_user_idx").text());
						extras.putString("nick_name", el.select("nick_name").text());
						intent.putExtras(extras);

						startActivity(intent);
					} else {
						Toast.makeText(mCtx, getString(R.string.chat_impossible_msg), Toast.LENGTH_LONG).show();
					}
				}
			} else if (curTabType == CHAT) {
				if (parent.getCount() == position) {
					getFriend(true);
				} else {
					if (el.select("chat_yn").text().equals("Y")) {
						Intent intent = new Intent(FriendsChat190back.this, ChatOne.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

						Bundle extras = new Bundle();
						extras.putString("user_idx", el.select("user_idx").text());
						extras.putString("mate_idx", el.select("scrap_user_idx").text());
						extras.putString("nick_name", el.select("nick_name").text());
						intent.putExtras(extras);

						startActivity(intent);
					} else {
						Toast.makeText(mCtx, getString(R.string.chat_impossible_msg), Toast.LENGTH_LONG).show();
					}
				}
			} else if (curTabType == RECOMMAND) {
				if (parent.getCount() == position) {
					getFriend(true);
				} else {
					Util.moveProfile(mCtx, el.select("user_id").text(), el.select("scrap_user_idx").text(), el
							.select("nick_name").text());
				}
			}

		}
	};
	/**
	 * Every tab resets page to 1 before loading so the new tab starts at its first page. The order
	 * button is shown only on the friend tab, yet orderType persists across tab switches and is
	 * still sent for the other tabs.
	 */
	View.OnClickListener tabClick = new View.OnClickListener() {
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
				// friendAdapter is dropped on every tab switch; the list keeps showing the old
				// adapter until the new response replaces it.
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
			default:
				break;
			}
		}
	};

	/**
	 * Caches a row's child views in its tag so recycled rows skip findViewById; each adapter fills
	 * only the fields its own layout provides and leaves the rest null.
	 */
	class ViewHolder {
		ImageView img1;
		ImageView img2;
		TextView tv1;
		TextView tv2;
		TextView tv3;
		TextView tv4;
		TextView tv5;
		TextView tv6;
	}

	/**
	 * Binds friend rows: the avatar from user_image_thum2 opens the profile, nick_name and
	 * self_intro fill the texts, and the new_mate icon shows only when push_yn is "Y".
	 */
	class FriendAdapter extends ArrayAdapter<Element> {

		public FriendAdapter(Context context, int textViewResourceId, List<Element> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A recycled row keeps its previous listener, texts and icon visibility, so every
			// bound field is set again on each call; INVISIBLE keeps the icon's space so rows stay
			// aligned.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.friends_chat_list_item1, null);
				viewHolder = new ViewHolder();
				viewHolder.img1 = (ImageView) convertView.findViewById(R.id.fli_img);
				viewHolder.img2 = (ImageView) convertView.findViewById(R.id.new_mate);
				viewHolder.tv1 = (TextView) convertView.findViewById(R.id.fli_nick);
				viewHolder.tv2 = (TextView) convertView.findViewById(R.id.tv_self_intro);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Element row = getItem(position);

			final String cmtUserId = row.select("user_id").text();
			final String cmtUserIdx = row.select("scrap_user_idx").text();
			final String nickName = row.select("nick_name").text();

			View.OnClickListener profileClick = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Util.moveProfile(mCtx, cmtUserId, cmtUserIdx, nickName);
				}
			};

			String userImage = row.select("user_image_thum2").text();
			// The tag is set on each bind so a recycled ImageView carries the URL of the row it
			// now shows.
			viewHolder.img1.setTag(userImage);
			viewHolder.img1.setOnClickListener(profileClick);
			imageLoader.DisplayImage(userImage, FriendsChat190back.this, viewHolder.img1, ImageView.ScaleType.FIT_XY);

			viewHolder.tv1.setText(row.select("nick_name").text());
			viewHolder.tv2.setText(row.select("self_intro").text());
			if (row.select("push_yn").text().equals("Y")) {
				viewHolder.img2.setVisibility(View.VISIBLE);
			} else {
				viewHolder.img2.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}
	}

	/**
	 * Same pattern as FriendAdapter but for chat rows: chat_date and chat_content fill the texts,
	 * and the icon depends on chat_push_yn instead of push_yn.
	 */
	class chatAdapter extends ArrayAdapter<Element> {

		public chatAdapter(Context context, int textViewResourceId, List<Element> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.friends_chat_list_item2, null);
				viewHolder = new ViewHolder();
				viewHolder.img1 = (ImageView) convertView.findViewById(R.id.fli_img);
				viewHolder.img2 = (ImageView) convertView.findViewById(R.id.new_mate);
				viewHolder.tv1 = (TextView) convertView.findViewById(R.id.fli_nick);
				viewHolder.tv2 = (TextView) convertView.findViewById(R.id.tv_chat_date);
				viewHolder.tv3 = (TextView) convertView.findViewById(R.id.tv_chat_content);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Element row = getItem(position);

			final String cmtUserId = row.select("user_id").text();
			final String cmtUserIdx = row.select("scrap_user_idx").text();
			final String nickName = row.select("nick_name").text();
			View.OnClickListener profileClick = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Util.moveProfile(mCtx, cmtUserId, cmtUserIdx, nickName);
				}
			};

			String userImage = row.select("user_image_thum2").text();
			viewHolder.img1.setTag(userImage);
			viewHolder.img1.setOnClickListener(profileClick);
			imageLoader.DisplayImage(userImage, FriendsChat190back.this, viewHolder.img1, ImageView.ScaleType.FIT_XY);

			viewHolder.tv1.setText(row.select("nick_name").text());
			viewHolder.tv2.setText(row.select("chat_date").text());
			viewHolder.tv3.setText(row.select("chat_content").text());
			if (row.select("chat_push_yn").text().equals("Y")) {
				viewHolder.img2.setVisibility(View.VISIBLE);
			} else {
				viewHolder.img2.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}
	}

	/**
	 * Recommendation rows add a pick control on tv2 that asks to add the row's user as a friend,
	 * alongside the same avatar, nickname and push_yn icon handling.
	 */
	class recommandAdapter extends ArrayAdapter<Element> {

		public recommandAdapter(Context context, int textViewResourceId, List<Element> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.friends_chat_list_item3, null);
				viewHolder = new ViewHolder();
				viewHolder.img1 = (ImageView) convertView.findViewById(R.id.fli_img);
				viewHolder.img2 = (ImageView) convertView.findViewById(R.id.new_mate);
				viewHolder.tv1 = (TextView) convertView.findViewById(R.id.fli_nick);
				viewHolder.tv2 = (TextView) convertView.findViewById(R.id.tv_chat_friend_pick);
				viewHolder.tv3 = (TextView) convertView.findViewById(R.id.fli_age);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			Element row = getItem(position);
			// cmtUserIdx is scrap_user_idx, which is the value addFriend receives.
			final String cmtUserId = row.select("user_id").text();
			final String cmtUserIdx = row.select("scrap_user_idx").text();
			final String nickName = row.select("nick_name").text();

			View.OnClickListener profileClick = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Util.moveProfile(mCtx, cmtUserId, cmtUserIdx, nickName);
				}
			};
			View.OnClickListener friendPickClick = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					addFriend(cmtUserIdx);
				}
			};

			String userImage = row.select("user_image_thum2").text();
			viewHolder.img1.setTag(userImage);
			viewHolder.img1.setOnClickListener(profileClick);
			imageLoader.DisplayImage(userImage, FriendsChat190back.this, viewHolder.img1, ImageView.ScaleType.FIT_XY);
			viewHolder.tv1.setText(row.select("nick_name").text());
			viewHolder.tv2.setOnClickListener(friendPickClick);
			if (row.select("push_yn").text().equals("Y")) {
				viewHolder.img2.setVisibility(View.VISIBLE);
			} else {
				viewHolder.img2.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}
	}

	/**
	 * Proceeds only when Util.nickCheck returns true, then shows a confirm dialog whose listener
	 * posts user_idx and scrap_user_idx to url_scrap_user. A "true" result toasts and reloads the
	 * current tab and page with getData(false); otherwise the toast shows the lowercase detailmsg
	 * element, not DetailMsg1.
	 */
	private void addFriend(final String user_seq) {
		if (Util.nickCheck(mCtx)) {
			DialogUtil.confirm(mCtx, getString(R.string.are_you_add_friend), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Hashtable<String, String> scrapParams = new Hashtable<String, String>();
					scrapParams.put("user_idx", LoginInfo.seq);
					scrapParams.put("scrap_user_idx", user_seq);

					httpDocument.getDocument(getUrl(R.string.url_scrap_user), scrapParams, null,
							new HttpDocument.HttpCallBack() {
								@Override
								public void onHttpCallBackListener(Document document) {
									if (document.select("result").text().equals("true")) {
										Toast.makeText(mCtx, R.string.complete_add_friend, Toast.LENGTH_SHORT).show();
										getData(false);
									} else {
										Toast.makeText(mCtx, document.select("detailmsg").text(), Toast.LENGTH_SHORT).show();
									}
								}
							}, true);
				}
			}).show();

		}
	}

	/**
	 * Empties the image cache and stops the worker threads of both helpers before the base class
	 * finishes destruction.
	 */
	@Override
	protected void onDestroy() {
		imageLoader.clearCache();
		imageLoader.stopThread();
		httpDocument.threadStop();
		super.onDestroy();
	}
}
