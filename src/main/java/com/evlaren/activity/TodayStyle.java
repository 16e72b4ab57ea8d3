/*
 * Shows a server-provided list of cody rows ten at a time, with five numbered page buttons
 * arranged in groups of five and next/back buttons that jump between groups. Every navigation
 * handler sets page and calls getData, which turns page into a from/to row range and requests
 * url_codylist with type 4. The callback stores the total row count in allCnt and replaces the
 * ListView adapter with a new CodyAdapter over that page's rows. Page handlers check allCnt first,
 * so navigation does nothing until a response with all_cnt has arrived. Tapping a row opens
 * CodyView after a login check, and onDestroy stops network work and trims image caches.
 */
package com.evlaren.activity;

import android.content.Context;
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

public class TodayStyle extends BaseActivity {

	/**
	 * Runs the document requests in getData; onDestroy calls threadStop on it.
	 */
	HttpDocument httpDocument;
	Button go1btn, go2btn, go3btn, go4btn, go5btn;
	TextView resultTv;
	EditText srhEt;
	InputMethodManager imm;

	/**
	 * One-based page number; getData reads it to build the row range, so it must be set before
	 * each getData call.
	 */
	int page = 1;
	int perPage = 10;
	ArrayAdapter<Element> apAdapter;
	LayoutInflater inflater;
	ArrayList<Element> dataList = new ArrayList<Element>();

	AQuery listAQ;
	ListView listView;
	String srhTxt;
	String defaultSrhTxt;
	final String TYPE_SEARCH = "search";
	final String TYPE_MORE = "more";
	String type = TYPE_SEARCH;

