/*
 * Shows a paged list of coordination posts fetched from the server as markup documents, parsed
 * with jsoup and rendered by an inner adapter. Every load goes through getData, which builds the
 * request from the current page number and search mode and then, in the response callback,
 * rebuilds the row list, replaces the adapter and updates the total row count. The search field,
 * the search and show-all buttons, the detail-search screen result, the delete dialog and the five
 * page buttons plus previous/next group buttons all work by setting page and SEARCH first and then
 * calling getData. allCnt from the last successful response decides which page jumps are allowed,
 * and pageGroupNow from the last load decides which pages the five buttons point at.
 */
package com.evlaren.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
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

public class CodyList extends BaseActivity {
	
	LayoutInflater inflater;
	InputMethodManager imm;
	
	TextView  resultTv;
    ListView listView;
    EditText srhEt;
    Button totalViewBtn;
    ArrayAdapter<Element> apAdapter;
    /**
     * Rows of the latest successful response, rebuilt on each load; the adapter only ever receives
     * a copy of it.
     */
    ArrayList<Element> dataList = new ArrayList<Element>();
    HttpDocument httpDocument;
    /**
     * page is 1-based and perPage is the row count per request, so page 3 asks for rows 21 to 30.
     */
    int page = 1,perPage = 10;
    String srhTxt,defaultSrhTxt;
    final int SEARCH_DEFAULT = 0 ;
    final int SEARCH_DETAIL = 1 ;
    final int SEARCH_NORMAL = 2 ;
    /**
     * Current search mode, read by getData to choose the endpoint and parameters; it stays in
     * force for later page jumps until another search action changes it.
     */
    int SEARCH = SEARCH_DEFAULT;
	int oldTotalCnt  = 0 ; 
	AQuery listAQ;
    /**
     * pageGroupPer pages share one row of five buttons; pageGroupNow is the group index of the
     * loaded page and allCnt is the server's total row count, 0 until a response reports one.
     */
    int pageGroupPer = 5, pageGroupNow = 0 , pageMod = 0,allCnt = 0 ;
	Button detailBtn,go1btn,go2btn,go3btn,go4btn,go5btn;
	View searchView; 
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cody_list);
        
        inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        
        httpDocument = new HttpDocument(CodyList.this);
    	srhEt  = (EditText) findViewById(R.id.cl_search_et);
    	totalViewBtn = (Button) findViewById(R.id.cl_total_view_btn);
    	detailBtn = (Button) findViewById(R.id.cl_detail_search_btn);
        listView = (ListView) findViewById(R.id.cody_listview);

        listView.setOnItemClickListener(itemClick);
        listView.setOnItemLongClickListener(itemLongClick);
        
        searchView = findViewById(R.id.search_layout);
        
        go1btn  = (Button) findViewById(R.id.go_1);
		go2btn  = (Button) findViewById(R.id.go_2);
		go3btn  = (Button) findViewById(R.id.go_3);
		go4btn  = (Button) findViewById(R.id.go_4);
		go5btn  = (Button) findViewById(R.id.go_5);

        listAQ = new AQuery(this);
        // Initial load in default mode, page 1.
        getData(true);
        
        detailBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggles the search panel; the label switches between the search text and the
				// close text to match.
				if(searchView.getVisibility() == View.VISIBLE){
					searchView.setVisibility(View.GONE);
					detailBtn.setText(R.string.btn_text_search);
				}else{
					 AnimationSet set = new AnimationSet(true);
					 // Slides the panel down from one full panel height above its place to its
					 // final position, over 400 ms.
					 Animation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
							 Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f );
					 translate.setDuration(400);
					 searchView.setAnimation(translate);
					 searchView.setVisibility(View.VISIBLE);
					 detailBtn.setText(R.string.close);
					 detailBtn.setNextFocusDownId(R.id.cl_search_et);
				}
			}
		});

        findViewById(R.id.cl_search_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new search always restarts at page 1, whatever page was shown.
				page = 1;
				// Blank or whitespace-only text falls back to the unfiltered list instead of
				// searching for an empty string.
				if(srhEt.getText().toString().trim().equals("")){
					SEARCH = SEARCH_DEFAULT;
				}else{
					SEARCH = SEARCH_NORMAL;
				}
				getData(true);
			}
		});
        
        totalViewBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaves any search mode and returns to the unfiltered list from page 1; getData
				// clears the search field and hides this button again.
				page = 1;
				SEARCH = SEARCH_DEFAULT;
				getData(true);
			}
		});

        srhEt.setOnKeyListener(new View.OnKeyListener() {
            
             @Override
             public boolean onKey(View v, int keyCode, KeyEvent event) {
            	 Log.d("1","soft key");
                      // Acts once per Enter press, on the key-down only, so the matching key-up
                      // does not start a second load.
                      if((event.getAction()==KeyEvent.ACTION_DOWN)&&(keyCode==KeyEvent.KEYCODE_ENTER)) {
                     	  Log.d("1","soft key enter");
                           try {
                           		// Hides the soft keyboard so the refreshed list is visible; a
                           		// failure here is logged and the search still runs.
                           		imm.hideSoftInputFromWindow(v.getWindowToken(), 0); 
                           }catch (Exception e) {
       					e.printStackTrace();
                           }
                       	page = 1;
		    				if(srhEt.getText().toString().trim().equals("")){
		    					SEARCH = SEARCH_DEFAULT;
		    				}else{
		    					SEARCH = SEARCH_NORMAL;
		    				}
		    				getData(true);
                      }

                 // The key is never reported as consumed, so normal handling of it in the text
                 // field continues.
                 return false;
             }
        });
        
        findViewById(R.id.go_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Allowed only if rows exist beyond the current group, e.g. group 0 with 5 pages
				// per group needs allCnt above 50 and jumps to page 6.
				if(allCnt > (pageGroupNow*pageGroupPer+ pageGroupPer)*perPage){
					page = pageGroupNow*pageGroupPer + pageGroupPer+1;
					getData(true);
					Toast.makeText(CodyList.this, Integer.toString(page)+" 페이지", Toast.LENGTH_SHORT).show();
				}
			}
		});
        
      findViewById(R.id.go_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Needs a group before the current one: from group 2 this goes to page 6, the
				// first page of group 1; in group 0 nothing happens.
				if(allCnt > 0 && ((pageGroupNow*pageGroupPer-pageGroupPer) >= 0)){
					page = pageGroupNow*pageGroupPer-pageGroupPer +1;
					getData(true);
					Toast.makeText(CodyList.this, Integer.toString(page)+" 페이지", Toast.LENGTH_SHORT).show();
				}
			}
		});
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 0, the detail-search screen, is handled; cancelled results change nothing.
		if(RESULT_OK == resultCode){
			switch (requestCode) {
			case 0:
				page = 1;
				// getData will read the detail criteria from the DETAIL_SEARCH preferences rather
				// than from the search field.
				SEARCH = SEARCH_DETAIL;
				getData(true);
				break;

			default:
				break;
			}
		}
	}
	
	 	/** The detail-search button of the search panel; its choices come back as request 0. */
	 	public void detailSearch(View v){
	 		startActivityForResult(new Intent(mCtx, DetailSearch.class), 0);
	 	}

	 	/**
	 	 * Click handler for the five page buttons; the button at slot k of the current group opens
	 	 * page group times 5 plus k, only when allCnt shows rows on that page. Example: in group
	 	 * 1, the third button needs allCnt above 70 and opens page 13.
	 	 */
	 	public void mOnClick(View v){
		 // Before any response has reported a total, none of the page buttons do anything.
		 if(allCnt > 0){
			 switch (v.getId()) {
			 	case R.id.go_1:
			 		if(allCnt > (pageGroupNow*pageGroupPer+ 0)*perPage){
			 			page = pageGroupNow * pageGroupPer + 1 ;
			 			getData(true);
						Toast.makeText(CodyList.this, Integer.toString(page)+" 페이지", Toast.LENGTH_SHORT).show();
			 		}
					break;
				case R.id.go_2:
					if(allCnt > (pageGroupNow*pageGroupPer+ 1)*perPage){
						page = pageGroupNow * pageGroupPer + 2;
						getData(true);
						Toast.makeText(CodyList.this, Integer.toString(page)+" 페이지", Toast.LENGTH_SHORT).show();
					}
					break;
				case R.id.go_3:
					if(allCnt > (pageGroupNow*pageGroupPer+ 2)*perPage){
						page = pageGroupNow * pageGroupPer + 3;
						getData(true);
						Toast.makeText(CodyList.this, Integer.toString(page)+" 페이지", Toast.LENGTH_SHORT).show();
					}
					break;
				case R.id.go_4:
					if(allCnt > (pageGroupNow*pageGroupPer+ 3)*perPage){
						page = pageGroupNow * pageGroupPer + 4;
						getData(true);
						Toast.makeText(CodyList.this, Integer.toString(page)+" 페이지", Toast.LENGTH_SHORT).show();
					}
					break;
				case R.id.go_5:
					if(allCnt > (pageGroupNow*pageGroupPer+ 4)*perPage){
						page = pageGroupNow * pageGroupPer + 5;
						getData(true);
						Toast.makeText(CodyList.this, Integer.toString(page)+" 페이지", Toast.LENGTH_SHORT).show();
					}
					break;

				default:
					break;
					}
		 	}

	 	}
	 
		AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position,
					long arg3) {
				// A position one past the adapter's last row is treated as a request to reload the
				// current page, not as a post.
				if(apAdapter.getCount() == position){
					getData(true);
				}else{
					// Opening a post requires a login; the post and author ids are read from the
					// row's cody_idx and user_idx elements.
					if(Util.loginCheck(CodyList.this.mCtx)){
						final Element el = (Element) parent.getAdapter().getItem(position);
						Intent intent = new Intent(CodyList.this.mCtx, CodyView.class);
						intent.putExtra("cody_idx", el.select("cody_idx").text()
						).putExtra("user_idx", el.select("user_idx").text());
						startActivity(intent);
					}
				}

			}
		};
		
		AdapterView.OnItemLongClickListener itemLongClick = new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View arg1,
					int position, long arg3) {
				// Long-press deletion is offered only on real rows whose author id equals the
				// logged-in user's seq; all other long presses return false.
				if(apAdapter.getCount() != position){
					final Element el = (Element) parent.getAdapter().getItem(position);
					final String cody_idx = el.select("cody_idx").text();
					final String user_idx = el.select("user_idx").text();
					Log.d("1","del check : " + user_idx.equals(LoginInfo.seq));
					if(user_idx.equals(LoginInfo.seq)){
						DialogUtil.confirm(CodyList.this.mCtx, R.string.del_msg, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								codyDel(user_idx, cody_idx);
							}
						}).show();
						// Consumed, so the release does not also open the post.
						return true;
					}
				}	
				return false;
			}
		};
		
	/**
	 * Binds one parsed CodyRows element to a list item, reading each field by element name from
	 * the row.
	 */
	class CodyAdapter extends ArrayAdapter<Element>{
		
		public CodyAdapter(Context context, int textViewResourceId,
				List<Element> objects) {
			super(context, textViewResourceId, objects);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Item views are inflated once and reused; the holder caches the child views in the
			// tag so recycled rows skip the findViewById calls.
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
                viewHolder.progress = (ProgressBar)convertView.findViewById(R.id.progress);
				viewHolder.tv3.setSelected(true);
				viewHolder.tv4.setSelected(true);
				convertView.setTag(viewHolder);
			}
			else{
				viewHolder= (ViewHolder)convertView.getTag();
			}

			final Element row = getItem(position);
			// Rebinds the shared AQuery to this recycled row so image loads and text updates
			// target the row now being drawn.
			AQuery aq = listAQ.recycle(convertView);
            AQueryUtil.displayListImgaeFileCache100(aq, viewHolder.img1 , viewHolder.progress, row.select("cody_image_thum").text());
			AQueryUtil.setText(aq, viewHolder.tv1, row.select("calc_dt").text());
			AQueryUtil.setText(aq, viewHolder.tv2, row.select("nick_name").text());
			// Title is the product name followed by the comment count, e.g. product "Coat" with 3
			// comments shows "Coat(3)".
			AQueryUtil.setText(aq, viewHolder.tv3, row.select("product_name").text()+"("+row.select("comment_cnt").text()+")");
			AQueryUtil.setText(aq, viewHolder.tv4, row.select("concept").text());
			AQueryUtil.setText(aq, viewHolder.tv5, getString(R.string.view) +" " + row.select("view_cnt").text());
			AQueryUtil.setText(aq, viewHolder.tv6, getString(R.string.cody_pick) + " " + row.select("cody_scrap_cnt").text());
			AQueryUtil.setText(aq, viewHolder.tv7, getString(R.string.cool_count) + " " + row.select("recommand_cnt").text());
			return convertView;
		}
	}
	
	class ViewHolder{
		ImageView img1;
		TextView tv1, tv2, tv3, tv4, tv5, tv6, tv7, tv8;
        ProgressBar progress;
	}
	
	/**
	 * Asks the server to delete one post, sending both ids encrypted with Util.SeedEncrypt.
	 */
	private void codyDel(String userSeq,String codyIdx){
		Hashtable<String, String> param = new Hashtable<String, String>();
		param.put("user_seq", Util.SeedEncrypt(userSeq));
		param.put("cody_idx",Util.SeedEncrypt(codyIdx));
		httpDocument.getDocument(getUrl(R.string.url_codydel), param, null,  new HttpDocument.HttpCallBack() {
			@Override
			public void onHttpCallBackListener(Document document) {
				if(document.select("result").text().equals("true")){
					Toast.makeText(mCtx, R.string.del_complete, Toast.LENGTH_SHORT).show();
					// After a successful delete the list reloads from page 1 without the progress
					// dialog, since row positions may have shifted.
					page = 1;
					getData(false);
				}else{
					// On failure the server's detailmsg text is shown to the user.
					Toast.makeText(mCtx, document.select("detailmsg").text(), Toast.LENGTH_SHORT).show();
				}
			}
		},true);
	}
	
	
	/**
	 * Loads the current page for the active search mode; isDialog is passed to HttpDocument to
	 * choose whether a progress dialog shows during the request.
	 */
	private void getData(boolean isDialog){
		int from = ((page - 1) * perPage) + 1;
		int to = page * perPage;
		// Page buttons are set for the new page before the request, and the returned group index
		// is what the jump handlers compute targets from.
		pageGroupNow = Util.mPageSet(go1btn, go2btn, go3btn, go4btn, go5btn, page, pageGroupPer);
		String url = "";
		Hashtable<String, String> param = new Hashtable<String, String>();
		
		switch (SEARCH) {
		case SEARCH_DEFAULT:
			url = getUrl(R.string.url_codylist);
			param.put("type", "1");
			param.put("from", String.valueOf(from));
			param.put("to", String.valueOf(to));
			// Default mode discards any typed search text and hides the show-all button, since the
			// full list is already shown.
			srhEt.setText("");
			totalViewBtn.setVisibility(View.GONE);
			break;
		case SEARCH_DETAIL:
			SharedPreferences pref = getSharedPreferences("DETAIL_SEARCH", MODE_PRIVATE);
			url = getUrl(R.string.url_codylist_deailsearch);
			// Detail criteria come from the DETAIL_SEARCH preferences; sort defaults to "1" and
			// every other unset criterion is sent as an empty string.
			param.put("type", pref.getString("SORT", "1"));
			param.put("dender", pref.getString("GENDER", ""));
			param.put("cody_style_idx", pref.getString("CONCEPT", ""));
			param.put("area_idx", pref.getString("AREA", ""));
			param.put("cody_age_from", pref.getString("AGE_START", ""));
			param.put("cody_age_to", pref.getString("AGE_END", ""));
			param.put("price_from", pref.getString("PRICE_START", ""));
			param.put("price_to", pref.getString("PRICE_END", ""));
			param.put("currency", pref.getString("MONEY_TYPE", ""));
			param.put("from", String.valueOf(from));
			param.put("to", String.valueOf(to));
			param.put("user_idx", LoginInfo.seq);
			param.put("phone_gb", "android");
			param.put("phone_id", Util.getUniqueId(mCtx));
			totalViewBtn.setVisibility(View.VISIBLE);
			break;
		case SEARCH_NORMAL:
			url = getUrl(R.string.url_codylist_search);
			param.put("type", "1");
			param.put("from", String.valueOf(from));
			param.put("to", String.valueOf(to));
			param.put("search", srhEt.getText().toString());
			// Anonymous users still send user_idx, as an empty value.
			if(LoginInfo.isLogin){
				param.put("user_idx", LoginInfo.seq);
			}else{
				param.put("user_idx", "");
			}
			param.put("phone_gb", "android");
			param.put("phone_id", Util.getUniqueId(mCtx));
			totalViewBtn.setVisibility(View.VISIBLE);
			break;
		}
		httpDocument.getDocument(url, param, null, new HttpDocument.HttpCallBack() {
			@Override
			public void onHttpCallBackListener(Document document) {
				// On a false result the list, adapter and allCnt are left as they were and only
				// the server message is logged.
				if(document.select("result").text().equals("true")){
					Elements elements = document.select("CodyRows");
					Iterator<Element> rows = elements.iterator();
					// A response without all_cnt counts as zero rows, which disables all page and
					// group jumps.
					if(document.select("all_cnt").size() == 0){
						allCnt = 0;
					}else{
						allCnt = Integer.parseInt(document.select("all_cnt").get(0).text());
					}
					dataList.clear();
					while(rows.hasNext()){
						dataList.add(rows.next());
					}
					// The adapter gets a copy, so clearing dataList on the next load does not
					// empty the list this adapter is showing.
					apAdapter = new CodyAdapter(CodyList.this.mCtx, R.layout.cody_list_item, (ArrayList<Element>) dataList.clone());
					listView.setAdapter(apAdapter);
				}else{
					Log.d("1",document.select("DetailMsg1").text());
				}
				
				
			}
		}, isDialog);
	}

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Stops HttpDocument's request thread when the screen closes, before AQuery's requests are
        // cancelled and its caches trimmed below.
        httpDocument.threadStop();

        //-----------------------------------------------
        // 작업 중인 요청들을 취소합니다.
        //-----------------------------------------------
        AjaxCallback.cancel();

        //-----------------------------------------------
        // 캐시된 데이터를 정리합니다.
        //-----------------------------------------------
        AQUtility.cleanCacheAsync(this, 5000000, 4000000);
        BitmapAjaxCallback.clearCache();
    }
}
