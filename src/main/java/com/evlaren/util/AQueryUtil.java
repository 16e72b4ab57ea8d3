/*
 * Wraps AQuery call chains that load an image into a view, with an optional progress view and
 * click listener, and that set text, background colour and visibility. Each overload selects its
 * view with aq.id(...) and then chains the call. Overloads that add a click listener first
 * delegate to the matching image overload, then attach the listener to the same view.
 */
package com.evlaren.util;

import android.view.View;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;

/**
 * Static forms of AQueryUtil2's methods for screens that keep their own AQuery. The trailing int is
 * the round-corner radius of the loaded image.
 */
public class AQueryUtil {

	public static void displayListImgaeFileCache(AQuery aq, View imageView, String imageUrl) {
		// The two false flags turn off AQuery's memory and file caching for this load. The ratio
		// 1.0f sizes the height equal to the width, and the image fades in only when it comes from
		// the network.
		aq.id(imageView).image(imageUrl, false, false, 0, 0, null, AQuery.FADE_IN_NETWORK, 1.0f);
	}

	public static void displayListImgaeFileCache(AQuery aq, View imageView, String imageUrl, View.OnClickListener onClick) {
		displayListImgaeFileCache(aq, imageView, imageUrl);
		aq.id(imageView).clicked(onClick);
	}

	public static void displayListImgaeFileCache(AQuery aq, View imageView, View progressView, String imageUrl) {
		// The progress view is shown while the image loads and hidden once it arrives.
		aq.id(imageView).progress(progressView).image(imageUrl, false, false, 0, 0, null, AQuery.FADE_IN_NETWORK, 1.0f);
	}

	public static void displayListImgaeFileCache(AQuery aq, View imageView, View progressView, String imageUrl, int round) {
		// ImageOptions is used here because the long image() form has no parameter for the corner
		// radius; the ratio and fade match the other overloads.
		ImageOptions options = new ImageOptions();
		options.round = round;
		options.ratio = 1.0f;
		options.animation = AQuery.FADE_IN_NETWORK;
		aq.id(imageView).progress(progressView).image(imageUrl, options);
	}

	public static void displayListImgaeFileCache(AQuery aq, View imageView, View progressView, String imageUrl,
			View.OnClickListener onClick) {
		displayListImgaeFileCache(aq, imageView, progressView, imageUrl);
		aq.id(imageView).clicked(onClick);
	}

	public static void displayListImgaeFileCache(AQuery aq, View imageView, View progressView, String imageUrl,
			View.OnClickListener onClick, int round) {
		displayListImgaeFileCache(aq, imageView, progressView, imageUrl, round);
		aq.id(imageView).clicked(onClick);
	}

	public static void displayListImgaeFileCache100(AQuery aq, View imageView, View progressView, String imageUrl) {
		// Differs from the plain progress overload only in that file caching is on (the second
		// flag is true), so a reload can come from disk.
		aq.id(imageView).progress(progressView).image(imageUrl, false, true, 0, 0, null, AQuery.FADE_IN_NETWORK, 1.0f);
	}

	public static void setText(AQuery aq, TextView textView, CharSequence textVal) {
		aq.id(textView).text(textVal);
	}

	public static void setTextBackColor(AQuery aq, TextView textView, String textVal, int color) {
		aq.id(textView).text(textVal).backgroundColor(color);
	}

	public static void setVisibleView(AQuery aq, View view) {
		aq.id(view).visible();
	}

	/**
	 * invisible keeps the view's space in the layout, while setGoneView below removes it from the
	 * layout.
	 */
	public static void setInisibleView(AQuery aq, View view) {
		aq.id(view).invisible();
	}

	public static void setGoneView(AQuery aq, View view) {
		aq.id(view).gone();
	}

	public static void setOnClick(AQuery aq, View view, View.OnClickListener onClick) {
		aq.id(view).clicked(onClick);
	}
}
