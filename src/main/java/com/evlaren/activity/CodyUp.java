/*
 * Builds the screen for creating or editing a styled-outfit post (cody): area, style, age,
 * product, seller, price with currency, a tip text of up to 500 characters, and up to four photos,
 * which are then uploaded as form fields and files. onCreate reads the mode and post index from
 * the intent, binds the views, attaches listeners, requests the area list and restores saved
 * state; in modify mode it then fetches the existing post and fills the form from it. Each photo
 * slot opens CodyUpSub1, and its result comes back through onActivityResult into the imageFilePath
 * fields, which save later turns into file parameters. The style spinner is filled by gender from
 * the server's full style list, either from the gender radio listeners or, when editing, from the
 * stored style index. When the screen finishes, it deletes the files under /EvlaRen on external
 * storage and in the cache directory.
 */
package com.evlaren.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evlaren.dto.LoginInfo;
import com.evlaren.http.HttpDocument;
import com.evlaren.http.HttpDocument.HttpCallBack;
import com.evlaren.image.BitmapHelper;
import com.evlaren.image.ImageLoader;
import com.evlaren.util.DialogUtil;
import com.evlaren.util.HashSpinner;
import com.evlaren.util.NumberForamtWatcher;
import com.evlaren.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashMap;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class CodyUp extends BaseActivity {
	/**
	 * Intent "mode" values; any other value behaves like modify in save, because save tests only
	 * for MODE_INSERT.
	 */
	public static final int	MODE_INSERT	= 1;
	public static final int MODE_MODIFY	= 2;
	
	//image get camera,album 
	static final int	GET_ALBUM_CODE		= 1;  // 앨범선택 코드
	static final int	GET_CAMERA_CODE		= 2;  // 카메라 코드
	static final int	GET_CROP			= 3; // 크롭 코드
	static final int 	IMG_SUB1			= 4; //이미지서브    
	final int LIMIT_SIZE					= 440;
	/**
	 * Slot being edited (1 to 4); it is sent to CodyUpSub1 and read back from its result to decide
	 * which slot to update.
	 */
	int imageNum							= 1; //이미지 번호(1-4)
	/**
	 * Taken from the "mode" extra in onCreate and defaults to insert; it picks the listeners, the
	 * validation and the request URL and parameters.
	 */
	int mode								= MODE_INSERT;  // 모드(insert, modify) 
	/**
	 * Index of the post being edited, from the "cody_idx" extra; in modify mode it is sent plain
	 * when loading and encrypted when saving.
	 */
	String codyIdx; //코디 인덱스
	
	/**
	 * Local image paths for slots 1 to 4, returned by CodyUpSub1; a null path means no new file is
	 * uploaded for that slot.
	 */
	String imageFilePath1; 
	String imageFilePath2; 
	String imageFilePath3; 
	String imageFilePath4; 
	/**
	 * Path of the cropped slot 1 bitmap saved under /EvlaRen, uploaded as cody_image5.
	 */
	String imageFilePath5;
	/**
	 * Set when a slot's delete button is pressed and never cleared; save sends the matching
	 * picN_sts flag only if the slot also has no new file.
	 */
	boolean image2Del						= false;
	boolean image3Del						= false;
	boolean image4Del						= false;
	
	HashSpinner spnArea; 
	HashSpinner spnStyleConcept;
	TextView textNickName;
	TextView textGender;
	TextView textTipLength;
	EditText editAge;
	EditText editProductName;
	EditText editSeller;
	EditText editPrice;
	EditText editTip;
	ImageView imgPhotoView1;
	ImageView imgPhotoView2;
	ImageView imgPhotoView3;
	ImageView imgPhotoView4;
	Button	  imageDelete2;
	Button	  imageDelete3;
	Button 	  imageDelete4;
	Button	  btnSave;
	RadioButton rdoMan;
	RadioButton rdoWomen;
	RadioButton rdoCurrency1,rdoCurrency2,rdoCurrency3,rdoCurrency4;
	InputMethodManager imm;
	HttpDocument httpDocument;
	ImageLoader imageLoader;
	ScrollView scroll;
	
	// 기존 코디수정시 기존코디의 이미지url
	String codyImage1ThumUrl;
	/**
	 * Filled only by getCodyData, with "" for missing tags, so they stay null in insert mode and
	 * become non-null once the modify data has arrived.
	 */
	String codyImage2ThumUrl;
	String codyImage3ThumUrl;
	String codyImage4ThumUrl;
	String codyImage5ThumUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    Log.i("1", "onCreate");
	    // The order below matters: getUi must run before the listeners are attached, and
	    // getAreaList creates httpDocument, which the modify request further down needs.
	    setContentView(R.layout.codyup);
	    mode = getIntent().getIntExtra("mode", MODE_INSERT);
	    codyIdx = getIntent().getStringExtra("cody_idx");
	    imageLoader = new ImageLoader(this);
	    imm	= (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
	    getUi(); //get ui 
	    initUiEvent(); //after ui set listener 
	    getAreaList(); // get area(all such as tokyo...etc    ) 
	    restoreInstanceState(savedInstanceState); //set before status when orientation is changed
		if(mode == MODE_INSERT)
		{
			// initUiEvent has already attached the gender listener, so checking women here calls
			// getStyle("F"), and that is how the style spinner is first filled for a new post.
			rdoWomen.setChecked(true);
			editAge.setText( LoginInfo.age != null ? LoginInfo.age : "" );
		}
		
	    rdoCurrency1.setChecked(true);
	    // Watches the price field; save strips commas from the text before sending it.
	    editPrice.addTextChangedListener(new NumberForamtWatcher(editPrice));
	
	    if(mode == MODE_MODIFY) //코디 수정인경우 
	    {
		    Hashtable<String, String> params = new Hashtable<String, String>();
		    params.put("cody_idx", codyIdx);
		    params.put("user_idx", LoginInfo.seq);
		    // Loads the stored post with the plain index and user seq; the response is handed to
		    // getCodyData.
		    httpDocument.getDocument( getUrl(R.string.url_codyview), params, null, new HttpCallBack() {
						@Override
						public void onHttpCallBackListener(Document doc) {
						    getCodyData(doc);
						}
		    }, true);
	    }
	}

	//수정할 기존 코디 데이터를 화면에 설정
	private void getCodyData(Document doc) {
		// jsoup's text() gives "" for a missing tag, so an absent field becomes an empty value
		// here and not null.
		spnArea.setSelectedKey( doc.select("area_idx").text() );
		editAge.setText( doc.select("cody_age").text() );
		editProductName.setText( doc.select("product_name").text() );
		editSeller.setText( doc.select("saler").text() );
		editPrice.setText( doc.select("price").text() );
		editTip.setText( doc.select("concept").text() );
		// Starts a separate request for the style list; the spinner and gender are set when it
		// returns, independent of the rest of this method.
		setStyleByStyleIdx( doc.select("cody_style_idx").text() );
		setCurrency(doc.select("currency").text());
		
		codyImage1ThumUrl = doc.select("cody_image1_thum").text();
		codyImage2ThumUrl = doc.select("cody_image2_thum1").text();
		codyImage3ThumUrl = doc.select("cody_image3_thum1").text();
		codyImage4ThumUrl = doc.select("cody_image4_thum1").text();
		// Filled from the same tag as image 1.
		codyImage5ThumUrl = doc.select("cody_image1_thum").text();

		
		Log.d("1", "codyImage1ThumUrl:"+codyImage1ThumUrl);
		Log.d("1", "codyImage2ThumUrl:"+codyImage2ThumUrl);
		Log.d("1", "codyImage3ThumUrl:"+codyImage3ThumUrl);
		Log.d("1", "codyImage4ThumUrl:"+codyImage4ThumUrl);
		Log.d("1", "codyImage2ThumUrl indexof:"+codyImage2ThumUrl.lastIndexOf("/"));
		Log.d("1", "codyImage2ThumUrl indexof:"+codyImage2ThumUrl.length());
		
		// Only slot 1 has no delete button, so it is just shown when a URL exists.
		if(!codyImage1ThumUrl.equals("")){
			imgPhotoView1.setTag(codyImage1ThumUrl);
			imageLoader.DisplayImage(codyImage1ThumUrl, this, imgPhotoView1, ScaleType.FIT_XY);
		}

		// A URL ending in "/" is treated as empty: for "abc/", lastIndexOf returns 3, which equals
		// length 4 minus 1, so the slot and its delete button stay hidden.
		if(!codyImage2ThumUrl.equals("") && codyImage2ThumUrl.lastIndexOf("/") != codyImage2ThumUrl.length()-1){
			imgPhotoView2.setTag(codyImage2ThumUrl);
			imageLoader.DisplayImage(codyImage2ThumUrl, this, imgPhotoView2, ScaleType.FIT_XY);
			imageDelete2.setVisibility(View.VISIBLE);
		}
		
		if(!codyImage3ThumUrl.equals("") && codyImage3ThumUrl.lastIndexOf("/") != codyImage3ThumUrl.length()-1){
			imgPhotoView3.setTag(codyImage3ThumUrl);
			imageLoader.DisplayImage(codyImage3ThumUrl, this, imgPhotoView3, ScaleType.FIT_XY);
			imageDelete3.setVisibility(View.VISIBLE);
		}
		
		if(!codyImage4ThumUrl.equals("") && codyImage4ThumUrl.lastIndexOf("/") != codyImage4ThumUrl.length()-1){
			imgPhotoView4.setTag(codyImage4ThumUrl);
			imageLoader.DisplayImage(codyImage4ThumUrl, this, imgPhotoView4, ScaleType.FIT_XY);
			imageDelete4.setVisibility(View.VISIBLE);
		}
	}
	
	//get area list from server 
	private void getAreaList()
	{
		// The single HttpDocument for this screen is created here, so every later request depends
		// on this call having run first.
		httpDocument =  new HttpDocument(this);
		httpDocument.getDocument( getUrl(R.string.url_area_list), null, null, new HttpCallBack() {
			
					@Override
					public void onHttpCallBackListener(Document doc) {
					    Elements node = doc.select("AreaData");
					    int size = node.size();
					    // A LinkedHashMap keeps the areas in response order; a repeated Area_idx
					    // keeps its first position but takes the last name.
					    LinkedHashMap<String, String> areaHash = new LinkedHashMap<String, String>();
					    for(int x = 0; x < size ; x++ )
					    {
							areaHash.put( node.get(x).select("Area_idx").text(), node.get(x).select("Area_name").text() );
						
					    }
					    spnArea.setHashtable(CodyUp.this, areaHash);
					    // Only a new post preselects the user's own area; in modify mode
					    // getCodyData selects the stored area.
					    if(mode == MODE_INSERT )
					    {
							Log.d("1", "LoginInfo.area:"+LoginInfo.area);
							if( LoginInfo.area != null )
							{
								// Any exception from selecting the key is printed and swallowed,
								// so the spinner stays filled with its default selection.
								try
								{
								    spnArea.setSelectedKey( LoginInfo.area );
								}
								catch(Exception e)
								{
								    e.printStackTrace();
								}
					    	}
					    }
				
					}
		}, true);
	}

	//make ui event 
	private void initUiEvent()
	{
	    //only insert
	    if(mode == MODE_INSERT)
	    {
			rdoMan.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					    if(isChecked)
					    {
					    	getStyle("M");	
					    }
					}
			});
			
			rdoWomen.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					    if(isChecked)
					    {
					    	getStyle("F");	
					    }
					}
			});
	    }
		// Slot 1 is always open; the result arrives in onActivityResult under request code
		// IMG_SUB1.
		imgPhotoView1.setOnClickListener( new OnClickListener() {
				@Override
				public void onClick(View v) {
				    imageNum = 1;
				    Intent intent = new Intent(mCtx, CodyUpSub1.class);
				    intent.putExtra("imageNum", imageNum);
				    startActivityForResult(intent, IMG_SUB1);
				}
		});
		
		imgPhotoView2.setOnClickListener( new OnClickListener() {
				@Override
				public void onClick(View v) {
				    // Slots 2 to 4 open only once the previous slot has a picked file or a URL has
				    // been loaded for it. In modify mode the loaded URLs are never null, so all
				    // slots open once the post data has arrived.
				    if(imageFilePath1 != null || codyImage1ThumUrl != null )
				    {
						imageNum = 2;
						Intent intent = new Intent(mCtx, CodyUpSub1.class);
						intent.putExtra("imageNum", imageNum);
						startActivityForResult(intent, IMG_SUB1);
				    }
				}
		});
		
		imgPhotoView3.setOnClickListener( new OnClickListener() {
				@Override
				public void onClick(View v) {
				    if(imageFilePath2 != null || codyImage2ThumUrl != null)
				    {
						imageNum = 3;
						Intent intent = new Intent(mCtx, CodyUpSub1.class);
						intent.putExtra("imageNum", imageNum);
						startActivityForResult(intent, IMG_SUB1);
				    }
				}
		});
		
		imgPhotoView4.setOnClickListener( new OnClickListener() {
				@Override
				public void onClick(View v) {
				    if(imageFilePath3 != null || codyImage3ThumUrl != null)
				    {
						imageNum = 4;
						Intent intent = new Intent(mCtx, CodyUpSub1.class);
						intent.putExtra("imageNum", imageNum);
						startActivityForResult(intent, IMG_SUB1);
				    }
				}
		});
		
		btnSave.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				    // validationCheck shows its own alert on failure, so nothing is sent until all
				    // the checks pass.
				    if(validationCheck())
				    {
				    	save();
				    }
				}
		});
		
		editTip.addTextChangedListener( new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				    // Shows the characters left out of 500; for example, 120 typed characters show
				    // "380", and the value goes negative past 500.
				    textTipLength.setText( String.valueOf( 500 - s.length() ) );
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
				}
		});
		// The delete buttons clear any newly picked file for the slot and reset the placeholder.
		// The flag lets save tell the server to remove the stored image.
		imageDelete2.setOnClickListener( new OnClickListener() {
					@Override
					public void onClick(View v) {
					    if(imageFilePath2 != null)
					    {
					    	imageFilePath2 = null;
					    }
					    imgPhotoView2.setImageResource(R.drawable.image_s);
					    imageDelete2.setVisibility(View.INVISIBLE);
					    image2Del = true;
					}
		});
	
		imageDelete3.setOnClickListener( new OnClickListener() {
					@Override
					public void onClick(View v) {
					    if(imageFilePath3 != null)
					    {
					    	imageFilePath3 = null;
					    }
					    imgPhotoView3.setImageResource(R.drawable.image_s);
					    imageDelete3.setVisibility(View.INVISIBLE);
					    image3Del = true;
					}
		 });
		
		imageDelete4.setOnClickListener( new OnClickListener() {
					@Override
					public void onClick(View v) {
					    if(imageFilePath4 != null)
					    {
					    	imageFilePath4 = null;
					    }	
					    imgPhotoView4.setImageResource(R.drawable.image_s);
					    imageDelete4.setVisibility(View.INVISIBLE);
					    image4Del = true;
					}
		});
	}

	//get ui from xml
	private void getUi()
	{
	    btnSave		 = (Button)findViewById(R.id.save);
	    spnArea		 = (HashSpinner)findViewById(R.id.spn_area);
	    spnStyleConcept = (HashSpinner)findViewById(R.id.spn_style_concept); 
	    editAge		 = (EditText)findViewById(R.id.edit_age);
	    editProductName = (EditText)findViewById(R.id.edit_product_name);
	    editSeller		= (EditText)findViewById(R.id.edit_seller);
	    editPrice		= (EditText)findViewById(R.id.edit_price);
	    editTip		 = (EditText)findViewById(R.id.edit_tip);
		textTipLength = (TextView)findViewById(R.id.edit_tip_length);
		rdoMan		 = (RadioButton)findViewById(R.id.rdo_man);
	    rdoWomen		= (RadioButton)findViewById(R.id.rdo_women);
	    rdoCurrency1	= (RadioButton)findViewById(R.id.rdo_currency1);
	    rdoCurrency2	= (RadioButton)findViewById(R.id.rdo_currency2);
	    rdoCurrency3	= (RadioButton)findViewById(R.id.rdo_currency3);
	    rdoCurrency4	= (RadioButton)findViewById(R.id.rdo_currency4);
	    imgPhotoView1   = (ImageView)findViewById(R.id.img_photo_view1);
	    imgPhotoView2   = (ImageView)findViewById(R.id.img_photo_view2);
	    imgPhotoView3   = (ImageView)findViewById(R.id.img_photo_view3);
	    imgPhotoView4   = (ImageView)findViewById(R.id.img_photo_view4);
	    imageDelete2		= (Button)findViewById(R.id.img_photo_del2);
	    imageDelete3		= (Button)findViewById(R.id.img_photo_del3);
	    imageDelete4		= (Button)findViewById(R.id.img_photo_del4);
	    scroll			= (ScrollView)findViewById(R.id.codyup_scroll);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
		Log.i("1", "onActivityResult " + requestCode);
	    // Cancelled results and other request codes are ignored; an imageNum of 0 or above 4
	    // matches no branch and changes nothing.
	    if( resultCode==RESULT_OK && requestCode==IMG_SUB1)
	    {
	
			imageNum = data.getIntExtra("imageNum", 0);
			
			if( imageNum == 1 )
			{
				// Slot 1 reads two values from the result: a path extra and a parcelable bitmap
				// under "data".
				Bundle extras = data.getExtras(); 
				// Slot 1 keeps two files: the path returned by CodyUpSub1 (sent as cody_image1)
				// and the cropped bitmap saved under /EvlaRen (sent as cody_image5). Only the
				// cropped one is shown in the preview.
				imageFilePath1 = data.getStringExtra("imageFilePath1");
				if (extras != null ) 
				{
		            Bitmap photo = extras.getParcelable("data"); // 크롭된 bitmap
		            try {
		            	//지정한 경로에 이미지를 저장한다
		                imageFilePath5 = BitmapHelper.mediaSave(getApplicationContext(),photo, "/EvlaRen").getPath();
	            		imgPhotoView1.setImageBitmap(BitmapFactory.decodeFile(imageFilePath5));
	            		
		            } catch (IOException e) {
		                e.printStackTrace();
		            }
		        }				
			}
			else if(imageNum == 2 )
			{
			    // Slots 2 to 4 use a key named after the slot, for example "imageFilePath3" for
			    // slot 3. The file is decoded at full size for the preview.
			    imageFilePath2 = data.getStringExtra("imageFilePath2");
			    imgPhotoView2.setImageBitmap(BitmapFactory.decodeFile(imageFilePath2));
			    imageDelete2.setVisibility(View.VISIBLE);
			}
			else if(imageNum == 3 )
			{
			    imageFilePath3 = data.getStringExtra("imageFilePath3");
			    imgPhotoView3.setImageBitmap(BitmapFactory.decodeFile(imageFilePath3));
			    imageDelete3.setVisibility(View.VISIBLE);
			}
			else if(imageNum == 4 )
			{
			    imageFilePath4 = data.getStringExtra("imageFilePath4");
			    imgPhotoView4.setImageBitmap(BitmapFactory.decodeFile(imageFilePath4));
			    imageDelete4.setVisibility(View.VISIBLE);
			}
	    }
	}

	//set currency from string
	private void setCurrency(String currencyData)
	{
		// Maps a stored symbol to its radio button; any other string, including "", leaves the
		// current selection unchanged.
		if( currencyData.equals("￦") )
		{
			
		    	rdoCurrency1.setChecked(true);
			
		}
		else if( currencyData.equals("$") )
		{
		    	rdoCurrency2.setChecked(true);
		}
		else if( currencyData.equals("€") )
		{
		    	rdoCurrency3.setChecked(true);
		}
		else if( currencyData.equals("￥") )
		{
		    	rdoCurrency4.setChecked(true);
		}
	}
	
	//get selected currency from radio button
	private String getCurrency()
	{
	    // Anything other than the first three buttons falls through to "￥", so the result is never
	    // null.
	    String currency = null;
	    if( rdoCurrency1.isChecked() )
	    	currency = "￦"; 
	    else if( rdoCurrency2.isChecked() )
	    	currency = "$";
	    else if( rdoCurrency3.isChecked() )
	    	currency = "€";
	    else
	    	currency = "￥";
	    
	    return currency;
	}
	
	//server valid check after from valid check, send data and to server 
	private void save()
	{
	    // Hashtable rejects null values, so each value put here must be non-null.
	    Hashtable<String, String> params = new Hashtable<String, String>();
	    params.put("cody_style_idx", spnStyleConcept.getSelectedKey());
	    params.put("concept", editTip.getText().toString());
	    params.put("area_idx", spnArea.getSelectedKey());
	    params.put("area_position", "");
	    params.put("cody_age", editAge.getText().toString());
	    params.put("product_name", editProductName.getText().toString());
	    params.put("saler", editSeller.getText().toString());
	    // Only commas are removed, for example "12,500" becomes "12500".
	    params.put("price", editPrice.getText().toString().replaceAll(",", ""));
	    params.put("currency", getCurrency());
	
	    Hashtable<String, File> fileParams = new Hashtable<String, File>();
	    
	    // Slot 1 has no delete flag; without a new file, the form sends no slot 1 field at all.
	    if( imageFilePath1 != null )
	    	fileParams.put("cody_image1", new File(imageFilePath1));
	    
	    // For slots 2 to 4, a new file wins over the delete flag. If a slot was deleted and then
	    // refilled, only the file is sent.
	    if( imageFilePath2 != null )
	    {
			fileParams.put("cody_image2", new File(imageFilePath2));
	    }
	    else if( imageFilePath2 == null && image2Del ) //2번째 이미지를 지웠을 때 
	    {
	    	params.put("pic2_sts", "true");
	    }
	    
	    if( imageFilePath3 != null )
	    {
	    	fileParams.put("cody_image3", new File(imageFilePath3));
	    }
	    else if( imageFilePath3 == null && image3Del ) //3번째 이미지를 지웠을 때 
	    {
	    	params.put("pic3_sts", "true");
	    }
	    
	    if( imageFilePath4 != null )
	    {
	    	fileParams.put("cody_image4", new File(imageFilePath4));
	    }
	    else if( imageFilePath4 == null && image4Del ) //4번째 이미지를 지웠을 때 
	    {
	    	params.put("pic4_sts", "true");
	    }
	    
	    // The cropped slot 1 bitmap goes as a separate file field next to cody_image1.
	    if( imageFilePath5 != null )
          fileParams.put("cody_image5", new File(imageFilePath5));
	
	    // A new post sends the device id and the plain user seq. An edit sends the user seq and
	    // post index through Util.SeedEncrypt and goes to a different URL.
	    if( mode == MODE_INSERT )
	    {
			params.put("phone_gb", "android");
			params.put("phone_id", Util.getUniqueId(mCtx));
			params.put("user_seq", LoginInfo.seq);
			insertCody(params, fileParams);
	    }
	    else //modify
	    {
			params.put("user_seq", Util.SeedEncrypt(LoginInfo.seq));
			params.put("cody_idx", Util.SeedEncrypt(codyIdx));
			modfiyCody(params, fileParams);
	    }
	}

	//server에 코디 수정을 요청함.
	private void modfiyCody(Hashtable<String, String> params, Hashtable<String, File> fileParams)
	{
		// Logs every form field before sending; Hashtable enumeration order is not the insertion
		// order.
		Enumeration<String> keys = params.keys();
	    while(keys.hasMoreElements())
	    {
	    	String key = keys.nextElement();
			Log.d("1", "key:"+key+", value:"+params.get(key));
	    }
	    httpDocument.getDocument( getUrl(R.string.url_cody_modify), params, fileParams, new HttpCallBack() {
						@Override
						public void onHttpCallBackListener(Document doc) {
						    // Success is recognised only by a result text of exactly "true".
						    // Anything else shows the server's DetailMsg1 text and keeps the
						    // screen open, so the user can retry.
						    if( doc.select("result").text().equals("true") )
						    {
						    	Toast.makeText(CodyUp.this, R.string.codymodify_complete, Toast.LENGTH_SHORT).show();
							    // The keyboard is hidden before finish so it does not stay on
							    // screen over the activity underneath.
							    controlSoftKey();
						    	finish();
						    }
						    else
						    {
						    	Toast.makeText(CodyUp.this, doc.select("DetailMsg1").text(), Toast.LENGTH_SHORT).show();
						    }
						}
		}, true);

	}

	//코디 업로드 요청
	private void insertCody(Hashtable<String, String> params, Hashtable<String, File> fileParams)
	{
		// Same flow as modfiyCody, but posting to the register URL with its own success message.
		Enumeration<String> keys = params.keys();
	    while(keys.hasMoreElements())
	    {
	    	String key = keys.nextElement();
			Log.d("1", "key:"+key+", value:"+params.get(key));
	    }
	    httpDocument.getDocument( getUrl(R.string.url_cody_regit), params, fileParams, new HttpCallBack() {
					@Override
					public void onHttpCallBackListener(Document doc) {
					    if( doc.select("result").text().equals("true") )
					    {
							Toast.makeText(CodyUp.this, R.string.cody_insert_complete, Toast.LENGTH_SHORT).show();
							controlSoftKey();
					    	finish();
					    }
					    else
					    {
					    	Toast.makeText(CodyUp.this, doc.select("DetailMsg1").text(), Toast.LENGTH_SHORT).show();
					    }
					}
		}, true);

	}
	
	// 키보드 사라지게 강제 함수
	private void controlSoftKey()
	{
	    // Each field's window token is passed in turn, so whichever field holds focus, its
	    // keyboard is closed.
	    imm.hideSoftInputFromWindow(editAge.getWindowToken(), 0); 
	    imm.hideSoftInputFromWindow(editPrice.getWindowToken(), 0); 
	    imm.hideSoftInputFromWindow(editProductName.getWindowToken(), 0); 
	    imm.hideSoftInputFromWindow(editSeller.getWindowToken(), 0); 
	    imm.hideSoftInputFromWindow(editTip.getWindowToken(), 0);  
	}
	
	//클라이언트 form valid check
	private boolean validationCheck()
	{
		// The checks run in order and only the first failure is shown: image, then product name,
		// then tip.
		boolean ret = false;
	    // Only the returned path for slot 1 is checked, not the cropped file; in modify mode the
	    // check is skipped.
	    if(mode == MODE_INSERT && imageFilePath1 == null) //insert mode에서는 첫번째 이미지가 있는지 체크 
	    {
			DialogUtil.alert(this, getString(R.string.need_image)).show();
	    }
		else if (editProductName.getText().length() == 0)
	    {
	    	DialogUtil.alert(this, getString(R.string.codyup_produce_name_no_alert)).show();
	    }
	    else if (editTip.getText().length() == 0)
	    {
	    	DialogUtil.alert(this, getString(R.string.codyup_tip_no_alert)).show();
	    }
	    else
	    {
	    	ret = true;
	    }
	    return ret;
	}
	@Override
	/** 엑티비티 종료 **/
	protected void onDestroy() {
		Log.i("1", "onDestroy");
		super.onDestroy();
		//코디업에서 사용된 이미지를 지운다. 
		//이미지 저장 경로로 해당파일이 있으면 배열로 가져오고,,없으면 null 값으로
		File[] files = new File(Environment.getExternalStorageDirectory() + "/EvlaRen").listFiles();
		//파일들이 있다면 모두 지운다..
		// Only when the screen is closed: a recreated one (e.g. on rotation) restores these paths.
		
		if (files != null && isFinishing()) {
		    for (File f : files) 
		    {
		    	f.delete();
		    }
		}
		
		// The app's cache directory is emptied under the same finishing condition as the /EvlaRen
		// folder.
		files = mCtx.getCacheDir().listFiles();
		if( files != null && isFinishing() )
		{
			for(File f : files)
			{
				f.delete();
			}
		}
		imgPhotoView1.destroyDrawingCache();
		imgPhotoView2.destroyDrawingCache();
		imgPhotoView3.destroyDrawingCache();
		imgPhotoView4.destroyDrawingCache();
		// Stops the loader and HTTP threads so that no callback runs against this destroyed
		// screen.
		imageLoader.clearCache();
		imageLoader.stopThread();
		httpDocument.threadStop();
	}

	//gender, men, women 에 따라 스타일 가져오기
	private void getStyle(final String gender )
	{
		// Downloads the full style list each time and filters it on the client, so switching
		// gender repeats the request.
		httpDocument.getDocument( getUrl(R.string.url_style_list), null, null, new HttpCallBack() {
											
													@Override
													public void onHttpCallBackListener(Document doc) {
													    Elements node = doc.select("StyleData");
													    int size = node.size();
													    Element style;
													    LinkedHashMap<String, String> styleHash = new LinkedHashMap<String, String>();
													    for(int x = 0; x < size ; x++)
													    {
															style = node.get(x);
															// Gender is compared as exact text: "M" for men, "F"
															// for women, as sent by the radio listeners.
															if( style.select("gender").text().equals(gender) )
															{
															    // Insertion order keeps the server's order; a
															    // repeated Style_idx keeps its first place with the
															    // last name.
															    styleHash.put(style.select("Style_idx").text(), style.select("Style_name").text());
															}
													    }
													    spnStyleConcept.setHashtable(CodyUp.this, styleHash);
													
													}
		}, true);
	}

	//수정시 서버에 스타일 인덱즈만 지정해 두기 때문에, 여기서 페이지 처음 기동시 스타일 스피너 셋팅시 스타일 인덱즈로 게더설정 및 스타일 이름을 넣는다.
	private void setStyleByStyleIdx(final String styleIdx )
	{
		httpDocument.getDocument( getUrl(R.string.url_style_list), null, null, new HttpCallBack() {			
			@Override
			public void onHttpCallBackListener(Document doc) {
			    Elements node = doc.select("StyleData");
			    int size = node.size();
			    Element style;
			    LinkedHashMap<String, String> styleHash = new LinkedHashMap<String, String>();
			    // The gender comes from the first StyleData whose Style_idx text contains
			    // styleIdx, and only styles of that gender fill the spinner. An empty or unlisted
			    // styleIdx matches none, and the women's styles are shown as for a new post.
			    Elements contains = styleIdx.equals("") ? new Elements() : node.select("Style_idx:contains("+styleIdx+")");
			    // parents() lists the nearest ancestor first, so the first gender found is the one
			    // under the matching style's own StyleData.
			    String gender = contains.isEmpty() ? "F" : contains.first().parents().select("gender").first().text();
			    // No gender listener is attached yet in modify mode, so this check does not start
			    // getStyle. The listeners added below reload the list only when the user later
			    // changes gender.
			    if(gender.equals("M"))
			    	rdoMan.setChecked(true);
			    else
			    	rdoWomen.setChecked(true);
			    
			    for(int x = 0; x < size ; x++)
			    {
					style = node.get(x);
					if( style.select("gender").text().equals(gender) )
					{
					    styleHash.put(style.select("Style_idx").text(), style.select("Style_name").text());
					}
			    }
			    spnStyleConcept.setHashtable(CodyUp.this, styleHash);
			    // Selecting by key works only after setHashtable has loaded the filtered map; a
			    // key of the other gender matches no entry.
			    spnStyleConcept.setSelectedKey(styleIdx);
			    
			  //성별 변경시 스타일 목록을 다시 가져오도록 리스너 등록
				rdoMan.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						    if(isChecked)
						    {
						    	getStyle("M");	
						    }
						}
				});
				
				rdoWomen.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						    if(isChecked)
						    {
						    	getStyle("F");	
						    }
						}
				});
			
	      }
	    }, true);
	}
	
	/* orientation 이후 activity 복귀시 이전상태로 만들어 주기 위함... */
	protected void restoreInstanceState(Bundle savedInstanceState) {
		 // Bundle is null on first launch, so nothing is restored then.
		 if(savedInstanceState != null) 
		 {
			 imageNum = savedInstanceState.getInt("imageNum");
			 imageFilePath1 = savedInstanceState.getString("imageFilePath1");
			 imageFilePath2 = savedInstanceState.getString("imageFilePath2");
			 imageFilePath3 = savedInstanceState.getString("imageFilePath3");
			 imageFilePath4 = savedInstanceState.getString("imageFilePath4");
			 imageFilePath5 = savedInstanceState.getString("imageFilePath5");
			 // Slot 1's preview comes from the cropped file, as in onActivityResult, not from
			 // imageFilePath1.
			 if(imageFilePath5 != null)
				 imgPhotoView1.setImageBitmap(BitmapFactory.decodeFile(imageFilePath5));
			 
			 if(imageFilePath2 != null)
			 {
				 imgPhotoView2.setImageBitmap(BitmapFactory.decodeFile(imageFilePath2));
				 imageDelete2.setVisibility(View.VISIBLE);
			 }
		
			if(imageFilePath3 != null)
			 {
				 imgPhotoView3.setImageBitmap(BitmapFactory.decodeFile(imageFilePath3));
				 imageDelete3.setVisibility(View.VISIBLE);
			 }
			
			if(imageFilePath4 != null)
			 {
				 imgPhotoView4.setImageBitmap(BitmapFactory.decodeFile(imageFilePath4));
				 imageDelete4.setVisibility(View.VISIBLE);
			 }
			
			if(savedInstanceState.getString("editAge") != null)
				editAge.setText(savedInstanceState.getString("editAge")); 
			if(savedInstanceState.getString("editPrice") != null )
				editPrice.setText(savedInstanceState.getString("editPrice"));
			if(savedInstanceState.getString("editProductName") != null )
				editProductName.setText(savedInstanceState.getString("editProductName"));	
			if(savedInstanceState.getString("editSeller") != null )
				editSeller.setText(savedInstanceState.getString("editSeller"));
			if(savedInstanceState.getString("editTip") != null )
				editTip.setText(savedInstanceState.getString("editTip"));
			// Spinners are restored by displayed name. The selection is applied only if the
			// spinner already has entries at this point; otherwise the saved value is dropped.
			if(savedInstanceState.getString("spnStyleConcept") != null && spnStyleConcept.getCount() > 0)
				spnStyleConcept.setSelectedValue(savedInstanceState.getString("spnStyleConcept"));
			if(savedInstanceState.getString("spnArea") != null && spnArea.getCount() > 0)
				spnArea.setSelectedValue(savedInstanceState.getString("spnArea"));
			if(savedInstanceState.getString("currency") != null )
				setCurrency(savedInstanceState.getString("currency"));
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	
		super.onSaveInstanceState(outState);
	
		Log.i("1", "onSaveInstanceState");
	
		 // Paths are saved as plain strings, and null is stored for empty slots; the files stay on
		 // disk because onDestroy deletes them only when finishing.
		 outState.putInt("imageNum", imageNum);
		 outState.putString("imageFilePath1", imageFilePath1);
		 outState.putString("imageFilePath2", imageFilePath2);
		 outState.putString("imageFilePath3", imageFilePath3);
		 outState.putString("imageFilePath4", imageFilePath4);
		 outState.putString("imageFilePath5", imageFilePath5);
		 outState.putString("editAge", editAge.getText().toString()); 
		 outState.putString("editPrice", editPrice.getText().toString()); 
		 outState.putString("editProductName", editProductName.getText().toString()); 
		 outState.putString("editSeller", editSeller.getText().toString());
		 outState.putString("editTip", editTip.getText().toString());
		 // Saves the selected names, not keys, to match restoreInstanceState, which selects by
		 // value.
		 outState.putString("spnStyleConcept", spnStyleConcept.getSelectedValue());
		 outState.putString("spnArea", spnArea.getSelectedValue());
		 outState.putString("currency", getCurrency()); 
	 
	}
	
}
