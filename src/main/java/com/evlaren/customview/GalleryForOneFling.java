/*
 * Turns every fling into a single one-item step, whatever the fling's speed.
 */
package com.evlaren.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/** A Gallery that moves one item per fling. */
public class GalleryForOneFling extends Gallery {

	public GalleryForOneFling(Context context) {
		super(context);
	}

	public GalleryForOneFling(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GalleryForOneFling(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A finger moving right (end x greater than start x) becomes DPAD_LEFT, which steps to the
		// previous item; any other fling steps to the next.
		onKeyDown(e2.getX() > e1.getX() ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
		// Returning true keeps Gallery's own fling scrolling from running, so the fling speed
		// never moves the gallery further.
		return true;
	}
}
