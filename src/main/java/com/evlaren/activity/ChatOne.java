/*
 * Shows a one-to-one chat with a single partner. It fetches the conversation from the server as
 * XML and draws each message row so the partner's messages sit on the left and the user's own on
 * the right. onCreate reads the partner from the intent and builds the views in init, which issues
 * the first getComment. Sending, deleting, tapping the input and the refresh button all end in
 * getComment again, which rebuilds commentList and installs a fresh adapter. The public
 * refreshComment reloads the list and plays a short sound. onDestroy stops requests, trims the
 * image caches and releases the SoundPool.
 */
package com.evlaren.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.SoundPool;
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

public class ChatOne extends BaseActivity {
	/**
	 * Set in onCreate and onResume; onDestroy clears it only while it still refers to this
	 * instance, so destroying an older chat screen leaves a newer one reachable.
	 */
	public static ChatOne mine;
	public static String mate_idx;
	/**
	 * Refilled from scratch on each getComment response; the adapter receives a clone, so clearing
	 * this list does not empty the rows already on screen.
	 */
	ArrayList<Element> commentList = new ArrayList<Element>();
	ListView listView;
	LayoutInflater inflater;
	RelativeLayout cmtWrapper;
	EditText cmtEt;
	Button refreshBtn;
	String user_idx; 
	Button[] tabBtn = new Button[2];
	int re[] = {0, R.drawable.select_button};
	HttpDocument httpDocument;
	int page = 1;
	int perPage = 10;
	TextView tvTitleUser;
	/**
	 * Comes from the intent; when it is null or empty, getView fills it from the first partner
	 * message it draws and sets the title then.
	 */
	String nick_name;
	// Long-pressing one of your own messages offers to delete it
	AdapterView.OnItemLongClickListener itemDelClick = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// Each adapter item is the XML Element of one message; its sender_idx text is compared
			// with the logged-in user's seq.
			final Element el = (Element) parent.getAdapter().getItem(position);
			String cmtUserIdx = el.select("sender_idx").text();
			
