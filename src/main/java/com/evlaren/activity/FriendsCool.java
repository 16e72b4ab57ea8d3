/*
 * Shows the users tied to a cody_idx passed in the launching Intent, fetched from the cool-friends
 * endpoint. Each row has a profile image, a nickname and an add-friend control. onCreate reaches
 * getFriend through getData, and its callback rebuilds dataList and installs a fresh adapter on
 * the ListView. Tapping a row or its image opens a profile. The add-friend control asks for
 * confirmation, sends a scrap request, and reloads the list quietly on success.
 */
package com.evlaren.activity;

import android.content.Context;
import android.content.DialogInterface;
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

public class FriendsCool extends BaseActivity {

	/* <Member> */
	Display display;
	LayoutInflater inflater;
	InputMethodManager imm;

	final int FRIEND = 0x1;
	final int CHAT = 0x2;
	final int RECOMMAND = 0x3;

	// HTTP
	HttpDocument httpDocument;

	// UI
	EditText srhEt;
	TextView resultTv;
	ListView listView;

	String defaultSrhTxt;
	String srhTxt;

	/* <List Data Member> */
	int curTabType = RECOMMAND;

	/* <Adapter Member> */
	ArrayAdapter<Element> recommandAdapter_2;

	/* <TYPE> */
	ArrayList<Element> dataList = new ArrayList<Element>();
	int page = 1;
	int perPage = 1000;

	final String TYPE_SEARCH = "search";
	final String TYPE_MORE = "more";
	String type = TYPE_SEARCH;

	int pageGroupPer = 5;
	int pageGroupNow = 0;
	int pageMod = 0;
	int allCnt = 0;

	final String ORDER_BY_NAME = "1";
	final String ORDER_BY_TIME = "2";
	String orderType = ORDER_BY_NAME;

	AQuery listAQ;

	String matchFriendsCnt = "0";
	String chatCnt = "0";
	String pushNew = "0";
	String followerCnt = "0";

