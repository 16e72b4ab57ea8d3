/*
 * Searches users by nickname and lists the results ten per page, with five numbered page buttons
 * per group and buttons to jump to the next or previous group. The search button and Enter reset
 * page to 1; the numbered and group buttons set page themselves. All of them then call getData,
 * which derives the row range, updates pageGroupNow through Util.mPageSet and sends the query. A
 * successful response refills allCnt and dataList, and every navigation handler checks allCnt
 * before moving. Tapping a result opens that user's profile.
 */
package com.evlaren.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.androidquery.util.AQUtility;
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

public class UserSearch extends BaseActivity{
	EditText srhEt;
	ListView listView;
	AQuery listAQ;
	LayoutInflater inflater;
	HttpDocument httpDocument;
	/**
	 * Rows of the latest successful search; rebuilt each time, with the adapter holding a copy.
	 */
	ArrayList<Element> dataList = new ArrayList<Element>();
	InputMethodManager imm;
	String srhTxt;
	String defaultSrhTxt;
	View searchView;
	Button go1btn;
	Button go2btn;
	Button go3btn;
	Button go4btn;
	Button go5btn;
	ArrayAdapter<Element> apAdapter;
	TextView resultTv;
	int page = 1;
	int perPage = 10;
	
	/**
	 * Five pages form one group of numbered buttons; pageGroupNow is the zero-based group of the
	 * current page, as returned by Util.mPageSet.
	 */
	int pageGroupPer = 5;
	int pageGroupNow = 0;
	int pageMod = 0;
	