			// Only one's own messages get the confirm dialog; a long press on a partner message
			// does nothing, and returning false leaves the event unconsumed.
			if ( cmtUserIdx.equals( LoginInfo.seq ) ){
				DialogUtil.confirm(mCtx, R.string.del_msg, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The delete request sends the message's chat, sender and receiver ids as
						// read from the same element.
						Hashtable<String, String> params = new Hashtable<String, String>();
						params.put("chat_idx", el.select("chat_idx").text());
						params.put("sender_idx", el.select("sender_idx").text());
						params.put("receiver_idx", el.select("receiver_idx").text());
						httpDocument.getDocument(getUrl(R.string.url_chat_del), params, null, new HttpDocument.HttpCallBack() {
							@Override
							public void onHttpCallBackListener(Document doc) {
								// On success the list is reloaded; otherwise the server's
								// detailmsg is toasted and the list stays as it was.
								if ( doc.select("result").text().equals("true") ){
									getComment(false);
								} else {
									Toast.makeText(mCtx, doc.select("detailmsg").text(), Toast.LENGTH_SHORT).show();
								}
							}
						}, true);
					}
				}).show();
			}
			return false;
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState)  {
		super.onCreate(savedInstanceState);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		
		user_idx = LoginInfo.seq;
		// The intent must carry extras. mate_idx and mine are static: they name the chat in front,
		// for PushBCReceiver and this screen's requests, so onResume sets them again.
		mate_idx = getIntent().getExtras().getString("mate_idx");
		nick_name = getIntent().getExtras().getString("nick_name");
		setContentView(R.layout.chat_one);
		listView = (ListView)findViewById(R.id.c_list_view);
		listView.setOnItemLongClickListener(itemDelClick);
		listAQ = new AQuery(this);
		init();
		mine = this;
		// One stream at most on the music stream; ddok holds the sound id that refreshComment
		// plays.
		pool = new SoundPool (1, AudioManager.STREAM_MUSIC, 0);
		ddok = pool.load(this, R.raw.chuk, 1);
	}
	
	private void init() {
		httpDocument = new HttpDocument(mCtx);
		cmtWrapper = (RelativeLayout)findViewById(R.id.c_cmt_insert_warpper);
		cmtEt = (EditText)findViewById(R.id.c_mento_edittext);
		refreshBtn = (Button)findViewById(R.id.cmt_refresh);
		tvTitleUser = (TextView) findViewById(R.id.txt_title_user_comment);
		if (nick_name != null && !nick_name.equals(""))
			tvTitleUser.setText(nick_name + getString(R.string.title_chat_one));

		refreshBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getComment(true);
			}
		});
		cmtEt.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Sends on Enter key-down only, so the matching key-up does not send a second
				// time; returning false still lets the EditText handle the key.
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
					cmtInsert();
				}
				return false;
			}
		});
		cmtEt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the input field reloads the list quietly, passing false for the dialog
				// flag.
				getComment(false);
			}
		});
		findViewById(R.id.c_mento_insert_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cmtInsert();
			}
		});
		
		// The first load passes true for the dialog flag, as the refresh button does; reloads
		// after a send or delete pass false.
		getComment(true);
	}

	
	private void cmtInsert() {
		// When Util.nickCheck returns false, nothing is sent and the typed text is kept.
		if (Util.nickCheck(mCtx)) {
			String content = cmtEt.getText().toString().trim();
			// Input is trimmed first, so a message of only spaces counts as empty: a toast is
			// shown and no request is made.
			if (content.equals("")) {
				Toast.makeText(mCtx, R.string.content_input_msg, Toast.LENGTH_SHORT).show();
				return;
			}

			Hashtable<String, String> params = new Hashtable<String, String>();
			params.put("sender_idx", LoginInfo.seq);
			params.put("receiver_idx", mate_idx);
			params.put("content", content);

			// Passed empty; no file is put into it before the request.
			Hashtable<String, File> fileParams = new Hashtable<String, File>();

			httpDocument.getDocument(getUrl(R.string.url_chat_save), params, fileParams, new HttpDocument.HttpCallBack() {
				@Override
				public void onHttpCallBackListener(Document doc) {
					if (doc.select("result").text().equals("true")) {
						// The input is cleared only after the server reports success, so text that
						// failed to send remains for another try.
						cmtEt.setText("");
						getComment(false);
					} else
						Toast.makeText(mCtx, doc.select("detailmsg").text(), Toast.LENGTH_SHORT).show();
				}
			}, true);
		}
	}
	
	SoundPool pool;
	int ddok;
	/**
	 * Reloads without the dialog flag, then plays ddok at volume 1 on both channels, priority 0,
	 * no loop and rate 1; it relies on pool, which onDestroy releases.
	 */
	public void refreshComment() {
		getComment(false);
		pool.play(ddok, 1, 1, 0, 0, 1);
		
	}
	
	private void getComment(boolean dialog) {
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("user_idx", LoginInfo.seq);
		params.put("mate_idx", mate_idx);
		params.put("viewer_idx", LoginInfo.seq);
		// Each request asks for rows 1 to 1000 in one go, and every response replaces the whole
		// list.
		params.put("from", "1");
		params.put("to", "1000");

		httpDocument.getDocument(getUrl(R.string.url_chat_list), params, null, new HttpDocument.HttpCallBack() {
			@Override
			public void onHttpCallBackListener(Document doc) {
				// Each Rows element is one message; its child tags such as sender_idx, content and
				// calc_dt are read in getView.
				Elements elements = doc.select("Rows");
				Iterator<Element> iter = elements.iterator();
				commentList.clear();
				while (iter.hasNext() ) {
					commentList.add(iter.next());
				}
				// A new adapter is built on every response rather than updating the old one.
				listView.setAdapter(new CommentAdapter(mCtx, R.layout.comment_list, (ArrayList<Element>)commentList.clone()));
				// Selects the last row, so the end of the conversation is in view after each
				// reload.
				listView.setSelectionFromTop(listView.getAdapter().getCount() - 1, listView.getScrollY());
			}
		}, dialog);
	}
	InputMethodManager imm;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		commentList.clear();
		// Stops the pending requests of both HttpDocument and AQuery so that no callback touches
		// views after the screen is gone.
		httpDocument.threadStop();
		AjaxCallback.cancel();
		// AQuery trims its file cache in the background when it exceeds 5,000,000 bytes, cutting
		// it down toward 4,000,000 bytes.
		AQUtility.cleanCacheAsync(this, 5000000l, 4000000l);
		BitmapAjaxCallback.clearCache();
		pool.release();
		// Another ChatOne may already have replaced mine in its own onCreate or onResume; that
		// reference is kept.
		if (mine == this)
			mine = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Back from another chat screen, this one's partner is the one in front again.
		mate_idx = getIntent().getExtras().getString("mate_idx");
		mine = this;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	AQuery listAQ;
	class CommentAdapter extends ArrayAdapter<Element> {
		public CommentAdapter(Context context, int textViewResourceId, List<Element> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Rows are recycled: a new row view is inflated and its child views looked up once,
			// then cached in a ViewHolder tag for reuse.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.comment_list, null);
				viewHolder = new ViewHolder();
				viewHolder.l = (LinearLayout) convertView.findViewById(R.id.cmt_left);
				viewHolder.r = (RelativeLayout) convertView.findViewById(R.id.cmt_right);

				viewHolder.lv1 = (TextView) convertView.findViewById(R.id.cmt_l_content);
				viewHolder.lv2 = (TextView) convertView.findViewById(R.id.cmt_l_nickname);
				viewHolder.lv3 = (TextView) convertView.findViewById(R.id.cmt_l_date);
				viewHolder.liv1 = (ImageView) convertView.findViewById(R.id.cmt_l_profile_img);
				viewHolder.liv2 = (ImageView) convertView.findViewById(R.id.cmt_l_img);
				
				viewHolder.rv1 = (TextView) convertView.findViewById(R.id.cmt_r_content);
				viewHolder.rv2 = (TextView) convertView.findViewById(R.id.cmt_r_nickname);
				viewHolder.rv3 = (TextView) convertView.findViewById(R.id.cmt_r_date);
				viewHolder.riv1 = (ImageView) convertView.findViewById(R.id.cmt_r_profile_img);
				viewHolder.riv2 = (ImageView) convertView.findViewById(R.id.cmt_r_img);
				
				viewHolder.progress = (ProgressBar) convertView.findViewById(R.id.progress);
				viewHolder.progress2 = (ProgressBar) convertView.findViewById(R.id.progress2);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			final Element el = getItem(position);
			// Captured as finals for the profile click listener, which opens this message sender's
			// profile.
			final String cmtUserIdx = el.select("sender_idx").text();
			final String cmtUserId = el.select("sender_user_id").text();
			final String nickName = el.select("sender_nick").text();
			
			View.OnClickListener profileClick = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Util.moveProfile(mCtx, cmtUserId, cmtUserIdx, nickName);
				}
			};
			
			// The shared listAQ is retargeted at this row's view, so the AQueryUtil calls below
			// act on this row.
			AQuery aq = listAQ.recycle(convertView);
			
			// Messages from the chat partner go on the left, own messages on the right
			if ( !el.select("sender_idx").text().equals( user_idx ) ){
				// Fills the title lazily from the first partner message drawn when the intent
				// carried no nickname.
				if (nick_name == null || nick_name.equals("")){
					nick_name = el.select("sender_nick").text();
					tvTitleUser.setText(nick_name + getString(R.string.title_chat_one));
				}
				AQueryUtil.setVisibleView(aq, viewHolder.l);
				AQueryUtil.setGoneView(aq, viewHolder.r);
				// The second image view on each side is always hidden, and the profile image with
				// its progress bar goes through AQueryUtil's cached loader.
				AQueryUtil.setGoneView(aq, viewHolder.liv2);
				AQueryUtil.displayListImgaeFileCache(aq, viewHolder.liv1, viewHolder.progress, el.select("sender_user_img").text(), profileClick, 60);
				AQueryUtil.setText(aq, viewHolder.lv1, el.select("content").text());
				AQueryUtil.setText(aq, viewHolder.lv2, el.select("sender_nick").text());
				AQueryUtil.setText(aq, viewHolder.lv3, el.select("calc_dt").text());
			} else {
				AQueryUtil.setGoneView(aq, viewHolder.l);
				AQueryUtil.setVisibleView(aq, viewHolder.r);
				AQueryUtil.setGoneView(aq, viewHolder.riv2);
				AQueryUtil.displayListImgaeFileCache(aq, viewHolder.riv1, viewHolder.progress2, el.select("sender_user_img").text(), profileClick, 60);
				AQueryUtil.setText(aq, viewHolder.rv1, el.select("content").text());
				AQueryUtil.setText(aq, viewHolder.rv2, el.select("sender_nick").text());
				AQueryUtil.setText(aq, viewHolder.rv3, el.select("calc_dt").text());
			}
			
			return convertView;
		}
	}

	/**
	 * Views prefixed l belong to the left block for partner messages and those prefixed r to the
	 * right block for one's own; progress goes with the left profile image and progress2 with the
	 * right.
	 */
	class ViewHolder  {
		LinearLayout l;
		TextView lv1;
		TextView lv2;
		TextView lv3;
		ImageView liv1;
		ImageView liv2;
		
		RelativeLayout r;
		TextView rv1;
		TextView rv2;
		TextView rv3;
		ImageView riv1;
		ImageView riv2;
		
		ProgressBar progress;
		ProgressBar progress2;
	}
}