	/**
	 * Read from the launching Intent's "cody_idx" extra; it is the only parameter of each list
	 * request.
	 */
	String cody_idx;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.friends_cool);

		/* Display object getting */
		WindowManager winMgr = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		display = winMgr.getDefaultDisplay();
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		httpDocument = new HttpDocument(this);

		listView = (ListView) findViewById(R.id.mpl_listview);
		listView.setOnItemClickListener(itemClick);

		cody_idx = getIntent().getStringExtra("cody_idx");
		Log.d("1", "cody_idx : " + cody_idx);

		listAQ = new AQuery(this);

		getData(true);

	}

	/* Data getting */
	private void getData(boolean isDialog) {
		// Fast scroll is turned off before every load.
		listView.setFastScrollEnabled(false);
		getFriend(isDialog);
	}

	private void getFriend(boolean isDialog) {
		Hashtable<String, String> param = new Hashtable<String, String>();
		param.put("cody_idx",cody_idx);
		httpDocument.getDocument(getUrl(R.string.url_cool_friends), param, null, new HttpDocument.HttpCallBack() {

			@Override
			public void onHttpCallBackListener(Document document) {

				// Only a "true" result replaces the list. Otherwise DetailMsg1 is logged and the
				// list on screen stays as it was.
				if (document.select("result").text().equals("true")) {
					Elements elements = document.select("Rows");
					Iterator<Element> rows = elements.iterator();

					// Rebuilt from scratch in document order, so repeated loads never duplicate
					// rows.
					dataList.clear();
					while (rows.hasNext()) {
						dataList.add(rows.next());
					}

					if (recommandAdapter_2 != null) {
						recommandAdapter_2.clear();
					}
					// The adapter gets a shallow clone. Clearing the old adapter above therefore
					// leaves dataList untouched, and clearing dataList later leaves the adapter
					// untouched.
					recommandAdapter_2 = new recommandAdapter(mCtx, R.layout.friends_chat_list_item3,
							(ArrayList<Element>) dataList.clone());
					listView.setAdapter(recommandAdapter_2);

				} else {
					Log.d("1", document.select("DetailMsg1").text());
				}
			}
		}, isDialog);
	}

	/**
	 * A position equal to the adapter count triggers a refetch. Any other position opens the
	 * profile using the row's scrap_user_idx, while the image click in getView uses user_idx.
	 */
	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Element el = (Element) parent.getAdapter().getItem(position);

			if (recommandAdapter_2.getCount() == position) {
				getFriend(true);
			} else {
				Util.moveProfile(mCtx, el.select("user_id").text(), el.select("scrap_user_idx").text(), el.select("nick_name").text());
			}
		}
	};

	/**
	 * Caches the views found once per inflated row. getView fills only img1, tv1, tv2 and
	 * progress.
	 */
	class ViewHolder {
		TextView tv1, tv2, tv3, tv4, tv5, tv6;
		ImageView img1, img2;
		ImageView chat_on;
		ImageView chat_off;
		ProgressBar progress;
	}
	
	/**
	 * Asks for confirmation and adds the user as a friend.
	 * 
	 * @param user_seq
	 */
	private void addFriend(final String user_seq) {

		// When Util.nickCheck returns false, nothing is shown or sent.
		if (!Util.nickCheck(mCtx)) {
			return;
		}

		// The scrap request is sent only from the confirm listener. It pairs the logged-in user's
		// LoginInfo.seq with the chosen row's user_idx.
		DialogUtil.confirm(mCtx, getString(R.string.are_you_add_friend), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Hashtable<String, String> scrapParams = new Hashtable<String, String>();
				scrapParams.put("user_idx", LoginInfo.seq);
				scrapParams.put("scrap_user_idx", user_seq);

				httpDocument.getDocument(getUrl(R.string.url_scrap_user), scrapParams, null, new HttpDocument.HttpCallBack() {

					@Override
					public void onHttpCallBackListener(Document document) {
						if (document.select("result").text().equals("true")) {

							Toast.makeText(mCtx, R.string.complete_add_friend, Toast.LENGTH_SHORT).show();

							// Reloads the list without a progress dialog after a successful add.
							getData(false);

						} else {
							// On failure the server's detailmsg text is shown as a toast.
							Toast.makeText(mCtx, document.select("detailmsg").text(), Toast.LENGTH_SHORT).show();
						}
					}
				}, true);
			}
		}).show();
	}
	
	/* <=================== Adapter ===================> */

	class recommandAdapter extends ArrayAdapter<Element> {

		public recommandAdapter(Context context, int textViewResourceId, List<Element> objects) {
			super(context, textViewResourceId, objects);
		}

		/**
		 * Inflates a row and builds its holder only when no recycled view is given. The listeners
		 * are created on every call, so a recycled view always acts on the current row's user.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.friends_chat_list_item3, null);

				viewHolder = new ViewHolder();

				viewHolder.img1 = (ImageView) convertView.findViewById(R.id.fli_img);
				viewHolder.tv1 = (TextView) convertView.findViewById(R.id.fli_nick);
				viewHolder.tv2 = (TextView) convertView.findViewById(R.id.tv_chat_friend_pick);
				viewHolder.progress = (ProgressBar) convertView.findViewById(R.id.progress);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			Element row = this.getItem(position);
			final String cmtUserId = row.select("user_id").text();
			final String cmtUserIdx = row.select("user_idx").text();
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
			

			// recycle() rebinds the shared AQuery to this row's view. The image then loads through
			// the file cache, showing the progress bar while it loads.
			AQuery aq = listAQ.recycle(convertView);
			AQueryUtil.displayListImgaeFileCache(aq, viewHolder.img1, viewHolder.progress, row.select("user_image_thum1").text(), profileClick, 60);
			AQueryUtil.setText(aq, viewHolder.tv1, row.select("nick_name").text());
			AQueryUtil.setOnClick(aq, viewHolder.tv2, friendPickClick);

			return convertView;
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the list and adapter, stops the HTTP thread and cancels pending AQuery requests.
		// It then trims the file cache asynchronously once it passes 5,000,000 bytes, down to
		// 4,000,000, and empties the bitmap memory cache.
		super.onDestroy();
		dataList.clear();
		if (recommandAdapter_2 != null) {
			recommandAdapter_2.clear();
		}
		httpDocument.threadStop();
		AjaxCallback.cancel();
		AQUtility.cleanCacheAsync(this, 5000000L, 4000000L);
		BitmapAjaxCallback.clearCache();
	}
}
