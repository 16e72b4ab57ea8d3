/*
 * Loads, posts, deletes and reports the entries attached to one cody_idx. It sends form parameters
 * through HttpDocument and reads each XML reply with jsoup selectors. Two kinds of entries,
 * "comment" and "guide", share one ListView. curType records which kind was last requested, and
 * the refresh, insert and delete paths reuse it, so each acts on the kind on screen. A list reply
 * replaces the matching cached list and installs a fresh adapter over a copy of it. A picked or
 * captured photo is cropped to 320x320, saved under an EvlaRen folder on external storage, and its
 * path is kept for the next guide post.
 */
package com.evlaren.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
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

public class Comment extends BaseActivity {
	
	/**
	 * Used by both adapters to inflate comment_list rows.
	 */
	LayoutInflater inflater; //Adapter안에사용
	
	InputMethodManager imm; //키보드
	
	/**
	 * Only its width is read, to stretch the first tab across the whole screen.
	 */
	Display display; //화면 정보
	
	RelativeLayout cmtWrapper;
	Button   photoBtn; 
	EditText cmtEt;
	Button   refreshBtn;
	
	ListView listView;
	
	HttpDocument httpDocument; //HttpDocument Util
	
	AQuery listAQ; //list item 내에서 필요
	
	/**
	 * Hold the rows of the last list reply for each kind; getComment clears and refills the one
	 * matching its request, and onDestroy empties both.
	 */
	ArrayList<Element> mentoList = new ArrayList<Element>(); //댓글, 조언 리스트
	ArrayList<Element> guideList = new ArrayList<Element>();
	
	/**
	 * tabClick restyles both entries when it switches to the comment tab.
	 */
	Button[] tabBtn   = new Button[2]; //탭 버튼
	
	final String TYPE_COMMENT = "comment"; //댓글 조언 구분 값
	final String TYPE_GUIDE   = "guide";
	
	/**
	 * Set at the start of getComment, before the reply arrives, so an insert made while a list
	 * request is still running already uses the new kind.
	 */
	String curType = TYPE_COMMENT; //현재 탭의 strings.xml 타이틀 값이 아닌 댓글 조언(comment, guide) 값
	
	/**
	 * The instance initializer fills only re[1]. re[0] stays 0, and setBackgroundResource(0)
	 * removes the background, which is how the selected tab is drawn.
	 */
	int[] re = new int[2]; { re[1] = R.drawable.select_button; }; //탭이 눌리면 background 이미지를 바꾸기 위해 이미지 아이디값을 가지고 있는다.
	
	int page = 1, perPage = 10;
	
	String user_idx;
	String talkCnt;
	String guideCnt;
	/**
	 * Read from the launching Intent in onCreate and sent with every list, insert and delete
	 * request.
	 */
	String cody_idx;
	    
