/*
 * Shows a full-screen, swipeable set of images whose sources arrive as the "images" string array
 * in the launching intent, opening at the "position" extra. onCreate reads both extras, creates an
 * ImageLoader and gives the GalleryForOneFling an adapter over the array. The adapter sizes each
 * item to the default display and asks the loader to fill it. onDestroy clears the loader's cache
 * and stops its thread, so the loader lives only as long as this activity.
 */
package com.evlaren.activity;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.evlaren.customview.GalleryForOneFling;
import com.evlaren.image.ImageLoader;

public class ViewGallery extends BaseActivity {
	private GalleryForOneFling gallery;
	Display display;
	int position;
	String[] images;
	ImageLoader imageLoader;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_view);
		WindowManager display_controll = (WindowManager) 
				getSystemService(Context.WINDOW_SERVICE); 
		display = display_controll.getDefaultDisplay();
		imageLoader = new ImageLoader(mCtx);
		// Both extras are required: with no extras bundle this throws, and a missing "images"
		// array stays null, so getCount fails later.
		images = getIntent().getExtras().getStringArray("images");
		position = getIntent().getExtras().getInt("position");
		gallery = (GalleryForOneFling) findViewById(R.id.gv_gallery);
		gallery.setAdapter(new AddImgAdp(this));
		gallery.setSelection(position);
	}

	@Override
	protected void onDestroy() {
		gallery.destroyDrawingCache();
		imageLoader.clearCache();
		imageLoader.stopThread();
		super.onDestroy();
	}

	public class AddImgAdp extends BaseAdapter {
		int GalItemBg;
		private Context cont;

		public AddImgAdp(Context c) {
			cont = c;
			TypedArray typArray = obtainStyledAttributes(R.styleable.GalleryTheme);
			typArray.recycle();
		}

		public int getCount() {
			return images.length;
		}

		public Object getItem(int position) {
			return images[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imgView = new ImageView(cont);
			// Each item is as wide and tall as the whole display, so one image fills the screen at
			// a time.
			imgView.setLayoutParams(new Gallery.LayoutParams(display.getWidth(),display.getHeight()));
			// getView always builds a fresh ImageView; the tag carries the item's source string
			// alongside the view.
			imgView.setTag(images[position]);
			imgView.setAdjustViewBounds(true); 
			imgView.setPadding(0, 0, 0, 0);
			imageLoader.DisplayImage(images[position], ViewGallery.this, imgView,ImageView.ScaleType.FIT_CENTER,0);
			return imgView;
		}
	}
}