	/**
	 * Total matches from the last successful response's all_cnt; while it is 0 every page button
	 * does nothing.
	 */
	int allCnt = 0;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_search);
		
		inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		httpDocument = new HttpDocument(this);
		srhEt = (EditText)findViewById(R.id.cl_search_et);
		listView = (ListView)findViewById(R.id.cody_listview);
		listView.setOnItemClickListener(itemClick);
		searchView = findViewById(R.id.search_layout);
		go1btn = (Button)findViewById(R.id.go_1);
    	go2btn = (Button)findViewById(R.id.go_2);
    	go3btn = (Button)findViewById(R.id.go_3);
    	go4btn = (Button)findViewById(R.id.go_4);
    	go5btn = (Button)findViewById(R.id.go_5);
		listAQ = new AQuery(this);
		findViewById(R.id.cl_search_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Blank or whitespace-only input does not start a search; a new search starts at page 1.
				page = 1;
				if(!srhEt.getText().toString().trim().equals("")){
					getData(true);
				}
			}
		});
		srhEt.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				Log.d("1", "soft key");
				if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER){
					Log.d("1", "soft key enter");
					try {
						// A failure to hide the keyboard is only printed; the search still runs.
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					} catch (Exception e) {
						e.printStackTrace();
					}
					page = 1;
					if(!srhEt.getText().toString().trim().equals("")){
						getData(true);
					}
				}
				return false;
			}
		});
		
		findViewById(R.id.go_next).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Moves forward only if rows exist past the current group. For example, group 0
				// needs allCnt > 50 and jumps to page 6.
				if(allCnt > ( pageGroupNow * pageGroupPer + pageGroupPer ) * perPage ){
					page = pageGroupNow * pageGroupPer + pageGroupPer + 1;
					getData(true);
					Toast.makeText(UserSearch.this, Integer.toString(page) + " 페이지", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		findViewById(R.id.go_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only moves when there is a previous group (pageGroupNow at least 1) and lands on
				// its first page; from group 2 this is page 6.
				if(allCnt > 0 && pageGroupNow * pageGroupPer - pageGroupPer >=0 ){
					page = pageGroupNow * pageGroupPer - pageGroupPer + 1;
					getData(true);
					Toast.makeText(UserSearch.this, Integer.toString(page) + " 페이지", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * Button k of the five opens page pageGroupPer*pageGroupNow + k, but only if that page holds
	 * at least one row. Example: group 1 with allCnt 73: go_3 checks 73 > 70 and loads page 8
	 * (rows 71 to 80); go_4 checks 73 > 80 and does nothing.
	 */
	public void mOnClick(View v){
		if(allCnt > 0){
			int pageGroupStart = 0;
			switch (v.getId()) {
	    	case R.id.go_1:
	    		if(allCnt > ( pageGroupPer * pageGroupNow + pageGroupStart ) * perPage ){
		    		page = pageGroupPer * pageGroupNow + 1;
					getData(true);
					Toast.makeText(UserSearch.this, Integer.toString(page) + " 페이지", Toast.LENGTH_SHORT).show();
	    		}
	    		break;
	    	case R.id.go_2:
	    		if(allCnt > ( pageGroupPer * pageGroupNow + pageGroupStart + 1 ) * perPage ){
		    		page = pageGroupPer * pageGroupNow + 2;
					getData(true);
					Toast.makeText(UserSearch.this, Integer.toString(page) + " 페이지", Toast.LENGTH_SHORT).show();
	    		}
	    		break;
	    	case R.id.go_3:
	    		if(allCnt > ( pageGroupPer * pageGroupNow + pageGroupStart + 2 ) * perPage ){
		    		page = pageGroupPer * pageGroupNow + 3;
					getData(true);
					Toast.makeText(UserSearch.this, Integer.toString(page) + " 페이지", Toast.LENGTH_SHORT).show();
	    		}
	    		break;
	    	case R.id.go_4:
	    		if(allCnt > ( pageGroupPer * pageGroupNow + pageGroupStart + 3 ) * perPage ){
		    		page = pageGroupPer * pageGroupNow + 4;
					getData(true);
					Toast.makeText(UserSearch.this, Integer.toString(page) + " 페이지", Toast.LENGTH_SHORT).show();
	    		}
	    		break;
	    	case R.id.go_5:
	    		if(allCnt > ( pageGroupPer * pageGroupNow + pageGroupStart + 4 ) * perPage ){
		    		page = pageGroupPer * pageGroupNow + 5;
					getData(true);
					Toast.makeText(UserSearch.this, Integer.toString(page) + " 페이지", Toast.LENGTH_SHORT).show();
	    		}
	    		break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Tapping a result opens that user's profile from its user_id, user_idx and nick_name fields.
	 */
	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Element el = (Element)parent.getAdapter().getItem(position);
			Util.moveProfile(mCtx, el.select("user_id").text(), el.select("user_idx").text(), el.select("nick_name").text());
		}
	};
	
	
	private void getData(boolean dialog){
		// One-based inclusive row range: page 3 gives from 21 and to 30.
		int from = ((page-1) * perPage)+1;
		int to = (page) * perPage;
		// pageGroupNow changes here, before any response arrives, so it follows the requested page
		// even if the request fails.
		pageGroupNow = Util.mPageSet(go1btn, go2btn, go3btn, go4btn, go5btn, page, pageGroupPer);
		
		Hashtable<String, String> param = new Hashtable<String, String>();
		param.put("from", String.valueOf(from));
		param.put("to", String.valueOf(to));
		// The field's text is sent as typed; the trim in the handlers only decides whether to
		// search.
		param.put("NickName", srhEt.getText().toString());
		
		httpDocument.getDocument(getUrl(R.string.url_user_search), param, null, new HttpDocument.HttpCallBack() {
			@Override
			public void onHttpCallBackListener(Document document) {
				if(document.select("result").text().equals("true")){
					Elements e = document.select("Rows");
					Iterator<Element> eit = e.iterator();
					// A response without all_cnt sets the total to 0, which turns off all page
					// navigation.
					if(document.select("all_cnt").size() == 0){
						allCnt = 0;
					}else{
						allCnt = Integer.parseInt(document.select("all_cnt").get(0).text());
					}
					dataList.clear();
					while(eit.hasNext()){
						dataList.add(eit.next());
					}
					// A shallow copy, so clearing dataList on the next search leaves the shown
					// list intact.
					apAdapter = new FriendAdapter(UserSearch.this.mCtx, R.layout.user_search_item, (ArrayList<Element>)dataList.clone());
					listView.setAdapter(apAdapter);
				}else{
					// On failure only DetailMsg1 is logged; the list, allCnt and the page buttons
					// keep their previous state.
					Log.d("1", document.select("DetailMsg1").text());
				}
			}
		}, dialog);
	}
	
	/**
	 * Renders one search result: a thumbnail with its progress bar, then the nickname and the sex,
	 * age and area lines, each prefixed by its label string.
	 */
	class FriendAdapter extends ArrayAdapter<Element> {
        public FriendAdapter(Context context, int textViewResourceId, List<Element> objects) {
            super(context, textViewResourceId, objects);
        }
        public View getView(int position, View convertView, ViewGroup parent) {
        	View v = convertView;
        	final ViewHolder viewHolder;
			if (v == null) {
				v = inflater.inflate(R.layout.user_search_item, null);
				viewHolder = new ViewHolder();
				viewHolder.img1= (ImageView)v.findViewById(R.id.fli_img);
				viewHolder.tv1= (TextView)v.findViewById(R.id.fli_nick);
				viewHolder.tv2= (TextView)v.findViewById(R.id.fli_sex);
				viewHolder.tv3= (TextView)v.findViewById(R.id.fli_age);
				viewHolder.tv4= (TextView)v.findViewById(R.id.fli_area);
				viewHolder.progress = (ProgressBar)v.findViewById(R.id.progress);
				v.setTag(viewHolder);
            } else {
            	viewHolder = (ViewHolder)v.getTag();
            }
			Element row = getItem(position);
			AQuery aq = listAQ.recycle(v);
			
			AQueryUtil.displayListImgaeFileCache(aq, viewHolder.img1, viewHolder.progress, row.select("user_image_thum2").text());
			AQueryUtil.setText(aq, viewHolder.tv1, row.select("nick_name").text());
			// Only gender "m" shows R.string.m; any other value, empty included, shows R.string.w.
			String s = row.select("gender").text().equals("m") ? getString(R.string.m) : getString(R.string.w);
			AQueryUtil.setText(aq, viewHolder.tv2, (getString(R.string.sex)+" "+s));
			AQueryUtil.setText(aq, viewHolder.tv3, (getString(R.string.age2)+" "+row.select("age").text()));
			AQueryUtil.setText(aq, viewHolder.tv4, (getString(R.string.active_area)+" "+row.select("area_name").text()));
			return v;
		}
    }
	
	class ViewHolder{
		ImageView img1;
		TextView tv1;
		TextView tv2;
		TextView tv3;
		TextView tv4;
		ProgressBar progress;
	}
	
	/**
	 * Same teardown as the comment screen: stop httpDocument, cancel AQuery requests, trim the
	 * file cache from over 5,000,000 to 4,000,000 bytes and drop the bitmap memory cache.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		httpDocument.threadStop();
		AjaxCallback.cancel();
		AQUtility.cleanCacheAsync(this, 5*1000*1000, 4*1000*1000);
		BitmapAjaxCallback.clearCache();
	}
}
