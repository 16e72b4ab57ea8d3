/*
 * Shows a paged list of cody posts fetched as jsoup documents, in one of three modes held in
 * SEARCH: all posts, a keyword search from the text box, or a detail search whose filters come
 * from the DETAIL_SEARCH preferences. Every load goes through getData, which builds the URL and
 * parameters from SEARCH and page. On success it replaces dataList and the adapter with the
 * returned CodyRows and advances page. Tapping the footer loads the next page, and tapping a row
 * opens CodyView after a login check. Long-pressing one's own row offers deletion through codyDel,
 * which reloads from page 1.
 */
package com.evlaren.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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

public class CodyListBack extends BaseActivity {

	HttpDocument httpDocument;
	ListView listView;
	EditText srhEt;
	ArrayAdapter<Element> apAdapter;
	ArrayList<Element> dataList = new ArrayList<Element>();
	/**
	 * 1-based page that getData requests next; each successful load increments it, and every new
	 * search or delete sets it back to 1 first.
	 */
	int page = 1;
	/**
	 * Rows per page; together with page it gives the inclusive from/to range, e.g. page 3 → from
	 * 21, to 30.
	 */
	int perPage = 10;

	TextView resultTv;
	InputMethodManager imm;
	Button totalViewBtn;

	ImageLoader imageLoader;
	LayoutInflater inflater;

	String srhTxt;
	String defaultSrhTxt;

	/**
	 * Values for SEARCH, which picks the endpoint and parameters in getData; only the total
	 * button, the Enter key and a confirmed DetailSearch result change it.
	 */
	final int SEARCH_DEFAULT = 0x00;
	final int SEARCH_DETAIL = 0x01;
	final int SEARCH_NORMAL = 0x02;