	/**
	 * pageGroupPer is the number of page buttons per group, pageGroupNow is the zero-based group
	 * that getData gets back from Util.mPageSet, and allCnt is the total row count from the last
	 * successful response.
	 */
	int pageGroupPer = 5;
	int pageGroupNow = 0;
	int pageMod = 0;
	int allCnt = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.today_style);

		((TextView) findViewById(R.id.tc_title)).setText(R.string.todaystyle_title);

		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		httpDocument = new HttpDocument(this);
		listView = (ListView) findViewById(R.id.topcody_listview);
		listView.setOnItemClickListener(itemClick);

		go1btn = (Button) findViewById(R.id.go_1);
		go2btn = (Button) findViewById(R.id.go_2);
		go3btn = (Button) findViewById(R.id.go_3);
		go4btn = (Button) findViewById(R.id.go_4);
		go5btn = (Button) findViewById(R.id.go_5);

		listAQ = new AQuery(this);

		// 데이터 호출
		getData(true);

		findViewById(R.id.go_next).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Moves to the first page of the next group of five, but only when rows exist
				// beyond the current group.
				// For example, with pageGroupNow 1 (pages 6 to 10) it goes to page 11 only if
				// allCnt > 100.
				if (allCnt > ((pageGroupPer * pageGroupNow) + pageGroupPer) * perPage) {
					page = (pageGroupPer * pageGroupNow) + pageGroupPer + 1;
					getData(true);
					Toast.makeText(TodayStyle.this, Integer.toString(page) + " 페이지", Toast.LENGTH_SHORT).show();
				}
			}
		});

		findViewById(R.id.go_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Goes to the first page of the previous group, but not from group 0; for example,
				// pageGroupNow 2 (pages 11 to 15) gives page 6, while pageGroupNow 0 gives -5,
				// which fails the check.
				if (allCnt > 0 && (((pageGroupPer * pageGroupNow) - pageGroupPer) >= 0)) {
					page = (pageGroupPer * pageGroupNow) - pageGroupPer + 1;
					getData(true);
					Toast.makeText(TodayStyle.this, Integer.toString(page) + " 페이지", Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	/**
	 * The k-th button (k from 1 to 5) opens page pageGroupPer * pageGroupNow + k, but only if that
	 * page starts below allCnt. For example, in group 0 with allCnt 23, go_3 opens page 3 because
	 * 23 > 20, while go_4 needs allCnt > 30 and does nothing.
	 */
	public void mOnClick(View v) {
		if (allCnt > 0) {
			switch (v.getId()) {
			case R.id.go_1:
				if (allCnt > (((pageGroupPer * pageGroupNow) + 0) * perPage)) {
					page = (pageGroupPer * pageGroupNow) + 1;
					getData(true);
					Toast.makeText(TodayStyle.this, Integer.toString(page) + " 페이지", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.go_2:
				if (allCnt > (((pageGroupPer * pageGroupNow) + 1) * perPage)) {
					page = (pageGroupPer * pageGroupNow) + 2;
					getData(true);
					Toast.makeText(TodayStyle.this, Integer.toString(page) + " 페이지", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.go_3:
				if (allCnt > (((pageGroupPer * pageGroupNow) + 2) * perPage)) {
					page = (pageGroupPer * pageGroupNow) + 3;
					getData(true);
					Toast.makeText(TodayStyle.this, Integer.toString(page) + " 페이지", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.go_4:
				if (allCnt > (((pageGroupPer * pageGroupNow) + 3) * perPage)) {
					page = (pageGroupPer * pageGroupNow) + 4;
					getData(true);
					Toast.makeText(TodayStyle.this, Integer.toString(page) + " 페이지", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.go_5:
				if (allCnt > (((pageGroupPer * pageGroupNow) + 4) * perPage)) {
					page = (pageGroupPer * pageGroupNow) + 5;
					getData(true);
					Toast.makeText(TodayStyle.this, Integer.toString(page) + " 페이지", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}

	// 리스트 클릭
	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		// A position equal to the adapter count is treated as a request for more rows. Any other
		// row opens CodyView with that row's cody_idx and user_idx text, but only when
		// Util.loginCheck returns true.
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 더보기
			if (apAdapter.getCount() == position) {
				getData(true);
			} else {
				if (Util.loginCheck(mCtx)) {
					Element el = (Element) parent.getAdapter().getItem(position);
					Intent intent = new Intent(mCtx, CodyView.class);
					intent.putExtra("cody_idx", el.select("cody_idx").text()).putExtra("user_idx",
							el.select("user_idx").text()).putExtra("link", true);
					startActivity(intent);
				}
			}
		}
	};

	// 데이터 호출
	private void getData(boolean isDialog) {
		// Inclusive one-based row range, for example page 3 gives rows 21 to 30.
		int from = ((page - 1) * perPage) + 1;
		int to = page * perPage;
		// The group index is recomputed from the requested page before the request is sent, so the
		// next/back and numbered buttons work from the new page even before the response arrives.
		pageGroupNow = Util.mPageSet(go1btn, go2btn, go3btn, go4btn, go5btn, page, pageGroupPer);

		Hashtable<String, String> param = new Hashtable<String, String>();
		param.put("type", "4");
		param.put("from", String.valueOf(from));
		param.put("to", String.valueOf(to));

		httpDocument.getDocument(getUrl(R.string.url_codylist), param, null, new HttpDocument.HttpCallBack() {
			public void onHttpCallBackListener(Document doc) {
				// Only a result text of exactly "true" updates allCnt and the list; any other
				// response just logs DetailMsg1 and leaves the current rows shown.
				if (doc.select("result").text().equals("true")) {

					Elements elements = doc.select("CodyRows");

					Iterator<Element> iterator = elements.iterator();

					// A response without all_cnt sets allCnt to 0, which makes every page and
					// group handler do nothing until a later response brings a count.
					if (doc.select("all_cnt").size() == 0)
						allCnt = 0;
					else
						allCnt = Integer.parseInt(doc.select("all_cnt").get(0).text());

					// The list holds only the current page's rows; nothing carries over from
					// earlier pages.
					dataList.clear();

					while (iterator.hasNext()) {
						dataList.add(iterator.next());
					}

					// The adapter gets a shallow copy, so the next clear of dataList does not
					// empty the list the adapter is showing.
					apAdapter = new CodyAdapter(mCtx, R.layout.cody_list_item, (ArrayList<Element>) dataList.clone());
					listView.setAdapter(apAdapter);
				} else {
					Log.d("1", doc.select("DetailMsg1").text());
				}
			}
		}, isDialog);
	}

	/**
	 * Binds each row Element to a cody_list_item view, reading child tag texts with jsoup select.
	 */
	class CodyAdapter extends ArrayAdapter<Element> {

		public CodyAdapter(Context context, int textViewResourceId, List<Element> objects) {
			super(context, textViewResourceId, objects);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// New views are inflated once and their child views are cached in a ViewHolder tag;
			// recycled views reuse that holder.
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
				viewHolder.progress = (ProgressBar) convertView.findViewById(R.id.progress);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			Element row = getItem(position);

			// One shared AQuery is bound to this row's view, so the image and text calls below
			// apply to this row.
			AQuery aq = listAQ.recycle(convertView);

			AQueryUtil.displayListImgaeFileCache100(aq, viewHolder.img1, viewHolder.progress, row
					.select("cody_image_thum").text());

			AQueryUtil.setText(aq, viewHolder.tv1, row.select("calc_dt").text());
			AQueryUtil.setText(aq, viewHolder.tv2, row.select("nick_name").text());
			// The title shows the comment count in parentheses, for example product_name "Coat"
			// and comment_cnt "4" give "Coat(4)".
			AQueryUtil.setText(aq, viewHolder.tv3, row.select("product_name").text() + "(" + row.select("comment_cnt").text() + ")");
			AQueryUtil.setText(aq, viewHolder.tv4, row.select("concept").text());
			AQueryUtil.setText(aq, viewHolder.tv5, getString(R.string.view) + " " + row.select("view_cnt").text());
			AQueryUtil.setText(aq, viewHolder.tv6, getString(R.string.cody_pick) + " " + row.select("cody_scrap_cnt").text());
			AQueryUtil.setText(aq, viewHolder.tv7, " : " + row.select("recommand_cnt").text());

			// The colour is dot-separated, for example "255.128.0" gives Color.rgb(255, 128, 0).
			// Any other part count clears the style label, and non-numeric parts make parseInt
			// throw.
			String[] color = row.select("cody_sytle_rgb").text().split("[.]");
			if (color.length == 3) {
				int intColor = Color.rgb(Integer.parseInt(color[0]), Integer.parseInt(color[1]), Integer.parseInt(color[2]));
				AQueryUtil.setTextBackColor(aq, viewHolder.tv8, row.select("cody_sytle_name").text(), intColor);
			} else { // a recycled row keeps no earlier row's style
				AQueryUtil.setTextBackColor(aq, viewHolder.tv8, "", Color.TRANSPARENT);
			}

			return convertView;
		}
	}

	/**
	 * Caches one row's child views so getView does not repeat findViewById on recycled rows.
	 */
	class ViewHolder {
		ImageView img1;
		TextView tv1;
		TextView tv2;
		TextView tv3;
		TextView tv4;
		TextView tv5;
		TextView tv6;
		TextView tv7;
		TextView tv8;
		ProgressBar progress;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Stops this screen's document requests and cancels all AQuery ajax calls, so no callback
		// runs after the activity is gone.
		httpDocument.threadStop();

		AjaxCallback.cancel(); // 모든 통신 중단

		// Trims AQuery's file cache in the background once it is larger than 5,000,000 bytes, down
		// to 4,000,000 bytes, and then clears the in-memory bitmap cache.
		AQUtility.cleanCacheAsync(this, 5000000, 4000000);
		BitmapAjaxCallback.clearCache(); // 힙 메모리 해제
	}
}