    /****************************** comment insert ******************************/
    String commentImagePath; //조언 이미지 선택후 임시 파일 경로
    /**
     * Request codes for startActivityForResult; album and camera results both lead on to a crop
     * request, and only the crop result sets commentImagePath.
     */
    final static int GET_ALBUM_CODE  = 1;
    final static int GET_CAMERA_CODE = 2;
    final static int GET_CROP        = 3;
    /****************************** comment insert ******************************/
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before any view is set up, so a restored photo path is already in place; on a first
		// launch the bundle is null and nothing is restored.
		restoreInstanceState(savedInstanceState); //기기 회전시 InstanceState값 복구
		inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		imm      = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		WindowManager winMgr = (WindowManager) getSystemService(Activity.WINDOW_SERVICE);
		display  = winMgr.getDefaultDisplay(); //화면 사이즈 얻기
		// getExtras() is dereferenced directly, so the launching Intent must carry extras; a key
		// that is absent just yields null.
		cody_idx     = getIntent().getExtras().getString("cody_idx");
		user_idx = getIntent().getExtras().getString("user_idx"); //작가 정보
		talkCnt  = getIntent().getExtras().getString("talk_cnt");
		guideCnt = getIntent().getExtras().getString("guide_cnt");
		setContentView(R.layout.comment);
		refreshBtn = (Button)findViewById(R.id.cmt_refresh);
		listView = (ListView)findViewById(R.id.c_list_view);
		// A long press on a row either reports another user's entry or deletes one's own, see
		// itemDelClick.
		listView.setOnItemLongClickListener(itemDelClick);
		// One AQuery bound to the Activity; the adapters call recycle() on it for each row instead
		// of creating a new instance per view.
		listAQ   = new AQuery(this); //리스트 뷰 AQuery
		// init looks views up by id, so it must run after setContentView.
		init();
	}
	
	private void init() {
		
		httpDocument = new HttpDocument(mCtx);

		photoBtn = (Button) findViewById(R.id.c_mento_photo_btn);
		cmtWrapper = (RelativeLayout)findViewById(R.id.c_cmt_insert_warpper);
		photoBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The positive button opens a content picker for images and the negative one the
				// camera; each result returns through onActivityResult under its own request code.
				new AlertDialog.Builder(Comment.this).setMessage(R.string.select_photo_way)
				.setPositiveButton(R.string.select_album, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
						intent.setType("image/*"); 
		                startActivityForResult(intent, GET_ALBUM_CODE); 
					}
				}).setNegativeButton(R.string.select_camera, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		                startActivityForResult(intent, GET_CAMERA_CODE);
					}
				}).create().show();
			}
		});
		
		refreshBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Reloads whichever kind is current, with the dialog flag set.
				getComment(curType, true);
			}
		});
		
		tabBtn[0] = (Button)findViewById(R.id.c_tab1);
		tabBtn[0].setWidth(display.getWidth());
		// The label is the R.string.mento text followed by the talk_cnt extra in brackets, so a
		// count of "7" ends the label with "(7)".
		tabBtn[0].setText(String.format("%s(%s)", getString(R.string.mento), talkCnt));
		// re[0] is 0, so this clears the background, which is how the selected tab looks.
		tabBtn[0].setBackgroundResource(re[0]);
		tabBtn[0].setOnClickListener(tabClick);
		
		cmtEt    = (EditText)findViewById(R.id.c_mento_edittext);
		cmtEt.setOnKeyListener(new View.OnKeyListener() {
			
			//엔터 키로 조언 입력
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acts only on ACTION_DOWN, so one Enter press does not post a second time on the
				// matching ACTION_UP.
				if(event.getAction() == KeyEvent.ACTION_DOWN){
                    switch(keyCode){
                        case KeyEvent.KEYCODE_ENTER:
                        	cmtInsert();
                        	break;
                    }
                }
                // Returning false leaves the key unconsumed, so the EditText still gets its own
                // handling of the key.
                return false;
			}
		});
		findViewById(R.id.c_mento_insert_btn).setOnClickListener(insertClick);
		
		// Both branches hide the photo button; company accounts also lose the whole input area, so
		// they can only read and long-press rows.
		if(!LoginInfo.isCompany) { //일반 사용자
			photoBtn.setVisibility(View.GONE);
		} else {
			photoBtn.setVisibility(View.GONE); //현재 업체는 조언이 보이더라도 이미지를 넣지 못함.
			cmtWrapper.setVisibility(View.GONE); //입력도 하지 못하게 끔 변경
		}
		
		// The first load always shows the comment kind, with the dialog flag set.
		getComment(TYPE_COMMENT, true);
	}
	
	//조언 입력
	private void cmtInsert() {
		
		// When Util.nickCheck returns false nothing else in this method runs.
		if(Util.nickCheck(mCtx)) {
			String content = cmtEt.getText().toString().trim();
			
			// The keyboard is hidden before the empty check, so it closes even when the toast is
			// shown.
			imm.hideSoftInputFromWindow(cmtEt.getWindowToken(), 0); //키보드 사라짐
			
			// The content is trimmed first, so input of only spaces counts as empty.
			if(content.equals("")) {
				Toast.makeText(mCtx, R.string.content_input_msg, Toast.LENGTH_SHORT).show();
			} else {
				Hashtable<String, String> params = new Hashtable<String, String>();
		    	params.put("cody_idx", cody_idx); //코디 idx
		    	// LoginInfo.seq identifies the signed-in user; the adapters compare the same value
		    	// to decide which rows are drawn as one's own.
		    	params.put("comment_user", LoginInfo.seq); //글 작성자, 즉 로그인한 유저
		    	params.put("comment", content); //조언
		    	params.put("comment_gb", curType); //조언 구분(comment, guide)
		    	
		    	//이미지 추가
		    	Hashtable<String, File> fileParams = new Hashtable<String, File>();
		    	
		    	// A photo is attached only for guide posts and only once a crop has set
		    	// commentImagePath; comment posts send an empty file table.
		    	if(curType.equals(TYPE_GUIDE)) { //조언 일때만 이미지 삽입
			    	if(commentImagePath != null)
			    		fileParams.put("comment_image", new File(commentImagePath));
		    	}
		    	
		    	// The trailing true is the same dialog flag that getComment passes on, so posting
		    	// shows it.
		    	httpDocument.getDocument(getUrl(R.string.url_commentinsert), params, fileParams, new HttpDocument.HttpCallBack() {
					
					@Override
					public void onHttpCallBackListener(Document document) {
						String result = document.select("result").text();
						Log.i("1", "cmt insert result : " + result);
						// Only the exact text "true" in the result element counts as success;
						// anything else shows the server's detailmsg text.
						if(result.equals("true")) {
							cmtEt.setText(""); //성공시 text 삭제
							// Reloads without the dialog so the new entry appears, and the list
							// then moves to its last row.
							getComment(curType, false);
						} else {
							//실패
							Toast.makeText(mCtx, document.select("detailmsg").text(), Toast.LENGTH_SHORT).show();
						}
					}
				}, true);
			}
		}
	}
	
	//조언 얻기
	private void getComment(final String commentGb, boolean dialog) {
		
		curType = commentGb;
		
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("cody_idx", cody_idx); //코디 idx
		params.put("comment_gb", curType);   //조언 구분(comment, guide)
		// One request asks for rows 1 to 1000, so entries beyond that are never loaded on this
		// screen.
		params.put("from", "1");
		params.put("to", "1000");
		params.put("viewer_idx", LoginInfo.seq); //로그인한 유저를 알려줌
		
		httpDocument.getDocument(getUrl(R.string.url_commentlist), params, null, new HttpDocument.HttpCallBack() {
			
			@Override
			public void onHttpCallBackListener(Document document) {
				// Each "Rows" element is one entry; the adapters read its children such as
				// comment_user_idx, comment and calc_dt.
				Elements elements = document.select("Rows");
				Iterator<Element> rows = elements.iterator();
				
				// Branches on commentGb, captured for this request, rather than on curType, so a
				// late reply fills the list for the kind it asked for.
				if(commentGb.equals(TYPE_COMMENT)) {
					mentoList.clear();
					
					while(rows.hasNext()) {
						mentoList.add(rows.next());
					}
					
					// The adapter gets a shallow clone, so the next clear() of mentoList does not
					// empty the list that the ListView is still showing.
					listView.setAdapter(new CommentAdapter(mCtx, R.layout.comment_list, (ArrayList<Element>)mentoList.clone()));
				} else if(commentGb.equals(TYPE_GUIDE)) {
					guideList.clear();
					
					while(rows.hasNext()) {
						guideList.add(rows.next());
					}
					
					listView.setAdapter(new GuideAdapter(mCtx, R.layout.comment_list, (ArrayList<Element>)guideList.clone()));
				}
				
				// Selects the last row, using the ListView's current scrollY as that row's offset
				// from the top.
				listView.setSelectionFromTop(listView.getAdapter().getCount()-1, listView.getScrollY());
			}
		}, dialog);
		
	}
	
	AdapterView.OnItemLongClickListener itemDelClick = new AdapterView.OnItemLongClickListener() {
		
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
			// The adapter items are jsoup Elements, so the row's fields can be read again here.
			final Element el = (Element)parent.getAdapter().getItem(position);
			
			final String cmtUserIdx = el.select("comment_user_idx").text();
			// Rows written by another user lead to the report flow; one's own rows lead to a
			// delete confirmation.
			if(!cmtUserIdx.equals(LoginInfo.seq)) { //본인 코멘트가 아닌 경우
				DialogUtil.commentReport(mCtx, R.string.msg_comment_report_select, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The dialog's item index is zero-based, so the first choice is sent as
						// report_div "1" and the second as "2".
						final String report_div = String.valueOf(which+1);
						DialogUtil.confirm(mCtx, R.string.msg_comment_report_alert, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Hashtable<String, String> params = new Hashtable<String, String>();
								params.put("report_user_idx", LoginInfo.seq);
								// The row's cody_comment_idx is sent under the name comment_idx
								// here, while the delete request sends it as cody_comment_idx.
								params.put("comment_idx", el.select("cody_comment_idx").text());
								params.put("comment_user_idx", el.select("comment_user_idx").text());
								params.put("comment", el.select("comment").text());
								params.put("report_div", report_div);
								params.put("comment_div", "cody_comment");
								
								httpDocument.getDocument(getUrl(R.string.url_comment_report), params, null, new HttpDocument.HttpCallBack() {
									
									@Override
									public void onHttpCallBackListener(Document document) {
										// A successful report only shows a toast; the list is not
										// reloaded.
										if(document.select("result").text().equals("true")) {
											Toast.makeText(mCtx, R.string.msg_comment_report_success, Toast.LENGTH_SHORT).show();
										} else {
											Toast.makeText(mCtx, document.select("detailmsg").text(), Toast.LENGTH_SHORT).show();
										}
									}
								}, true);
							}
						}).show();
					}
				}).show();
			} else { //본인 코멘트서 삭제를 요청한 경우
				DialogUtil.confirm(mCtx, R.string.del_msg, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Hashtable<String, String> params = new Hashtable<String, String>();
						
						params.put("cody_idx",         cody_idx);
						// The author idx sent here equals LoginInfo.seq, because only one's own
						// rows reach this branch.
						params.put("comment_user",     cmtUserIdx);
						params.put("cody_comment_idx", el.select("cody_comment_idx").text());
						
						httpDocument.getDocument(getUrl(R.string.url_commentdel), params, null, new HttpDocument.HttpCallBack() {
							
							@Override
							public void onHttpCallBackListener(Document document) {
								if(document.select("result").text().equals("true")) {
									// Reloads the kind that is current at reply time, without the
									// dialog.
									getComment(curType, false);
								} else {
									//에러 메세지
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
	
	View.OnClickListener insertClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			cmtInsert();
			
		}
	};
	
	View.OnClickListener tabClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Acts only when the comment kind is not already current, so tapping the comment tab
			// again does nothing.
			if(!curType.equals(TYPE_COMMENT)) {
				// re[0] removes the background and marks the selected tab, re[1] gives the other
				// tab the select_button drawable; the text colours follow the same split.
				tabBtn[0].setBackgroundResource(re[0]);
				tabBtn[1].setBackgroundResource(re[1]);
				tabBtn[0].setTextColor(Color.WHITE);
				tabBtn[1].setTextColor(Color.rgb(88, 88, 88));
				// The input area is shown first and then hidden again for company accounts,
				// matching the rule in init.
				cmtWrapper.setVisibility(View.VISIBLE); //조언 입력창 보여주기
				photoBtn  .setVisibility(View.GONE);    //사진 버튼 감추기
				
				if(!LoginInfo.isCompany) {
					photoBtn.setVisibility(View.GONE);
				} else {
					photoBtn.setVisibility(View.GONE);    //현재 업체는 조언에 이미지를 넣지 못함. 따라서 hide()
					cmtWrapper.setVisibility(View.GONE); //회사 계정이면 입력 폼 감춤
				}
				
				// The old adapter is dropped at once, so rows of the other kind are not left on
				// screen while the request runs.
				listView.setAdapter(null);
				getComment(TYPE_COMMENT, true);
			}
		}
	};
	
	//1. cache 폴더 삭제, aquery cache memory 삭제, bitmap imageview 삭제
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mentoList.clear();
		guideList.clear();
		
		httpDocument.threadStop();
		
		// When the screen is closed, this deletes every file directly inside the EvlaRen folder on
		// external storage, including the camera and crop images saved there by onActivityResult.
		// A screen that is only recreated (e.g. on rotation) keeps them for the commentImagePath it
		// restores. Subfolders that still hold files are left in place, because File.delete does
		// not remove a non-empty directory.
		File dir = new File(Environment.getExternalStorageDirectory()+"/EvlaRen");
		File[] files = dir.listFiles();
		if(files != null && isFinishing())
			for(File f : files)
				f.delete();
		
		AjaxCallback.cancel(); //진행 중인 ajax 요청 취소
		
		// Asks AQuery to trim its file cache in the background once it passes 5,000,000 bytes,
		// down to 4,000,000.
		AQUtility.cleanCacheAsync(this, 5000000, 4000000); //DiskCach 삭제
		
		BitmapAjaxCallback.clearCache(); //imageviews cache clear
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.i("1", "onSaveInstanceState");
		// The photo path is the only state saved; after recreation init loads the comment kind
		// again. The path is not cleared after a post, so later guide posts attach the same file
		// until another crop replaces it.
		outState.putString("commentImagePath", commentImagePath);
	}
	
	/**
	 * Called from onCreate rather than through the onRestoreInstanceState callback, so the path is
	 * set before init runs.
	 */
	protected void restoreInstanceState(Bundle savedInstanceState)
	{
		Log.i("1", "onRestoreInstanceState");
		if (savedInstanceState != null) {
			commentImagePath = savedInstanceState.getString("commentImagePath");
		}
    } 
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("1", "onActivityResult");
		// A cancelled picker, camera or crop leaves commentImagePath unchanged.
		if(resultCode == Activity.RESULT_OK) {
			if(requestCode == GET_ALBUM_CODE) {
				//qCrop
				Intent intent = new Intent("com.android.camera.action.CROP");
                // Asks a crop activity for a 1:1 image scaled to 320x320, returned as a Bitmap in
                // the "data" extra because return-data is true.
                intent.setDataAndType(data.getData(), "image/*");
        		intent.setData(data.getData());
        		intent.putExtra("scale", true);
        		intent.putExtra("outputX", 320);
        		intent.putExtra("outputY", 320);
        		intent.putExtra("aspectX", 1);
        		intent.putExtra("aspectY", 1);
        		intent.putExtra("return-data", true);
        		intent.putExtra("mime_type", "image/jpeg");
        		startActivityForResult(intent, GET_CROP);
			} else if(requestCode == GET_CAMERA_CODE) {
				// With no output Uri given, the camera returns its picture as a small Bitmap in
				// the "data" extra; it is saved to a file so the crop activity can be handed a
				// file Uri.
				Bitmap bitmap = (Bitmap)data.getExtras().get("data");
				File file = null;
				
				try {
					file = BitmapHelper.mediaSave(this, bitmap, "/EvlaRen");
				} catch (IOException e) {
					e.printStackTrace();
					// Nothing was saved, so there is nothing to crop.
					return;
				}
				
				//qCrop
				Intent intent = new Intent("com.android.camera.action.CROP");
                intent.setDataAndType(Uri.fromFile(file), "image/*");
        		intent.putExtra("scale", true);
        		intent.putExtra("outputX", 320);
        		intent.putExtra("outputY", 320);
        		intent.putExtra("aspectX", 1);
        		intent.putExtra("aspectY", 1);
        		intent.putExtra("return-data", true);
        		intent.putExtra("mime_type", "image/jpeg");
        		startActivityForResult(intent, GET_CROP);
			} else if(requestCode == GET_CROP) {

				// A crop result without extras saves nothing, and the previous path stays.
				Bundle extras = data.getExtras();
				if(extras != null ) {
					Bitmap photo = extras.getParcelable("data");
					
					try {
						 // The cropped image is written into the same EvlaRen folder that
						 // onDestroy empties. The saved path is what cmtInsert later attaches to a
						 // guide post.
						 commentImagePath = BitmapHelper.mediaSave(getApplicationContext(), photo, "/EvlaRen").getPath();
					} catch (IOException e) {
						// On a failed save commentImagePath keeps its previous value.
						e.printStackTrace();
					}
				}

			}
		}
	}
	
	/***
	 * 일반 사용자 조언 adapter
	 * 왼쪽 -> 다른 사람
	 * 오른쪽 -> 나
	 *
	 */
	class CommentAdapter extends ArrayAdapter<Element> {
		
		public CommentAdapter(Context context, int textViewResourceId, List<Element> objects) {
			super(context, textViewResourceId, objects);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			
			// A row is inflated and its views cached in a ViewHolder through setTag only when
			// convertView is null; a recycled row reuses the cached holder.
			if(convertView == null) {
				convertView = inflater.inflate(R.layout.comment_list, null);
				
				viewHolder  = new ViewHolder();
				
				viewHolder.l   = (LinearLayout)convertView.findViewById(R.id.cmt_left); //댓글 왼쪽 layout
				viewHolder.r   = (RelativeLayout)convertView.findViewById(R.id.cmt_right); //댓글 오른쪽 layout
				
				viewHolder.lv1 = (TextView)convertView.findViewById(R.id.cmt_l_content);
				viewHolder.lv2 = (TextView)convertView.findViewById(R.id.cmt_l_nickname);
				viewHolder.lv3 = (TextView)convertView.findViewById(R.id.cmt_l_date);
				viewHolder.liv1 = (ImageView)convertView.findViewById(R.id.cmt_l_profile_img);
				viewHolder.liv2 = (ImageView)convertView.findViewById(R.id.cmt_l_img);
				
				viewHolder.rv1 = (TextView)convertView.findViewById(R.id.cmt_r_content);
				viewHolder.rv2 = (TextView)convertView.findViewById(R.id.cmt_r_nickname);
				viewHolder.rv3 = (TextView)convertView.findViewById(R.id.cmt_r_date);
				viewHolder.riv1 = (ImageView)convertView.findViewById(R.id.cmt_r_profile_img);
				viewHolder.riv2 = (ImageView)convertView.findViewById(R.id.cmt_r_img);
				
				viewHolder.progress  = (ProgressBar)convertView.findViewById(R.id.progress);
				viewHolder.progress2 = (ProgressBar)convertView.findViewById(R.id.progress2);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder)convertView.getTag();
			}
			
			Element el = getItem(position);
			final String cmtUserIdx = el.select("comment_user_idx").text(); //글 작성자의 idx 값
			final String cmtUserId  = el.select("comment_user_id").text();
			final String nickName   = el.select("comment_user_nm").text();
			
			View.OnClickListener profileClick = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Util.moveProfile(mCtx, cmtUserId, cmtUserIdx, nickName);
				}
			};
			
			// recycle rebinds the shared AQuery to this row's view, so the image and text calls
			// that follow act on this row.
			AQuery aq = listAQ.recycle(convertView);
			
			// Rows whose author idx differs from LoginInfo.seq go on the left and one's own go on
			// the right; both sides are set every time because a recycled row may keep the other
			// side's visibility.
			if(!cmtUserIdx.equals(LoginInfo.seq)) { //다른 사람 조언
				AQueryUtil.setVisibleView(aq, viewHolder.l);
				AQueryUtil.setGoneView   (aq, viewHolder.r);
				
				AQueryUtil.setGoneView   (aq, viewHolder.liv2); //조언은 이미지가 들어가지 않는다.

				ImageOptions options = new ImageOptions();
				// round = 15 asks AQuery to draw the profile picture with rounded corners.
				options.round = 15;
				// Tapping the picture opens the author's profile with the id, idx and nickname
				// captured above.
				aq.id(viewHolder.liv1).image(el.select("comment_user_img").text(), options).clicked(profileClick); //프로필 이미지
				AQueryUtil.setText(aq, viewHolder.lv1, el.select("comment").text());
				AQueryUtil.setText(aq, viewHolder.lv2, el.select("comment_user_nm").text());
				AQueryUtil.setText(aq, viewHolder.lv3, el.select("calc_dt").text());
			} else { //자신의 조언
				AQueryUtil.setGoneView   (aq, viewHolder.l);
				AQueryUtil.setVisibleView(aq, viewHolder.r);
				
				AQueryUtil.setGoneView   (aq, viewHolder.riv2); //조언은 이미지가 들어가지 않는다.
				
				ImageOptions options = new ImageOptions();
				options.round = 15;
				aq.id(viewHolder.riv1).image(el.select("comment_user_img").text(), options).clicked(profileClick); //프로필 이미지
				AQueryUtil.setText(aq, viewHolder.rv1, el.select("comment").text());
				AQueryUtil.setText(aq, viewHolder.rv2, el.select("comment_user_nm").text());
				AQueryUtil.setText(aq, viewHolder.rv3, el.select("calc_dt").text());
			}
			
			return convertView;
		}
	}
	
	/***
	 * 일반 사용자 조언 adapter
	 * 왼쪽 -> 다른 사람
	 * 오른쪽 -> 나
	 *
	 */
	class GuideAdapter extends ArrayAdapter<Element> {
		
		public GuideAdapter(Context context, int textViewResourceId, List<Element> objects) {
			super(context, textViewResourceId, objects);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			
			if(convertView == null) {
				convertView = inflater.inflate(R.layout.comment_list, null);
				
				viewHolder  = new ViewHolder();
				
				viewHolder.l   = (LinearLayout)convertView.findViewById(R.id.cmt_left); //댓글 왼쪽 layout
				viewHolder.r   = (RelativeLayout)convertView.findViewById(R.id.cmt_right); //댓글 오른쪽 layout
				
				viewHolder.lv1 = (TextView)convertView.findViewById(R.id.cmt_l_content);
				viewHolder.lv2 = (TextView)convertView.findViewById(R.id.cmt_l_nickname);
				viewHolder.lv3 = (TextView)convertView.findViewById(R.id.cmt_l_date);
				viewHolder.liv1 = (ImageView)convertView.findViewById(R.id.cmt_l_profile_img);
				viewHolder.liv2 = (ImageView)convertView.findViewById(R.id.cmt_l_img);
				
				viewHolder.rv1 = (TextView)convertView.findViewById(R.id.cmt_r_content);
				viewHolder.rv2 = (TextView)convertView.findViewById(R.id.cmt_r_nickname);
				viewHolder.rv3 = (TextView)convertView.findViewById(R.id.cmt_r_date);
				viewHolder.riv1 = (ImageView)convertView.findViewById(R.id.cmt_r_profile_img);
				viewHolder.riv2 = (ImageView)convertView.findViewById(R.id.cmt_r_img);
				
				viewHolder.progress  = (ProgressBar)convertView.findViewById(R.id.progress);
				viewHolder.progress2 = (ProgressBar)convertView.findViewById(R.id.progress2);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder)convertView.getTag();
			}
			
			Element el = getItem(position);
			final String cmtUserIdx = el.select("comment_user_idx").text(); //글 작성자의 idx 값
			final String cmtUserId  = el.select("comment_user_id").text();
			final String nickName   = el.select("comment_user_nm").text();
			
			View.OnClickListener profileClick = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Util.moveProfile(mCtx, cmtUserId, cmtUserIdx, nickName);
				}
			};
			
			AQuery aq = listAQ.recycle(convertView);
			
			if(!cmtUserIdx.equals(LoginInfo.seq)) { //다른 사람 조언
				AQueryUtil.setVisibleView(aq, viewHolder.l);
				AQueryUtil.setGoneView   (aq, viewHolder.r);
				
				// Guide rows load the profile picture through AQueryUtil with the progress bar
				// that belongs to the side in use.
				AQueryUtil.displayListImgaeFileCache(aq, viewHolder.liv1, viewHolder.progress, el.select("comment_user_img").text(), profileClick, 60);
				AQueryUtil.setText(aq, viewHolder.lv1, el.select("comment").text());
				AQueryUtil.setText(aq, viewHolder.lv2, el.select("comment_user_nm").text());
				AQueryUtil.setText(aq, viewHolder.lv3, el.select("calc_dt").text());
				
				//이미지
				String thumbImg = el.select("comment_image_thum2").text();
				// An empty comment_image_thum2 means the entry has no attached picture, so that
				// image view is hidden.
				if(thumbImg.equals("")) {
					AQueryUtil.setGoneView(aq, viewHolder.liv2);
				} else {
					AQueryUtil.displayListImgaeFileCache(aq, viewHolder.liv2, thumbImg);
				}
			} else { //자신의 조언
				AQueryUtil.setGoneView   (aq, viewHolder.l);
				AQueryUtil.setVisibleView(aq, viewHolder.r);
				
				AQueryUtil.displayListImgaeFileCache(aq, viewHolder.riv1, viewHolder.progress2, el.select("comment_user_img").text(), profileClick, 60);
				AQueryUtil.setText(aq, viewHolder.rv1, el.select("comment").text());
				AQueryUtil.setText(aq, viewHolder.rv2, el.select("comment_user_nm").text());
				AQueryUtil.setText(aq, viewHolder.rv3, el.select("calc_dt").text());
				
				//이미지
				String thumbImg = el.select("comment_image_thum2").text();
				if(thumbImg.equals("")) {
					AQueryUtil.setGoneView(aq, viewHolder.riv2);
				} else {
					AQueryUtil.displayListImgaeFileCache(aq, viewHolder.riv2, thumbImg);
				}
			}
			
			return convertView;
		}
	}
	
	/**
	 * Holds the views of one comment_list row: l and r are its two sides, each with content,
	 * nickname and date text, a profile picture, an attached picture and a progress bar, so
	 * getView avoids repeated findViewById calls.
	 */
	class ViewHolder {
		LinearLayout l;
		RelativeLayout r;
		
		TextView lv1;
		TextView lv2;
		TextView lv3;
		
		TextView rv1;
		TextView rv2;
		TextView rv3;
		
		ImageView liv1;
		ImageView liv2;
		
		ImageView riv1;
		ImageView riv2;
		
		ProgressBar progress;
		ProgressBar progress2;
	}
}
