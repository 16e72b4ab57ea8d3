package com.evlaren.util;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.AQUtility;
import com.evlaren.activity.R;

/*
 * AQ 사용법 참고 사항
 * 
 * AQuery aq = new AQuery(context); 이거는 해당 뷰에 뭔가 조작을 할때 편하게 하도록 적용 한거임
 * 
 * onCreate 등에서 생성하고 Ondestory에서 clearAQ() 로 정리해줌
 */
public class AQueryUtil2 {

	/**
	 * clearAQ nulls this field, so calling any method afterwards throws NullPointerException.
	 */
	private AQuery aq = null;

	/**
	 * Every limit set here is static in AQuery. Each new instance therefore resets them for the
	 * whole process and turns debug logging on.
	 */
	public AQueryUtil2(Context ctx) {

		aq = new AQuery(ctx);

		/*
		 * log debug mode를 on하면 네트워크를 통해 받아오는 정보들의 로그가 출력되어 디버깅이 편하다.
		 */
		AQUtility.setDebug(true);

		/*
		 * network limit 동시에 8개 요청
		 */
		AjaxCallback.setNetworkLimit(8);

		/*
		 * icon cache 최대 갯수
		 */
		BitmapAjaxCallback.setIconCacheLimit(60);

		/*
		 * memory cache 에 둘 bitmap 최대 갯수
		 */
		BitmapAjaxCallback.setCacheLimit(200);
		/*
		 * memory cache 대상 bitmap 의 픽셀 수 제한
		 */
		BitmapAjaxCallback.setPixelLimit(200 * 200);
		// Bitmaps above 40,000 pixels (200 x 200) stay out of the memory cache. 2000 x 2000 is
		// 4,000,000 pixels.
		BitmapAjaxCallback.setMaxPixelLimit(2000 * 2000);
	}

	/**
	 * ImageUrl 이미지를 지정된 View 에 로딩 (R.id.progress 로 Loading bar 출력, cache 사용 안함)
	 */
	public void displayListImgaeFileCache(View imageView, String imageUrl) {

		// Arguments are memCache, fileCache, targetWidth 0 (no downsampling), no fallback, no
		// preset, then ratio. A ratio of 1.0f sizes the view height equal to its width.
		aq.id(imageView).progress(R.id.progress).image(imageUrl, false, false, 0, 0, null, AQuery.FADE_IN_NETWORK, 1.0f);

	}

	/**
	 * ImageUrl 이미지를 지정된 View 에 로딩 (R.id.progress 로 Loading bar 출력, ratio 를 Float.MAX_VALUE 로 지정)
	 */
	public void displayImgaeByScalType(View imageView, String imageUrl) {

		// Float.MAX_VALUE is AQuery's RATIO_PRESERVE value, which keeps the image's own aspect
		// ratio instead of forcing a square.
		aq.id(imageView).progress(R.id.progress).image(imageUrl, false, false, 0, 0, null, AQuery.FADE_IN_NETWORK, Float.MAX_VALUE);

	}

	/**
	 * ImageUrl 이미지를 지정된 View 에 로딩 (progressView 로 Loading bar 출력, cache 사용 안함)
	 */
	public void displayListImgaeFileCache(View imageView, View progressView, String imageUrl) {

		aq.id(imageView).progress(progressView).image(imageUrl, false, false, 0, 0, null, AQuery.FADE_IN_NETWORK, 1.0f);

	}

	/**
	 * ImageUrl 이미지를 지정된 View 에 로딩 (progressView 로 Loading bar 출력, file cache 사용)
	 */
	public void displayListImgaeFileCache100(View imageView, View progressView, String imageUrl) {

		// This is the only loader here that enables the file cache (third argument true).
		aq.id(imageView).progress(progressView).image(imageUrl, false, true, 0, 0, null, AQuery.FADE_IN_NETWORK, 1.0f);

	}

	/**
	 * ImageUrl 이미지를 지정된 View 에 로딩 (progressView 로 Loading bar 출력, cache 사용 안함)
	 */
	public void displayListImgae(View imageView, View progressView, String imageUrl) {
		aq.id(imageView).progress(progressView).image(imageUrl, false, false, 0, 0, null, AQuery.FADE_IN_NETWORK, 1.0f);

	}

	/**
	 * ImageUrl 이미지를 지정된 View 에 로딩 (R.id.progress 로 Loading bar 출력) : Onclick Listener 지정
	 */
	public void displayListImgaeFileCache(View imageView, String imageUrl, View.OnClickListener onClick) {

		aq.id(imageView).progress(R.id.progress).image(imageUrl, false, false, 0, 0, null, AQuery.FADE_IN_NETWORK, 1.0f)
				.clicked(onClick);

	}

	/**
	 * ImageUrl 이미지를 지정된 View 에 로딩 (progressView 로 Loading bar 출력) : Onclick Listner 지정
	 */
	public void displayListImgaeFileCache(View imageView, View progressView, String imageUrl, View.OnClickListener onClick) {

		aq.id(imageView).progress(progressView).image(imageUrl, false, false, 0, 0, null, AQuery.FADE_IN_NETWORK, 1.0f)
				.clicked(onClick);

	}

	/**
	 * TextView에 Text 지정
	 */
	public void setText(TextView textView, CharSequence textVal) {
		aq.id(textView).text(textVal);
	}

	/**
	 * TextView에 Text 뿐만 아니라 Background Color 까지 같이 지정
	 */
	public void setTextBackColor(TextView textView, String textVal, int color) {
		aq.id(textView).text(textVal).backgroundColor(color);
	}

	/**
	 * 해당 View 를 보이도록 설정
	 */
	public void setVisibleView(View view) {
		aq.id(view).visible();
	}

	/**
	 * 해당 View 를 안보이지만 해당 View 만큼의 공간은 차지하도록
	 */
	public void setInisibleView(View view) {
		aq.id(view).invisible();
	}

	/**
	 * 해당 View 를 안보이도록 및 해당 View 만큼이 차지하지 않도록
	 */
	public void setGoneView(View view) {
		aq.id(view).gone();
	}

	/**
	 * View 선택시 수행 Event 지정
	 */
	public void setOnClick(View view, View.OnClickListener onClick) {
		aq.id(view).clicked(onClick);
	}

	public void clearAQ() {
		// AjaxCallback.cancel is static, so it cancels pending AQuery requests across the app, not
		// just this instance's.
		AjaxCallback.cancel();
		BitmapAjaxCallback.clearCache(); // memory cache만 삭제함
		aq.dismiss();
		aq.clear();
		// The instance is unusable after this point.
		aq = null;
	}
}
