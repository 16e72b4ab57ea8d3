/*
 * Stacks a one-fling image gallery over a row of page-indicator dots. The constructor builds
 * nothing, so init must run first. It clears any earlier children, sizes the gallery from dp
 * values, attaches an adapter over the given source list and adds one empty dot per item.
 * Selecting an item calls status, which records curIndex and highlights the matching dot. A single
 * tap on the gallery reports curIndex to the registered listener. Calling init again rebuilds
 * everything for a new list.
 */
package com.evlaren.customview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evlaren.activity.R;
import com.evlaren.image.ImageLoader;
import com.evlaren.util.Util;

import java.util.ArrayList;

public class SlideImageView extends LinearLayout {
	Activity mActivity;
	ArrayList<String> list = new ArrayList<String>();
	GalleryForOneFling gallery;
	GestureDetector gestureDetector;
	ImageLoader imageLoader;
	LinearLayout statusContainer;
	OnImageClickListner mImageClickListner;
	/**
	 * Last selected position, set only through status; it is what a tap reports.
	 */
	int curIndex = 0;
	Context mCtx;

	public SlideImageView(Context context, AttributeSet attr) {
		super(context, attr);
		this.setOrientation(LinearLayout.VERTICAL);
		mCtx = context;
	}

	public void init(Activity activity, ImageLoader imageLoader, int width, int height, ArrayList<String> listBitmap) {
		this.removeAllViews();
		mActivity = activity;
		this.imageLoader = imageLoader;
		this.list = listBitmap;
		gallery = new GalleryForOneFling(mCtx);
		// width and height are taken as dp and converted by Util.getDpToPixel before sizing the
		// gallery.
		gallery.setLayoutParams(new LayoutParams((int) Util.getDpToPixel(mCtx , width), (int) Util.getDpToPixel(mCtx , height)));
		gestureDetector = new GestureDetector(onGestureListener);

		gallery.setClickable(true);

		gallery.setAdapter(new GalleryAdapter());

		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterview, View view, int position, long id) {
				status(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterview) {
			}
		});
		gallery.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes the event so the Gallery does not handle it. Only
				// onSingleTapUp, and only with a listener set, returns true, so other touches
				// still scroll the Gallery.
				return gestureDetector.onTouchEvent(event);
			}
		});
		statusContainer = new LinearLayout(mCtx);
		statusContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		statusContainer.setGravity(Gravity.CENTER);
		statusContainer.setPadding(0, 30, 0, 3);
		// The dots start without an image and stay blank until status runs for a selection.
		for (int i = 0; i < listBitmap.size(); i++) {
			ImageView img = new ImageView(mCtx);
			img.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			img.setPadding(5, 5, 5, 5);
			statusContainer.addView(img);
		}
		addView(gallery);
		addView(statusContainer);
	}

	class GalleryAdapter extends BaseAdapter {
		int mGalleryItemBackground;

		public GalleryAdapter() {
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ImageView iv;
			// A recycled convertView gets its tag and image reset below, so it never keeps the
			// previous item's picture.
			if (convertView == null) {
				iv = new ImageView(mCtx);
				iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
				iv.setLayoutParams(new Gallery.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			} else {
				iv = (ImageView) convertView;
			}
			iv.setTag(list.get(position));
			imageLoader.DisplayImage(list.get(position), mActivity, iv, ImageView.ScaleType.FIT_CENTER);
			return iv;
		}
	}

	/**
	 * With three dots and index 1, dots 0 and 2 get page_n and dot 1 gets page_f. An index past
	 * the last dot leaves every dot as page_n.
	 */
	private void status(int index) {
		curIndex = index;
		int[] resource = { R.drawable.page_n, R.drawable.page_f };
		for (int i = 0; i < statusContainer.getChildCount(); i++) {
			ImageView tmp = (ImageView) statusContainer.getChildAt(i);
			tmp.setImageResource(resource[i == index?1:0]);
		}
	}

	/* gallery listner */

	GestureDetector.OnGestureListener onGestureListener = new GestureDetector.OnGestureListener() {
		public boolean onSingleTapUp(MotionEvent e) {
			// The tap reports the selected item, not necessarily the one under the finger. With no
			// listener it returns false and the tap is not consumed.
			if(mImageClickListner != null)
			{
				mImageClickListner.imageClickListner(curIndex);
				return true;
			}
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return false;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}
	};

	public interface OnImageClickListner {
		public void imageClickListner(int position);
	}

	/**
	 * Only one listener is kept: a later call replaces it, and null turns tap reporting off.
	 */
	public void setOnImageClickListner(OnImageClickListner listner) {
		mImageClickListner = listner;
	}
}
