/*
 * Shows the comments left on one user's profile, selected by the "user_idx" intent extra, and lets
 * the viewer post a comment or delete one with a long press. onCreate sets the layout and calls
 * init, which wires the refresh button, the Enter key and the insert button, then requests the
 * list. Every list request goes through getComment, which rebuilds commentList from the response's
 * Rows elements and installs a fresh CommentAdapter. Insert and delete post through the same
 * httpDocument and call getComment(false) when the response's result is "true"; otherwise they
 * toast its detailmsg.
 */
package com.evlaren.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class UserComment  extends BaseActivity{
	
	ListView listView;
	AQuery listAQ;
	LayoutInflater inflater;
	Button refreshBtn;
	HttpDocument httpDocument;
	/**
	 * Rows elements from the latest list response; cleared and refilled on every reload, so it
	 * only ever mirrors the last response.
	 */
	ArrayList<Element> commentList = new ArrayList<Element>();
	Button[] tabBtn = new Button[2];
	int[] re = {0, R.drawable.select_button};
	RelativeLayout cmtWrapper;
	/**
	 * Index of the profile owner whose comments are shown; every request sends it, and
	 * CommentAdapter compares each comment's author against it to pick a side.
	 */
	String user_idx;
	EditText cmtEt;
	InputMethodManager imm;
	String talkCnt;
	int page = 1;
	int perPage = 10;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// Requires the launching intent to carry a "user_idx" string extra.
		user_idx = this.getIntent().getExtras().getString("user_idx");
		
		setContentView(R.layout.user_comment);
		
		refreshBtn = (Button)findViewById(R.id.cmt_refresh);
		listView = (ListView)findViewById(R.id.c_list_view);
		listView.setOnItemLongClickListener(itemDelClick);
		listAQ = new AQuery(this);
		// init must run after setContentView because it looks up views from that layout.
		init();
	}
	
	private void init(){
		httpDocument = new HttpDocument(mCtx);
		cmtWrapper = (RelativeLayout)findViewById(R.id.c_cmt_insert_warpper);
		cmtEt = (EditText)findViewById(R.id.c_mento_edittext);
		
		refreshBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getComment(true);
			}
		});
		cmtEt.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down half of Enter posts, so one press sends once; returning false
				// lets the EditText still handle the key normally.
				if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER){
					cmtInsert();
				}
				return false;
			}
		});
		findViewById(R.id.c_mento_insert_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cmtInsert();
			}
		});
		
		getComment(true);
	}
	
	/**
	 * Long press asks to delete a comment. The request carries the profile owner, the comment's
	 * author and the comment's own index, and a "true" result reloads the list.
	 */
	AdapterView.OnItemLongClickListener itemDelClick = new AdapterView.OnItemLongClickListener() {		
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			final Element el = (Element)parent.getAdapter().getItem(position);
			final String cmtUserIdx = el.select("comment_user_idx").text();
			// Only the profile owner or the comment's author (matched against LoginInfo.seq) gets
			// the confirm dialog; for anyone else the long press does nothing.
			if(user_idx.equals(LoginInfo.seq) || cmtUserIdx.equals(LoginInfo.seq)){
				DialogUtil.confirm(mCtx, R.string.del_msg, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Hashtable<String, String>param = new Hashtable<String, String>();
						param.put("user_idx", user_idx);
						param.put("comment_user", cmtUserIdx);
						param.put("user_comment_idx", el.select("user_comment_idx").text());
						httpDocument.getDocument(getUrl(R.string.url_user_comment_del), param, null, new HttpDocument.HttpCallBack() {				
							@Override
							public void onHttpCallBackListener(Document document) {
								if(document.select("result").text().equals("true")){
									getComment(false);
								}else{
									Toast.makeText(mCtx, document.select("detailmsg").text(), Toast.LENGTH_SHORT).show();
								}
							}
						}, true);
					}
				}).show();
			}
			// Returning false leaves the long press unconsumed.
			return false;
		}
	};
	
	/**
	 * Posts the typed comment as the logged-in user. Nothing happens unless Util.nickCheck(mCtx)
	 * returns true.
	 */
	private void cmtInsert(){
		if(Util.nickCheck(mCtx)){
			String content = cmtEt.getText().toString().trim();
			// The keyboard is hidden before the empty check, so it closes whether or not anything
			// is sent.
			imm.hideSoftInputFromWindow(cmtEt.getWindowToken(), 0);
			// Because of the trim above, input of only spaces counts as empty and shows the prompt
			// instead of sending.
			if(content.equals("")){
				Toast.makeText(mCtx, R.string.content_input_msg, Toast.LENGTH_SHORT).show();
			}else{
				Hashtable<String, String> param = new Hashtable<String, String>();
				param.put("user_idx", user_idx);
				param.put("comment_user", LoginInfo.seq);
				param.put("comment", content);
				
				// An empty file table: this request uploads no files.
				Hashtable<String, File> fileParam = new Hashtable<String, File>();
				
				httpDocument.getDocument(getUrl(R.string.url_user_comment_reg), param, fileParam, new HttpDocument.HttpCallBack() {
					@Override
					public void onHttpCallBackListener(Document document) {
						if(document.select("result").text().equals("true")){
							// The input is cleared only on success, so a failed post keeps the
							// text for another try.
							cmtEt.setText("");
							
							getComment(false);
						}else{
							Toast.makeText(mCtx, document.select("detailmsg").text(), Toast.LENGTH_SHORT).show();
						}
					}
				}, true);
			}
		}
	}
	
	/**
	 * The flag is forwarded unchanged as getDocument's last argument: init and the refresh button
	 * pass true, reloads after an insert or delete pass false.
	 */
	private void getComment(boolean dialog){
		Hashtable<String, String> param = new Hashtable<String, String>();
		param.put("user_idx", user_idx);
		// Requests rows 1 through 1000 in a single call; this screen has no paging, and page and
		// perPage are not used here.
		param.put("from", "1");
		param.put("to", "1000");
		param.put("viewer_idx", LoginInfo.seq);
		
		httpDocument.getDocument(getUrl(R.string.url_user_comment_list), param, null, new HttpDocument.HttpCallBack() {			
			@Override
			public void onHttpCallBackListener(Document document) {
				Elements e = document.select("Rows");
				Iterator<Element> eit = e.iterator();
				
				commentList.clear();
				while(eit.hasNext()){
					commentList.add(eit.next());
				}
				@SuppressWarnings("unchecked")
				ArrayAdapter<Element> adapter = new CommentAdapter(mCtx, R.layout.comment_list, (ArrayList<Element>)commentList.clone());
				listView.setAdapter(adapter);
				// Jumps to the last row, keeping the list's current scroll offset; with 12
				// comments it selects position 11.
				listView.setSelectionFromTop(listView.getAdapter().getCount()-1, listView.getScrollY());
			}
		}, dialog);
	}
	
	/**
	 * Caches one comment_list row's views: l and its lv/liv fields form the left-hand layout, r
	 * and its rv/riv fields the right-hand one.
	 */
	class ViewHolder{
		LinearLayout l;
		RelativeLayout r;
		TextView lv1;
		TextView lv2;
		TextView lv3;
		ImageView liv1;
		ImageView liv2;
		TextView rv1;
		TextView rv2;
		TextView rv3;
		ImageView riv1;
		ImageView riv2;
		ProgressBar progress;
		ProgressBar progress2;
	}
	
	class CommentAdapter extends ArrayAdapter<Element> {
		public CommentAdapter(Context context, int textViewResourceId, List<Element> objects) {
			super(context, textViewResourceId, objects);
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			final ViewHolder viewHolder;
			// A new row is inflated and its views looked up only when there is no recycled view; a
			// recycled row reuses the holder stored in its tag.
			if (v == null) {
				v = inflater.inflate(R.layout.comment_list, null);
				viewHolder = new ViewHolder();
				viewHolder.l= (LinearLayout)v.findViewById(R.id.cmt_left);
				viewHolder.r= (RelativeLayout)v.findViewById(R.id.cmt_right);
				viewHolder.lv1= (TextView)v.findViewById(R.id.cmt_l_content);
				viewHolder.lv2= (TextView)v.findViewById(R.id.cmt_l_nickname);
				viewHolder.lv3= (TextView)v.findViewById(R.id.cmt_l_date);
				viewHolder.liv1= (ImageView)v.findViewById(R.id.cmt_l_profile_img);
				viewHolder.liv2= (ImageView)v.findViewById(R.id.cmt_l_img);
				viewHolder.rv1= (TextView)v.findViewById(R.id.cmt_r_content);
				viewHolder.rv2= (TextView)v.findViewById(R.id.cmt_r_nickname);
				viewHolder.rv3= (TextView)v.findViewById(R.id.cmt_r_date);
				viewHolder.riv1= (ImageView)v.findViewById(R.id.cmt_r_profile_img);
				viewHolder.riv2= (ImageView)v.findViewById(R.id.cmt_r_img);
				viewHolder.progress = (ProgressBar)v.findViewById(R.id.progress);
				viewHolder.progress2 = (ProgressBar)v.findViewById(R.id.progress2);
				v.setTag(viewHolder);
            } else {
            	viewHolder = (ViewHolder)v.getTag();
            }
			
			final Element el = getItem(position);
			final String cmtUserIdx = el.select("comment_user_idx").text();
			final String cmtUserId = el.select("comment_user_id").text();
			final String nickName = el.select("comment_user_nm").text();
			
			// Tapping the author's picture opens that author's profile with their id, index and
			// nickname.
			View.OnClickListener profileClick = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Util.moveProfile(mCtx, cmtUserId, cmtUserIdx, nickName);
				}
			};
			
			// recycle rebinds the shared AQuery to this row, so the id() and view calls below act
			// on this row's views.
			AQuery aq = listAQ.recycle(v);
			// Comments by anyone other than the profile owner use the left layout; the owner's own
			// comments use the right one. One side is always hidden, because recycled rows may
			// have shown the other.
			if(!cmtUserIdx.equals(user_idx)){
				AQueryUtil.setVisibleView(aq, viewHolder.l);
				AQueryUtil.setGoneView(aq, viewHolder.r);
				AQueryUtil.setGoneView(aq, viewHolder.liv2);
				
				//왼쪽뷰, 그림
				ImageOptions options = new ImageOptions();
				// Profile pictures are drawn with rounded corners of radius 15.
				options.round = 15;
				aq.id(viewHolder.liv1).image(el.select("comment_user_img").text(), options).clicked(profileClick);
				
				AQueryUtil.setText(aq, viewHolder.lv1, el.select("comment").text());
				AQueryUtil.setText(aq, viewHolder.lv2, el.select("comment_user_nm").text());
				AQueryUtil.setText(aq, viewHolder.lv3, el.select("calc_dt").text());
			}else{
				AQueryUtil.setGoneView(aq, viewHolder.l);
				AQueryUtil.setVisibleView(aq, viewHolder.r);
				AQueryUtil.setGoneView(aq, viewHolder.riv2);
				
				ImageOptions options = new ImageOptions();
				options.round = 15;
				aq.id(viewHolder.riv1).image(el.select("comment_user_img").text(), options).clicked(profileClick);
				AQueryUtil.setText(aq, viewHolder.rv1, el.select("comment").text());
				AQueryUtil.setText(aq, viewHolder.rv2, el.select("comment_user_nm").text());
				AQueryUtil.setText(aq, viewHolder.rv3, el.select("calc_dt").text());
			}
			
			return v;
		}
    }
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Stops httpDocument's worker, cancels pending AQuery requests and drops its bitmap memory
		// cache when the screen closes.
		commentList.clear();
		httpDocument.threadStop();
		AjaxCallback.cancel();
		// If AQuery's file cache is over 5,000,000 bytes, it is trimmed down to 4,000,000 in the
		// background.
		AQUtility.cleanCacheAsync(this, 5*1000*1000, 4*1000*1000);
		BitmapAjaxCallback.clearCache();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
