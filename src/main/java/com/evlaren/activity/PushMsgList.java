/*
 * An Android screen that lists the signed-in user's push notifications under five tabs (reply,
 * comment, follower, mate, talk), ten rows per page. curTabType picks the tab, and page and
 * perPage give the row range that getReply requests from the server. The XML reply is parsed with
 * jsoup. It sets allCnt and the header count, and it rebuilds the list through ScrapAdapter. The
 * paging buttons move within groups of pageGroupPer pages, and tapping a row opens a screen that
 * depends on the tab. curTabType is saved and restored so that a recreated screen keeps its tab.
 */
package com.evlaren.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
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
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.AQUtility;
import com.evlaren.dto.LoginInfo;
import com.evlaren.http.HttpDocument;
import com.evlaren.util.AQueryUtil;
import com.evlaren.util.Util;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class PushMsgList extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_msg_list);
		WindowManager winMgr = (WindowManager) getSystemService(WINDOW_SERVICE);
		display = winMgr.getDefaultDisplay();
		this.inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		this.imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		this.httpDocument = new HttpDocument(this);
		this.tvSelectTab  = (TextView)findViewById(R.id.tv_select_tab);
		this.listView     = (ListView) findViewById(R.id.mpl_listview);
		this.listView.setOnItemClickListener(this.itemClick);

		final Intent it = getIntent();
		Bundle bundle = null; 
		if (it != null){ 
			bundle = it.getExtras();
		}
		if (bundle != null){
			// Bundle.getInt returns 0 when the key is absent, so an intent without msg_type opens
			// the REPLY tab.
			this.curTabType = bundle.getInt("msg_type");
		}
		// A recreated screen (e.g. on rotation) shows and loads the tab it had, not the intent's.
		if (savedInstanceState != null){
			this.curTabType = savedInstanceState.getInt("curTabType");
		}
		// tabInit must run before tabInit1, because it looks up the five tab buttons that tabInit1
		// then recolours; tabInit1 changes only the highlight and loads nothing.
		tabInit();
		tabInit1(curTabType);
		go1btn=(Button) findViewById(R.id.go_1);
		go2btn=(Button) findViewById(R.id.go_2);
		go3btn=(Button) findViewById(R.id.go_3);
		go4btn=(Button) findViewById(R.id.go_4);
		go5btn=(Button) findViewById(R.id.go_5);
		this.listAQ=new AQuery(this);
		// The load comes after the go buttons and listView are set, because getReply passes go1btn
		// to go5btn to Util.mPageSet and its callback fills listView.
		this.getData(true);
		
		findViewById(R.id.go_next).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				// jump to the first page of the next page group
				if(allCnt>(pageGroupNow*pageGroupPer+pageGroupPer)*perPage){
					page=(pageGroupNow*pageGroupPer+pageGroupPer)+1;
					getData(true);
					Toast.makeText(PushMsgList.this, Integer.toString(page)+" 페이지", Toast.LENGTH_SHORT).show();
				}
			}
		});
		findViewById(R.id.go_back).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				// jump to the first page of the previous page group
				if(allCnt>0){
					// Example: from group 1 this gives 0 and moves to page 1; from group 0 it
					// gives -5, so the first group ignores the tap.
					if((pageGroupNow*pageGroupPer-pageGroupPer)>=0){
						page=(pageGroupNow*pageGroupPer-pageGroupPer)+1;
						getData(true);
						Toast.makeText(PushMsgList.this, Integer.toString(page)+" 페이지", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
	
	/**
	 * Each tab button gets a fifth of the display width, for example 216 pixels on a 1080-pixel
	 * display. Reply starts highlighted, and all five buttons share tabClick.
	 */
	private void tabInit(){
		tabBtn1 = (Button) findViewById(R.id.mpl_tab1);
		tabBtn2 = (Button) findViewById(R.id.mpl_tab2);
		tabBtn3 = (Button) findViewById(R.id.mpl_tab3);
		tabBtn4 = (Button) findViewById(R.id.mpl_tab4);
		tabBtn5 = (Button) findViewById(R.id.mpl_tab5);
		tabBtn1.setWidth(display.getWidth()/5);
		tabBtn2.setWidth(display.getWidth()/5);
		tabBtn3.setWidth(display.getWidth()/5);
		tabBtn4.setWidth(display.getWidth()/5);
		tabBtn5.setWidth(display.getWidth()/5);
		tabBtn1.setBackgroundResource(R.drawable.m_reply_over);
		tabBtn2.setBackgroundResource(R.drawable.m_comment);		
		tabBtn3.setBackgroundResource(R.drawable.m_follower);
		tabBtn4.setBackgroundResource(R.drawable.m_mate);
		tabBtn5.setBackgroundResource(R.drawable.m_talk);
		tabBtn1.setOnClickListener(tabClick);
		tabBtn2.setOnClickListener(tabClick);
		tabBtn3.setOnClickListener(tabClick);
		tabBtn4.setOnClickListener(tabClick);
		tabBtn5.setOnClickListener(tabClick);
	} 
	/**
	 * Takes a tab constant, not a view id, and only swaps backgrounds; a value that matches no
	 * case keeps the highlight tabInit set.
	 */
	private void tabInit1(int type){
		switch(type){
			case REPLY:
				tabBtn1.setBackgroundResource(R.drawable.m_reply_over);
				tabBtn2.setBackgroundResource(R.drawable.m_comment);		
				tabBtn3.setBackgroundResource(R.drawable.m_follower);
				tabBtn4.setBackgroundResource(R.drawable.m_mate);
				tabBtn5.setBackgroundResource(R.drawable.m_talk);
				
				break;
			case COMMENT:
				tabBtn1.setBackgroundResource(R.drawable.m_reply);
				tabBtn2.setBackgroundResource(R.drawable.m_comment_over);		
				tabBtn3.setBackgroundResource(R.drawable.m_follower);
				tabBtn4.setBackgroundResource(R.drawable.m_mate);
				tabBtn5.setBackgroundResource(R.drawable.m_talk);
				break;
			case FOLLOWER:
				tabBtn1.setBackgroundResource(R.drawable.m_reply);
				tabBtn2.setBackgroundResource(R.drawable.m_comment);		
				tabBtn3.setBackgroundResource(R.drawable.m_follower_over);
				tabBtn4.setBackgroundResource(R.drawable.m_mate);
				tabBtn5.setBackgroundResource(R.drawable.m_talk);
				break;
			case MATCH_FRIEND:
				tabBtn1.setBackgroundResource(R.drawable.m_reply);
				tabBtn2.setBackgroundResource(R.drawable.m_comment);		
				tabBtn3.setBackgroundResource(R.drawable.m_follower);
				tabBtn4.setBackgroundResource(R.drawable.m_mate_over);
				tabBtn5.setBackgroundResource(R.drawable.m_talk);
				break;
			case TALK:
				tabBtn1.setBackgroundResource(R.drawable.m_reply);
				tabBtn2.setBackgroundResource(R.drawable.m_comment);		
				tabBtn3.setBackgroundResource(R.drawable.m_follower);
				tabBtn4.setBackgroundResource(R.drawable.m_mate);
				tabBtn5.setBackgroundResource(R.drawable.m_talk_over);
				break;
		}	
	}
	/**
	 * Takes the clicked view id. Each case sets curTabType, moves the highlight, resets page to 1
	 * so the new tab starts at its first rows, and calls getReply directly with that tab's server
	 * type.
	 */
	private void tabInit2(int type){
		switch(type){
			case R.id.mpl_tab2:
				curTabType = COMMENT;
				tabBtn1.setBackgroundResource(R.drawable.m_reply);
				tabBtn2.setBackgroundResource(R.drawable.m_comment_over);		
				tabBtn3.setBackgroundResource(R.drawable.m_follower);
				tabBtn4.setBackgroundResource(R.drawable.m_mate);
				tabBtn5.setBackgroundResource(R.drawable.m_talk);
				page = 1;
				this.scrapAdapter = null;
				getReply(true, COMMENT_TYPE); 
				break;
			case R.id.mpl_tab3:
				curTabType = FOLLOWER;
				tabBtn1.setBackgroundResource(R.drawable.m_reply);
				tabBtn2.setBackgroundResource(R.drawable.m_comment);		
				tabBtn3.setBackgroundResource(R.drawable.m_follower_over);
				tabBtn4.setBackgroundResource(R.drawable.m_mate);
				tabBtn5.setBackgroundResource(R.drawable.m_talk);
				page = 1;
				this.scrapAdapter = null;
				getReply(true, FOLLOWER_TYPE); 
				break;
			case R.id.mpl_tab4:
				curTabType = MATCH_FRIEND;
				tabBtn1.setBackgroundResource(R.drawable.m_reply);
				tabBtn2.setBackgroundResource(R.drawable.m_comment);		
				tabBtn3.setBackgroundResource(R.drawable.m_follower);
				tabBtn4.setBackgroundResource(R.drawable.m_mate_over);
				tabBtn5.setBackgroundResource(R.drawable.m_talk);
				page = 1;
				this.scrapAdapter = null;
				getReply(true, MATCH_FRIEND_TYPE); 
				break;
			case R.id.mpl_tab1:
				curTabType = REPLY;
				tabBtn1.setBackgroundResource(R.drawable.m_reply_over);
				tabBtn2.setBackgroundResource(R.drawable.m_comment);		
				tabBtn3.setBackgroundResource(R.drawable.m_follower);
				tabBtn4.setBackgroundResource(R.drawable.m_mate);
				tabBtn5.setBackgroundResource(R.drawable.m_talk);
				page = 1;
				this.scrapAdapter = null;
				getReply(true, REPLY_TYPE);  
				break;
			case R.id.mpl_tab5:
				curTabType = TALK;
				tabBtn1.setBackgroundResource(R.drawable.m_reply);
				tabBtn2.setBackgroundResource(R.drawable.m_comment);		
				tabBtn3.setBackgroundResource(R.drawable.m_follower);
				tabBtn4.setBackgroundResource(R.drawable.m_mate);		
				tabBtn5.setBackgroundResource(R.drawable.m_talk_over);
				page = 1;
				this.scrapAdapter = null;
				getReply(true, TALK_TYPE);  
				break;
		}
	}
	/**
	 * go_1 to go_5 pick page 1 to 5 of the current group, but only when that page would hold at
	 * least one row. Example: pageGroupNow 1, go_3 needs allCnt above (5+2)*10 = 70 and then sets
	 * page 8. When allCnt is 0, every button is ignored.
	 */
	public void mOnClick(View v){
		if(allCnt>0){
			switch (v.getId()) {
				case R.id.go_1:
					if(allCnt>(pageGroupNow*pageGroupPer+0)*perPage){
						page=(pageGroupNow*pageGroupPer)+1;
						getData(true);
						Toast.makeText(PushMsgList.this, Integer.toString(page)+" 페이지", Toast.LENGTH_SHORT).show();
					}
					break;
				case R.id.go_2:
					if(allCnt>(pageGroupNow*pageGroupPer+1)*perPage){
						page=(pageGroupNow*pageGroupPer)+2;
						getData(true);
						Toast.makeText(PushMsgList.this, Integer.toString(page)+" 페이지", Toast.LENGTH_SHORT).show();
					}
					break;
				case R.id.go_3:
					if(allCnt>(pageGroupNow*pageGroupPer+2)*perPage){
						page=(pageGroupNow*pageGroupPer)+3;
						getData(true);
						Toast.makeText(PushMsgList.this, Integer.toString(page)+" 페이지", Toast.LENGTH_SHORT).show();
					}
					break;
				case R.id.go_4:
					if(allCnt>(pageGroupNow*pageGroupPer+3)*perPage){
						page=(pageGroupNow*pageGroupPer)+4;
						getData(true);
						Toast.makeText(PushMsgList.this, Integer.toString(page)+" 페이지", Toast.LENGTH_SHORT).show();
					}
					break;
				case R.id.go_5:
					if(allCnt>(pageGroupNow*pageGroupPer+4)*perPage){
						page=(pageGroupNow*pageGroupPer)+5;
						getData(true);
						Toast.makeText(PushMsgList.this, Integer.toString(page)+" 페이지", Toast.LENGTH_SHORT).show();
					}
					break;	
			}
		}
	}
	
	/**
	 * Maps the int tab in curTabType to the string the server expects in msg_div; a value matching
	 * no case sends no request.
	 */
	private void getData(boolean isDialog){
		switch(curTabType){
			case REPLY:
				getReply(isDialog, REPLY_TYPE);
				break;
			case COMMENT:
				getReply(isDialog, COMMENT_TYPE);
				break;
			case FOLLOWER:
				getReply(isDialog, FOLLOWER_TYPE);
				break;
			case MATCH_FRIEND:
				getReply(isDialog, MATCH_FRIEND_TYPE);
				break;
			case TALK:
				getReply(isDialog, TALK_TYPE);			
				break;
		} 
	}
	
	private void getReply(boolean isDialog, String msg_type){
		// The range is 1-based and inclusive on both ends: page 3 with perPage 10 asks for rows 21
		// to 30.
		int from = (((page - 1) * perPage) + 1);
		int to   = page * perPage;

		// pageGroupNow is recomputed from page before each request; the go_next, go_back and go_N
		// handlers all compute their targets from it.
		pageGroupNow = Util.mPageSet(go1btn, go2btn, go3btn, go4btn, go5btn, page, pageGroupPer);
	
		Hashtable<String, String> param = new Hashtable<String, String>();
		param.put("from", String.valueOf(from));
		param.put("to",   String.valueOf(to));
		param.put("msg_div", msg_type);
		// The request is always scoped to the signed-in user's index, whatever tab is shown.
		param.put("user_idx", LoginInfo.seq);
		
		httpDocument.getDocument(getUrl(R.string.url_push_msg_list), param, null, new HttpDocument.HttpCallBack(){

			@Override
			public void onHttpCallBackListener(Document document) {
				// Only a result text of exactly "true" updates the screen; any other reply only
				// logs DetailMsg1, and the list and counts stay as they were.
				if (document.select("result").text().equals("true")) {
					Elements elements = document.select("Rows");
					Iterator<Element> rows = elements.iterator();
					// A missing all_cnt element counts as zero, which also makes every paging
					// handler ignore taps.
					if(document.select("all_cnt").size()==0){
						allCnt = 0;
					}else{
						allCnt = Integer.parseInt(document.select("all_cnt").get(0).text());
					}
					// The header shows the tab's label string followed by the total count, for
					// example the reply label then " : 37".
					switch(curTabType){
						case REPLY:
							tvSelectTab.setText(getString(R.string.push_list_tab1) +" : "+String.valueOf(allCnt));
							break;
						case COMMENT:
							tvSelectTab.setText(getString(R.string.push_list_tab2) +" : "+String.valueOf(allCnt));
							break;
						case FOLLOWER:
							tvSelectTab.setText(getString(R.string.push_list_tab3) +" : "+String.valueOf(allCnt));
							break;
						case MATCH_FRIEND:
							tvSelectTab.setText(getString(R.string.push_list_tab4) +" : "+String.valueOf(allCnt));
							break;
						case TALK:
							tvSelectTab.setText(getString(R.string.push_list_tab5) +" : "+String.valueOf(allCnt));
							break;
					}
					// dataList is reused for every load, so it is cleared first; the adapter gets
					// a clone, so a later clear of dataList, such as in onDestroy, does not empty
					// the adapter's list.
					dataList.clear();
					while (rows.hasNext()) {
						dataList.add(rows.next());
					}
					// A new adapter is built on every successful load instead of updating the old
					// one, so the list always shows exactly the rows of the last reply.
					scrapAdapter = new ScrapAdapter(mCtx, R.layout.push_list_item, (ArrayList<Element>)dataList.clone());
					listView.setAdapter(scrapAdapter);
					
				} else {
					Log.d("1", document.select("DetailMsg1").text());
				}
			}
			
		}, isDialog);
	}

	/**
	 * A position equal to the adapter's count reloads the current page for the tab; any other
	 * position opens a screen chosen by curTabType, with extras read from the tapped row or from
	 * LoginInfo.
	 */
	OnItemClickListener itemClick = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView< ? > parent, View view, int position, long id) {
			Element el = (Element)parent.getAdapter().getItem(position);
			if(curTabType == REPLY){
				if(scrapAdapter.getCount() == position){
					getReply(true, REPLY_TYPE);
				}else{
					Intent it = new Intent(mCtx, CodyView.class);
					// Reply rows open CodyView with the row's cody_idx and receiver_idx values.
					it.putExtra("cody_idx", el.select("cody_idx").text()).putExtra("user_idx", el.select("receiver_idx").text());
					startActivity(it);
				}
			}else if(curTabType == COMMENT){
				if(scrapAdapter.getCount() == position){
					getReply(true, COMMENT_TYPE);
				}else{
					Intent it = new Intent(mCtx, UserComment.class);
					// Comment rows ignore the tapped row and open UserComment for the signed-in
					// user's own id and index.
					it.putExtra("user_id", LoginInfo.id).putExtra("user_idx", LoginInfo.seq);
					startActivity(it);
				}
			}else if(curTabType == FOLLOWER || curTabType == MATCH_FRIEND){
				if(scrapAdapter.getCount() == position){
					switch(curTabType){
						case FOLLOWER:
							getReply(true, FOLLOWER_TYPE);
							break;
						case MATCH_FRIEND:
							getReply(true, MATCH_FRIEND_TYPE);
							break;
					}
					
				}else{
					Intent it = new Intent(mCtx, MyFriends.class);
					// Follower and mate rows share one target, which is given a fixed range of 1
					// to 1000 and the current tab under msg_type, the same key onCreate reads
					// here.
					it.putExtra("user_idx", LoginInfo.seq).putExtra("from", "1").putExtra("to", "1000")
					.putExtra("viewer_idx", LoginInfo.seq);
					Bundle bn = new Bundle();
					bn.putInt("msg_type", curTabType);
					it.putExtras(bn);
					startActivity(it);
				}	
			}else if(curTabType == TALK){
				if(scrapAdapter.getCount() == position){
					getReply(true, TALK_TYPE);
				}else{
					Intent it = new Intent(mCtx, TodayTalkComment.class);
					// The value sent as talk_idx is read from the row's title element.
					it.putExtra("talk_idx", el.select("title").text());
					startActivity(it);
				}
			}
		}
	};
	
	/**
	 * Renders each parsed Rows element as one list item; the sentence it builds depends on
	 * curTabType at render time, not on when the row was loaded.
	 */
	class ScrapAdapter extends ArrayAdapter<Element> {
		public ScrapAdapter(Context context, int textViewResourceId, List<Element> objects) {
			super(context, textViewResourceId, objects);
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
	
			// Views are looked up only when a row layout is first inflated; recycled rows reuse
			// the ViewHolder stored in the view's tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.push_list_item, null);
	
				viewHolder = new ViewHolder();
				viewHolder.img1 = (ImageView) convertView.findViewById(R.id.fli_img);
				viewHolder.img2 = (ImageView) convertView.findViewById(R.id.new_mate);
				viewHolder.tv1 = (TextView) convertView.findViewById(R.id.fli_nick);
				viewHolder.tv2 = (TextView) convertView.findViewById(R.id.fli_time);
				viewHolder.progress = (ProgressBar) convertView.findViewById(R.id.progress);
	
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
	
			Element row = this.getItem(position);
			// Binds the shared AQuery to this row's view so that the image and text calls below
			// target the recycled row.
			AQuery aq = listAQ.recycle(convertView);
			AQueryUtil.displayListImgaeFileCache(aq, viewHolder.img1, viewHolder.progress, row.select("sender_image").text(), 60);
			// Only "Y" hides img2; any other push_view_yn value, including an empty or missing
			// one, shows it.
			if(row.select("push_view_yn").text().equals("Y")){
				AQueryUtil.setGoneView(aq, viewHolder.img2);
			}else{
				AQueryUtil.setVisibleView(aq, viewHolder.img2);
			}
			// Each tab builds an HTML sentence with a different order of nicknames and label
			// strings, passes it through Html.fromHtml for the bold and coloured parts, and puts
			// calc_dt in the second line.
			switch(curTabType){
				case REPLY:
					String str = String.format("%s %s <font color='blue'><b>%s</b></font> %s <font color='black'><b>%s</b></font> %s"
							, row.select("receiver_nick").text(), getString(R.string.text_reply_1), row.select("cody_name").text(), getString(R.string.text_reply_2)
							, row.select("sender_nick").text(), getString(R.string.text_reply_3));
					AQueryUtil.setText(aq, viewHolder.tv1, Html.fromHtml(str));
					AQueryUtil.setText(aq, viewHolder.tv2, row.select("calc_dt").text());
					break;
				case COMMENT:
					String str_c = String.format("%s %s <font color='black'><b>%s</b></font> %s"
							, row.select("receiver_nick").text(), getString(R.string.text_comment_1), row.select("sender_nick").text(), getString(R.string.text_comment_2));
					AQueryUtil.setText(aq, viewHolder.tv1, Html.fromHtml(str_c));
					AQueryUtil.setText(aq, viewHolder.tv2, row.select("calc_dt").text());
					break;
				case FOLLOWER:
					String str_f = String.format("<font color='black'><b>%s</b></font> %s %s %s"
							, row.select("sender_nick").text(), getString(R.string.text_follower_1), row.select("receiver_nick").text(), getString(R.string.text_follower_2));
					AQueryUtil.setText(aq, viewHolder.tv1, Html.fromHtml(str_f));
					AQueryUtil.setText(aq, viewHolder.tv2, row.select("calc_dt").text());
					break;
				case MATCH_FRIEND:
					String str_m = String.format("%s %s <font color='black'><b>%s</b></font> %s"
							, row.select("receiver_nick").text(), getString(R.string.text_match_1), row.select("sender_nick").text(), getString(R.string.text_match_2));
					AQueryUtil.setText(aq, viewHolder.tv1, Html.fromHtml(str_m));
					AQueryUtil.setText(aq, viewHolder.tv2, row.select("calc_dt").text());
					break;
				case TALK:
					String str_t = String.format("<font color='blue'><b>%s</b></font> %s <font color='black'><b>%s</b></font> %s"
							, row.select("talk_regdate").text(), getString(R.string.text_talk_1), row.select("sender_nick").text(), getString(R.string.text_comment_2));
					AQueryUtil.setText(aq, viewHolder.tv1, Html.fromHtml(str_t));
					AQueryUtil.setText(aq, viewHolder.tv2, row.select("calc_dt").text());
					break;
			}
			return convertView;
		}
	}
	
	/**
	 * Caches the row's child views so getView does not repeat findViewById on recycled rows.
	 */
	class ViewHolder {
		ImageView img1;
		ImageView img2;
		TextView tv1;
		TextView tv2;
		
		ProgressBar progress;
	}

	Display        display;
	HttpDocument   httpDocument;
	InputMethodManager imm;
	LayoutInflater inflater;
	AQuery         listAQ;
	ListView       listView;
	Button         go1btn, go2btn, go3btn, go4btn, go5btn;
	TextView 	   tvSelectTab;
	
	EditText       srhEt;
	
	/**
	 * The int tab constants are what curTabType holds, what is stored under "curTabType" in the
	 * saved state, and what is passed as msg_type.
	 */
	final int REPLY = 0, COMMENT = 1, FOLLOWER = 2, MATCH_FRIEND = 3, TALK = 4, CHAT = 5;
	final String REPLY_STR = "[REPLY]", COMMENT_STR = "[COMMENT]", FOLLOWER_STR = "[FRIENDPICK]", MATCH_FRIEND_STR = "[MATE]", TALK_STR = "[TALK]", CHAT_STR = "[CHAT]";
	/**
	 * These strings are sent as msg_div; getData and tabInit2 pick one per tab.
	 */
	final String REPLY_TYPE = "reply", COMMENT_TYPE = "comment", FOLLOWER_TYPE = "friendpick", MATCH_FRIEND_TYPE = "mate", TALK_TYPE = "talk", CHAT_TYPE = "chat";
	int curTabType = REPLY;
	
	Button         tabBtn1, tabBtn2, tabBtn3, tabBtn4, tabBtn5;
	
	/**
	 * Holds the rows of the last successful reply; it is filled only in getReply's callback.
	 */
	ArrayList<Element> dataList = new ArrayList<Element>();
	ArrayAdapter<Element> scrapAdapter;
	
	/**
	 * page is 1-based; perPage sets both the requested range and the thresholds the paging buttons
	 * check.
	 */
	int page = 1;
	int perPage = 10;
	final String TYPE_SEARCH = "search", TYPE_MORE = "more";
	String defaultSrhTxt;
	String srhTxt;
	String type = TYPE_SEARCH;
	/**
	 * pageGroupPer is 5, matching the five go buttons; pageGroupNow is the group index that
	 * getReply sets through Util.mPageSet, and allCnt is the server's total for the current tab.
	 */
	int pageGroupPer=5,pageGroupNow=0,pageMod=0,allCnt=0;
	
	OnClickListener tabClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Passes the view id on, so tabInit2's cases must match the ids of the buttons that
			// tabInit registers.
			tabInit2(v.getId());
		}		
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Teardown clears the row list, stops HttpDocument's work, cancels pending AQuery ajax
		// calls, trims AQuery's file cache and clears its bitmap memory cache.
		this.dataList.clear();
		this.httpDocument.threadStop();
		AjaxCallback.cancel();
		AQUtility.cleanCacheAsync(this, 5000000, 4000000);
		BitmapAjaxCallback.clearCache();
	}
	@Override
    protected void onRestart(){		
		// Each return from the stopped state reloads the current tab's current page, with isDialog
		// true.
		this.getData(true);
		super.onRestart();
	};
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// onCreate has already restored the same tab, highlighted it and loaded its list.
		if(savedInstanceState != null) {
			curTabType = savedInstanceState.getInt("curTabType");
		}
		super.onRestoreInstanceState(savedInstanceState);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the tab is saved; page is not, so a recreated screen starts again from page 1 of
		// the saved tab.
		outState.putInt("curTabType", this.curTabType);
		super.onSaveInstanceState(outState);
	}
}
