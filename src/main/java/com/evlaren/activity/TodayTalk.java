/*
 * Shows one day's talk posts from a server, lets the user step between days, post text with an
 * optional photo, open a post's comments, and long-press their own post to delete it. Server
 * replies arrive as jsoup Documents through HttpDocument callbacks. Every day change sets dayCount
 * and strNowDay, then calls getTitle and getTalk, which both send strNowDay as regdate; getTalk
 * rebuilds the list adapter from the returned rows. A photo picked in onActivityResult is resized
 * and saved, and its path waits in talkImagePath until a successful post clears it; the path is
 * kept across recreation through the saved state.
 */
package com.evlaren.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.evlaren.http.HttpDocument.HttpCallBack;
import com.evlaren.image.BitmapHelper;
import com.evlaren.util.AQueryUtil;
import com.evlaren.util.DialogUtil;
import com.evlaren.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class TodayTalk extends BaseActivity {
	Button insertBtn, subjectBtnHidden, subjectBtnView, preDayBtn, nextDayBtn, photoBtn, refreshBtn;
	EditText cmtEt;
	/**
	 * strNowDay is the date sent as regdate with every title, list and save request; talkImagePath
	 * is the saved copy of the pending photo and is null when no photo is waiting.
	 */
	String user_idx, cody_idx, talkCnt, strNowDay, talkImagePath;
	LayoutInflater inflater;
	HttpDocument httpDocument;
	ArrayAdapter<Element> apAdapter;
	/**
	 * Holds the rows of the latest list response; getTalk clears and refills it, and the adapter
	 * receives a clone rather than this list.
	 */
	ArrayList<Element> dataList = new ArrayList<Element>();
	ListView listView;
	TextView nowDayText, subjectText;
	/**
	 * Offset in days from today, starting at 0; two taps on the previous-day button give -2, and
	 * Util.addDateTime(-2) supplies the date shown and sent.
	 */
	int dayCount;
	/**
	 * Passed to BitmapHelper.bitmapDecoder for both album and camera images.
	 */
	final int LIMIT_SIZE = 440;
	Display display;
	View titleView;
	InputMethodManager imm;
	AQuery listAQ;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult to tell an
	 * album pick from a camera shot.
	 */
	static final int GET_ALBUM_CODE = 1, GET_CAMERA_CODE = 2, GET_CROP = 3;
	int[] selectIcons = {0, R.drawable.select_button};
	int page = 1, perPage = 10;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before init so a pending photo path from a previous instance is back in
		// talkImagePath; on a fresh start the bundle is null and the path stays null.
		restoreInstanceState(savedInstanceState);

		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		WindowManager winMgr = (WindowManager) getSystemService(WINDOW_SERVICE);
		display = winMgr.getDefaultDisplay();

		setContentView(R.layout.today_talk);

		listView = (ListView) findViewById(R.id.talk_list_view);
		// Both listeners are field initializers declared further down, so they are already
		// assigned by the time onCreate runs.
		listView.setOnItemClickListener(this.itemClick);
		listView.setOnItemLongClickListener(this.itemDelClick);

		// Shared AQuery that the adapter rebinds to each row view through recycle.
		listAQ = new AQuery(this);
		init();

	}

	/**
	 * Finds the views, wires all click and key handlers, loads the title and list for today, then
	 * slides the title panel in.
	 */
	private void init() {
		httpDocument = new HttpDocument(mCtx);

		photoBtn = (Button) findViewById(R.id.c_photo_btn);
		cmtEt = (EditText) findViewById(R.id.c_mento_edittext);
		insertBtn = (Button) findViewById(R.id.c_insert_btn);
		preDayBtn = (Button) findViewById(R.id.btn_pre_day);
		nextDayBtn = (Button) findViewById(R.id.btn_next_day);
		nowDayText = (TextView) findViewById(R.id.txt_now_day);
		subjectText = (TextView) findViewById(R.id.txt_subject);
		titleView = findViewById(R.id.title_layout);
		subjectBtnHidden = (Button) findViewById(R.id.btn_subject_hidden);
		subjectBtnView = (Button) findViewById(R.id.btn_subject_view);
		refreshBtn = (Button) findViewById(R.id.cmt_refresh);

		subjectText.setAutoLinkMask(Linkify.WEB_URLS);

		// Hides the title panel and slides the show button in, starting 20% of its own height
		// lower.
		subjectBtnHidden.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (titleView.getVisibility() == View.VISIBLE) {
					titleView.setVisibility(View.GONE);
					TranslateAnimation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.RELATIVE_TO_SELF, 0.2f, Animation.RELATIVE_TO_SELF, 0.0f);
					trans.setDuration(400);
					subjectBtnView.setAnimation(trans);
					subjectBtnView.setVisibility(View.VISIBLE);
				}
			}
		});

		// Reloads both the subject and the list for the current strNowDay, with the dialog flag
		// set.
		refreshBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getTitle(true);
				getTalk(true);
			}
		});

		// Mirror of the hide button: the title panel slides back down from 20% of its height
		// above.
		subjectBtnView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (subjectBtnView.getVisibility() == View.VISIBLE) {
					subjectBtnView.setVisibility(View.GONE);
					TranslateAnimation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.RELATIVE_TO_SELF, -0.2f, Animation.RELATIVE_TO_SELF, 0.0f);
					trans.setDuration(400);
					titleView.setAnimation(trans);
					titleView.setVisibility(View.VISIBLE);
				}
			}
		});

		photoBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(TodayTalk.this).setMessage(R.string.select_photo_way)
						.setPositiveButton(R.string.select_album, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
								intent.setType("image/*");
								startActivityForResult(intent, GET_ALBUM_CODE);

							}
						}).setNegativeButton(R.string.select_camera, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
								startActivityForResult(intent, GET_CAMERA_CODE);
							}
						}).create().show();
			}
		});

		cmtEt.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// 키가 눌러지면,,,
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						talkInsert();
					}
				}
				return false; // false를 리턴해야 key를 누른 이벤트를 정상적으로 이벤트를 발생 시킨다.
			}
		});

		insertBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				talkInsert();
			}
		});

		// Today's date is both shown and stored; dayCount keeps its initial 0 here.
		nowDayText.setText(Util.getDateToday());
		strNowDay = Util.getDateToday();

		preDayBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The displayed text and strNowDay are both derived from the new offset, so the
				// label and the requests stay on the same day.
				dayCount = dayCount - 1;
				nowDayText.setText(Util.addDateTime(dayCount));
				strNowDay = Util.addDateTime(dayCount);
				getTitle(true);
				getTalk(true);
			}
		});

		nextDayBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dayCount = dayCount + 1;
				nowDayText.setText(Util.addDateTime(dayCount));
				strNowDay = Util.addDateTime(dayCount);
				getTitle(true);
				getTalk(true);
			}
		});

		nowDayText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the date jumps back to today by resetting the offset to 0.
				dayCount = 0;
				nowDayText.setText(Util.getDateToday());
				strNowDay = Util.getDateToday();
				getTitle(true);
				getTalk(true);
			}
		});

		// Initial load for today; each request goes through its own callback, so the title and the
		// list may arrive in either order.
		getTitle(true);
		getTalk(true);

		// The title panel enters from one full height above its resting place.
		TranslateAnimation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		trans.setDuration(400);
		titleView.setAnimation(trans);
		titleView.setVisibility(View.VISIBLE);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("1", "onActivityResult");
		// A cancelled pick or shot leaves talkImagePath as it was.
		if (resultCode == RESULT_OK) {
			if (requestCode == GET_ALBUM_CODE) {
				// Resolves the picked content Uri to a file path by reading its MediaStore DATA
				// column from the first row.
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String filePath = cursor.getString(columnIndex);
				cursor.close();

				Bitmap image;
				try {
					// The decoded image is saved again and the saved file's path becomes the
					// pending photo; on IOException the previous talkImagePath is kept.
					image = BitmapHelper.bitmapDecoder(filePath, LIMIT_SIZE);
					talkImagePath = BitmapHelper.mediaSave(getApplicationContext(), image, "/EvlaRen").getPath();

				} catch (IOException e) {
					e.printStackTrace();
				}

			} else if (requestCode == GET_CAMERA_CODE) {
				// the most recent image in the media store (the last by date added) is taken as the captured one
				String[] projection = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media.DATE_ADDED);
				// Stays empty when the query returns no cursor or no rows.
				String path = "";
				if (cursor != null) {
					if (cursor.moveToLast()) {
						path = cursor.getString(0);
					}
					cursor.close();
				}
				Bitmap capturedImg;
				try {
					capturedImg = BitmapHelper.bitmapDecoder(path, LIMIT_SIZE);
					talkImagePath = BitmapHelper.mediaSave(this, capturedImg, "/EvlaRen").getPath();

				} catch (IOException e) {
					e.printStackTrace();
				}

			}

			// Marks the photo button as holding an image whenever a path is pending, including one
			// picked earlier that a later pick failed to replace.
			if (talkImagePath != null)
				photoBtn.setBackgroundResource(R.drawable.camera_select);

		}

	}

	/**
	 * Posts the typed text for strNowDay, attaching the pending photo if there is one; nothing
	 * happens unless Util.nickCheck passes.
	 */
	private void talkInsert() {
		if (Util.nickCheck(mCtx)) {
			String content = cmtEt.getText().toString().trim();
			// The keyboard is hidden and the field emptied before the blank check, so blank input
			// is also cleared and only shows a toast, with no request.
			imm.hideSoftInputFromWindow(cmtEt.getWindowToken(), 0);
			cmtEt.setText("");

			if (content.equals("")) {
				Toast.makeText(mCtx, R.string.content_input_msg, Toast.LENGTH_SHORT).show();
			} else {
				Hashtable<String, String> params = new Hashtable<String, String>();
				params.put("user_id", LoginInfo.id);
				params.put("user_idx", LoginInfo.seq);
				params.put("nick_name", LoginInfo.nick);
				params.put("regdate", strNowDay);
				params.put("content", content);

				Hashtable<String, File> fileParams = new Hashtable<String, File>();
				// The photo travels as the talk_image file part only when one is pending;
				// otherwise the file table is sent empty.
				if (talkImagePath != null) {
					fileParams.put("talk_image", new File(talkImagePath));
				}

				httpDocument.getDocument(getUrl(R.string.url_todaytalk_save), params, fileParams, new HttpCallBack() {

					@Override
					public void onHttpCallBackListener(Document document) {
						// The reply's result tag reads "true" on success.
						String result = document.select("result").text();
						Log.i("1", "cmt insert result : " + result);

						if (result.equals("true")) {

							// Reloads the list without the dialog flag so the new post appears;
							// getTalk scrolls to the last row.
							getTalk(false);

							if (talkImagePath != null) {
								// The photo is cleared only after a successful post; on failure it
								// stays pending and is attached again on the next try.
								talkImagePath = null;
								photoBtn.setBackgroundResource(R.drawable.talk_carmera);
							}

						} else {
							Toast.makeText(mCtx, document.select("detailmsg").text(), Toast.LENGTH_SHORT).show();
						}
					}

				}, true);

			}
		}
	}

	/**
	 * Fetches the subject for strNowDay; a blank title falls back to the default subject string,
	 * and a failed result is only logged from DetailMsg1.
	 */
	private void getTitle(boolean dialog) {
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("regdate", strNowDay);

		httpDocument.getDocument(getUrl(R.string.url_todaytalk_title), params, null, new HttpCallBack() {
			@Override
			public void onHttpCallBackListener(Document document) {
				if (document.select("result").text().equals("true")) {
					if (document.select("title").text().equals("")) {
						subjectText.setText(getString(R.string.today_talk_subject));
					} else {
						subjectText.setText(document.select("title").text());
					}
				} else {
					Log.d("1", document.select("DetailMsg1").text());
				}
			}
		}, dialog);
	}

	/**
	 * Requests rows 1 to 1000 of the talk list for strNowDay and replaces the adapter with them.
	 */
	private void getTalk(boolean dialog) {
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("regdate", strNowDay);
		params.put("from", "1");
		params.put("to", "1000");

		httpDocument.getDocument(getUrl(R.string.url_todaytalk_list), params, null, new HttpCallBack() {

			@Override
			public void onHttpCallBackListener(Document document) {
				if (document.select("result").text().equals("true")) {
					Elements elements = document.select("Rows");
					Iterator<Element> rows = elements.iterator();

					// Old rows are dropped first so rows from another day never mix into the new
					// list.
					dataList.clear();
					if (apAdapter != null)
						apAdapter.clear();

					while (rows.hasNext()) {
						dataList.add(rows.next());
					}
					// ArrayAdapter keeps the list it is given, so the clone stops the next
					// dataList.clear() from emptying the adapter that is on screen.
					apAdapter = new TalkAdapter(mCtx, R.layout.today_talk_item, (ArrayList<Element>) dataList.clone());
					listView.setAdapter(apAdapter);
					// Jumps so the last row is selected.
					listView.setSelectionFromTop(listView.getAdapter().getCount() - 1, listView.getScrollY());
				} else {
					Log.d("1", document.select("DetailMsg1").text());
				}
			}
		}, dialog);
	}

	@Override
	protected void onDestroy() {
		// Stops HttpDocument's work so no callback touches the views after they are gone.
		super.onDestroy();
		dataList.clear();
		httpDocument.threadStop();

		// Only when the screen is closed: a recreated one (e.g. on rotation) restores talkImagePath.
		File[] files = new File(Environment.getExternalStorageDirectory() + "/EvlaRen").listFiles();
		if (files != null && isFinishing()) {
			for (File f : files) {
				f.delete();
			}
		}

		if (apAdapter != null)
			apAdapter.clear();

		// Cancels AQuery's pending requests, then trims its file cache once it passes 5,000,000
		// bytes down to 4,000,000, and drops its bitmap memory cache.
		AjaxCallback.cancel();
		AQUtility.cleanCacheAsync(this, 5000000, 4000000);
		BitmapAjaxCallback.clearCache();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		Log.i("1", "onSaveInstanceState");

		// Keeps the pending photo so a recreated screen can still attach it to the next post.
		outState.putString("talkImagePath", talkImagePath);

	}

	/**
	 * Called directly from onCreate rather than the framework's onRestoreInstanceState, so the
	 * path is back before init runs.
	 */
	protected void restoreInstanceState(Bundle savedInstanceState) {

		Log.i("1", "onRestoreInstanceState");

		if (savedInstanceState != null) {
			talkImagePath = savedInstanceState.getString("talkImagePath");

		}
	}

	/**
	 * Caches the views of one inflated row; it is stored as the row's tag so recycled rows skip
	 * the findViewById lookups.
	 */
	class ViewHolder {
		ImageView img1, img2;
		TextView tv1, tv2, tv3;
		RelativeLayout imagelayout;
		ProgressBar progress, progress2;
	}

	/**
	 * Binds each talk row: poster image with a profile click, content, date with comment count,
	 * nickname and an optional post image.
	 */
	class TalkAdapter extends ArrayAdapter<Element> {

		public TalkAdapter(Context context, int textViewResourceId, List<Element> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Inflates and caches views only when the ListView offers no recycled row.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.today_talk_item, null);
				viewHolder = new ViewHolder();
				viewHolder.imagelayout = (RelativeLayout) convertView.findViewById(R.id.rl_talk_image);
				viewHolder.progress = (ProgressBar) convertView.findViewById(R.id.progress);
				viewHolder.progress2 = (ProgressBar) convertView.findViewById(R.id.progress2);
				viewHolder.img1 = (ImageView) convertView.findViewById(R.id.user_img);
				viewHolder.img2 = (ImageView) convertView.findViewById(R.id.talk_image);
				viewHolder.tv1 = (TextView) convertView.findViewById(R.id.content);
				viewHolder.tv2 = (TextView) convertView.findViewById(R.id.calc_dt);
				viewHolder.tv3 = (TextView) convertView.findViewById(R.id.nick_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			final Element row = getItem(position);

			final String cmtUserIdx = row.select("user_idx").text();
			final String cmtUserId = row.select("user_id").text();
			final String nickName = row.select("nick_name").text();

			OnClickListener profileClick = new OnClickListener() {
				@Override
				public void onClick(View v) {
					Util.moveProfile(mCtx, cmtUserId, cmtUserIdx, nickName);
				}
			};

			// Points the shared AQuery at this row so its image loads belong to this view.
			AQuery aq = listAQ.recycle(convertView);

			ImageOptions options = new ImageOptions();
			// Poster images are drawn with corners rounded by 10.
			options.round = 10;

			aq.id(viewHolder.img1).image(row.select("title_img").text(), options).clicked(profileClick);

			AQueryUtil.setText(aq, viewHolder.tv1, row.select("content").text());
			// The second line joins date and comment count, as calc_dt + " / " + label + " : " + 3
			// for a post with three comments.
			AQueryUtil.setText(aq, viewHolder.tv2, row.select("calc_dt").text() + " / " + getString(R.string.reply_cnt) + " : "
					+ row.select("comment_cnt").text());
			AQueryUtil.setText(aq, viewHolder.tv3, row.select("nick_name").text());

			final String talkImg = row.select("talk_image").text();

			// Recycled rows may still show an earlier image, so both branches set the image area's
			// visibility explicitly.
			if (!talkImg.equals("")) {

				OnClickListener imageClick = new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mCtx, ViewGallery.class);
						// The gallery gets the full-size image URL as a one-element array,
						// starting at position 0.
						intent.putExtra("images", new String[] { row.select("talk_image_full").text() }).putExtra("position", 0);
						startActivity(intent);
					}
				};

				AQueryUtil.setVisibleView(aq, viewHolder.imagelayout);
				AQueryUtil.setVisibleView(aq, viewHolder.img2);
				AQueryUtil.displayListImgaeFileCache(aq, viewHolder.img2, viewHolder.progress2, talkImg, imageClick);

			} else {
				AQueryUtil.setGoneView(aq, viewHolder.imagelayout);
				AQueryUtil.setGoneView(aq, viewHolder.img2);
			}

			return convertView;
		}
	}

	/**
	 * Opens TodayTalkComment for the tapped post, passing its fields as extras.
	 */
	OnItemClickListener itemClick = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			final Element el = (Element) parent.getAdapter().getItem(position);

			Intent intent = new Intent(mCtx, TodayTalkComment.class);
			intent.putExtra("talk_idx", el.select("talk_idx").text());
			intent.putExtra("content", el.select("content").text());
			intent.putExtra("talk_image", el.select("talk_image").text());
			intent.putExtra("talk_image_full", el.select("talk_image_full").text());
			intent.putExtra("calc_dt", el.select("calc_dt").text());
			intent.putExtra("nick_name", el.select("nick_name").text());
			intent.putExtra("user_image", el.select("title_img").text());
			intent.putExtra("user_idx", el.select("user_idx").text());
			intent.putExtra("user_id", el.select("user_id").text());
			startActivity(intent);

		}
	};

	OnItemLongClickListener itemDelClick = new OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// The item comes from the ListView's current adapter, which holds the row shown at
			// that position.
			final Element el = (Element) parent.getAdapter().getItem(position);

			final String cmtUserIdx = el.select("user_idx").text();

			// Delete is offered only when the post's user_idx equals the logged-in user's seq.
			if (cmtUserIdx.equals(LoginInfo.seq)) {

				DialogUtil.confirm(mCtx, R.string.del_msg, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Deletion sends the poster's user_idx and the post's talk_idx; on success
						// the list reloads with the dialog flag set.
						Hashtable<String, String> params = new Hashtable<String, String>();
						params.put("user_idx", cmtUserIdx);
						params.put("talk_idx", el.select("talk_idx").text());

						httpDocument.getDocument(getUrl(R.string.url_todaytalk_del), params, null, new HttpCallBack() {

							@Override
							public void onHttpCallBackListener(Document document) {
								if (document.select("result").text().equals("true")) {
									getTalk(true);
								} else {
									Toast.makeText(mCtx, document.select("detailmsg").text(), Toast.LENGTH_SHORT).show();
								}
							}

						}, true);

					}
				}).show();
				// Consumed, so the release does not also open the comments.
				return true;
			}
			// Another user's post leaves the long press unconsumed.
			return false;
		}
	};
}