	int SEARCH = SEARCH_DEFAULT;
	int oldTotalCnt = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cody_list);

		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		imageLoader = new ImageLoader(this);
		httpDocument = new HttpDocument(this);

		totalViewBtn = (Button) findViewById(R.id.cl_total_view_btn);
		srhEt = (EditText) findViewById(R.id.cl_search_et);
		listView = (ListView) findViewById(R.id.cody_listview);
		// This list pages with its "more" footer: CodyList's page bar is not shown.
		((View) findViewById(R.id.go_1).getParent()).setVisibility(View.GONE);
		// The footer sits after the adapter's rows, so its position equals apAdapter.getCount();
		// both click listeners use that to tell it apart from a post.
		listView.addFooterView(inflater.inflate(R.layout.cody_list_more, null));
		listView.setOnItemClickListener(itemClick);
		listView.setOnItemLongClickListener(itemLongClick);
		// First load runs in SEARCH_DEFAULT mode from page 1.
		getData(true);

		findViewById(R.id.cl_detail_search_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Request code 0 is what onActivityResult matches to switch into detail
						// search.
						startActivityForResult(
								new Intent(mCtx, DetailSearch.class), 0);
					}
				});
		totalViewBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back to the unfiltered list; in that mode getData empties the text box and hides
				// this button.
				page = 1;
				SEARCH = SEARCH_DEFAULT;
				getData(true);
			}
		});

		srhEt.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				Log.d("1", "soft key");
				// Only the key-down half of Enter starts a search, so one press triggers one load;
				// returning false still lets the EditText handle the key.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						Log.d("1", "soft key enter");
						try {
							imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						} catch (Exception e) {
							e.printStackTrace();
						}
						page = 1;
						// Whitespace-only text counts as empty and shows the unfiltered list
						// instead of searching.
						if (srhEt.getText().toString().trim().equals("")) {
							SEARCH = SEARCH_DEFAULT;
						} else {
							SEARCH = SEARCH_NORMAL;
						}
						getData(true);
					}
				}
				return false;
			}
		});
	}

	AdapterView.OnItemLongClickListener itemLongClick = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Skips the footer row, whose position equals the adapter count.
			if (apAdapter.getCount() != position) {
				Element el = (Element) parent.getAdapter()
						.getItem(position);
				final String cody_idx = el.select("cody_idx").text();
				final String user_idx = el.select("user_idx").text();

				Log.d("1",
						"del check : " + String.valueOf(user_idx
								.equals(LoginInfo.seq)));
				// Only the logged-in user's own posts can be deleted: the row's user_idx must
				// match LoginInfo.seq, and other rows fall through to return false.
				if (user_idx.equals(LoginInfo.seq)) {
					DialogUtil.confirm(mCtx, R.string.del_msg,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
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

	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Footer tapped: fetch the next page in the current SEARCH mode; page was already
			// advanced by the last successful load.
			if (apAdapter.getCount() == position) {
				getData(true);
			} else {
				// Opening a post first goes through Util.loginCheck; when it returns false,
				// nothing is started.
				if (Util.loginCheck(mCtx)) {
					Element el = (Element) parent.getAdapter()
							.getItem(position);
					Intent intent = new Intent(mCtx, CodyView.class);
					intent.putExtra("cody_idx", el.select("cody_idx").text())
							.putExtra("user_idx", el.select("user_idx").text());
					startActivity(intent);
				}
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a confirmed DetailSearch (request 0, RESULT_OK) switches modes; any other result
		// leaves the current list as it is.
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case 0:
				page = 1;
				SEARCH = SEARCH_DETAIL;
				getData(true);
				break;
			}
		}
	}

	/**
	 * Both ids pass through Util.SeedEncrypt before sending. On a "true" result the list reloads
	 * from page 1 with isDialog false, so the deleted post drops out; otherwise the server's
	 * detailmsg is toasted.
	 */
	private void codyDel(String userSeq, String codyIdx) {
		Hashtable<String, String> param = new Hashtable<String, String>();
		param.put("user_seq", Util.SeedEncrypt(userSeq));
		param.put("cody_idx", Util.SeedEncrypt(codyIdx));

		httpDocument.getDocument(getUrl(R.string.url_codydel), param, null,
				new HttpDocument.HttpCallBack() {
					@Override
					public void onHttpCallBackListener(Document document) {
						if (document.select("result").text().equals("true")) {
							Toast.makeText(mCtx, R.string.del_complete,
									Toast.LENGTH_SHORT).show();
							page = 1;
							getData(false);
						} else {
							Toast.makeText(mCtx,
									document.select("detailmsg").text(),
									Toast.LENGTH_SHORT).show();
						}
					}
				}, true);
	}

	/**
	 * Builds the request for the current SEARCH mode and page and passes isDialog straight to
	 * HttpDocument.getDocument. The callback replaces rather than appends: dataList is cleared and
	 * refilled with this page's CodyRows. Each footer tap therefore moves one page forward, and
	 * page advances only when result is "true".
	 */
	private void getData(boolean isDialog) {
		Hashtable<String, String> param = new Hashtable<String, String>();
		String url = "";

		// Inclusive 1-based range: page 1 → 1..10, page 2 → 11..20.
		int from = (page - 1) * perPage + 1;
		int to = page * perPage;

		switch (SEARCH) {
		case SEARCH_DEFAULT:
			url = getUrl(R.string.url_codylist);
			param.put("type", "1");
			param.put("from", String.valueOf(from));
			param.put("to", String.valueOf(to));
			// Default mode empties the search box and hides the total button, since there is no
			// filter to clear.
			srhEt.setText("");
			totalViewBtn.setVisibility(View.GONE);
			break;
		case SEARCH_DETAIL:
			// Filter values come from the DETAIL_SEARCH preferences; unset keys send "", except
			// SORT, which defaults to "1".
			SharedPreferences pref = getSharedPreferences("DETAIL_SEARCH",
					Activity.MODE_PRIVATE);
			url = getUrl(R.string.url_codylist_deailsearch);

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
			totalViewBtn.setVisibility(View.VISIBLE);
			break;
		case SEARCH_NORMAL:
			url = getUrl(R.string.url_codylist_search);
			param.put("type", "1");
			param.put("from", String.valueOf(from));
			param.put("to", String.valueOf(to));
			// The box text is sent untrimmed; the Enter handler trims only to decide which mode to
			// use.
			param.put("search", srhEt.getText().toString());
			totalViewBtn.setVisibility(View.VISIBLE);
			break;
		}

		httpDocument.getDocument(url, param, null,
				new HttpDocument.HttpCallBack() {
					@Override
					public void onHttpCallBackListener(Document document) {
						if (document.select("result").text().equals("true")) {
							Elements elements = document.select("CodyRows");
							Iterator<Element> rows = elements.iterator();
							// The image cache is dropped before the new rows are shown.
							imageLoader.clearCache();
							dataList.clear();
							while (rows.hasNext()) {
								dataList.add(rows.next());
							}
							// ArrayAdapter keeps the list it is given, so passing a clone stops
							// the next dataList.clear() from emptying the rows on screen.
							apAdapter = new CodyAdapter(mCtx,
									R.layout.cody_list_item,
									(ArrayList<Element>) dataList.clone());
							listView.setAdapter(apAdapter);
							page++;
						} else {
							// On failure the shown list and page stay unchanged.
							Log.d("1", document.select("DetailMsg1").text());
						}
					}
				}, isDialog);
	}

	@Override
	protected void onDestroy() {
		// Drops the image cache and stops the image loader's and HttpDocument's threads before the
		// activity is torn down.
		imageLoader.clearCache();
		imageLoader.stopThread();
		httpDocument.threadStop();
		super.onDestroy();
	}

	/**
	 * Binds one CodyRows element per row into cody_list_item, reusing rows through a ViewHolder
	 * kept in the view's tag.
	 */
	class CodyAdapter extends ArrayAdapter<Element> {
		public CodyAdapter(Context context, int textViewResourceId,
				List<Element> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A fresh row is inflated once and its child views cached in the tag; recycled rows
			// skip the findViewById calls.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.cody_list_item, null);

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

				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			final Element row = getItem(position);
			String cody_image = row.select("cody_image_thum").text();

			// The image view is tagged with its thumbnail URL before DisplayImage is called with
			// that same URL.
			viewHolder.img1.setTag(cody_image);
			imageLoader.DisplayImage(cody_image, CodyListBack.this,
					viewHolder.img1, ImageView.ScaleType.FIT_XY);
			viewHolder.tv1.setText(row.select("calc_dt").text());
			viewHolder.tv2.setText(row.select("nick_name").text());
			// Title shows the comment count in brackets, e.g. "Denim jacket" and "3" → "Denim
			// jacket(3)".
			viewHolder.tv3.setText(row.select("product_name").text() + "("
					+ row.select("comment_cnt").text() + ")");
			viewHolder.tv4.setText(row.select("concept").text());
			viewHolder.tv5.setText(getString(R.string.view) + " "
					+ row.select("view_cnt").text());
			viewHolder.tv6.setText(getString(R.string.cody_pick) + " "
					+ row.select("cody_scrap_cnt").text());
			viewHolder.tv7.setText(" : " + row.select("recommand_cnt").text());
			// style color comes as "r.g.b"
			String[] color = row.select("cody_sytle_rgb").text().split("[.]");

			// Any other number of parts clears the background. Each part must parse as
			// an int.
			if (color.length == 3) {
				viewHolder.tv8.setBackgroundColor(Color.rgb(
						Integer.parseInt(color[0]),
						Integer.parseInt(color[1]),
						Integer.parseInt(color[2])));
			} else { // a recycled row keeps no earlier row's colour
				viewHolder.tv8.setBackgroundColor(Color.TRANSPARENT);
			}
			viewHolder.tv8.setText(row.select("cody_sytle_name").text());
			return convertView;
		}
	}

	/**
	 * Holds the nine child views of one list row so getView can reuse them.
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
	}
}
