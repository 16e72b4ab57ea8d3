/*
 * Shows remote images in ImageViews. DisplayImage first looks in the in-memory map. On a miss it
 * queues a job on one background thread, which reads the file cache or downloads into it, decodes
 * the image, stores it in the map and posts it back to the UI thread. The view's tag holds the URL
 * last asked for, so a recycled view only shows the image it currently wants. The map is shared
 * between the UI thread and the loader thread and is always touched under its own lock.
 */
package com.evlaren.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images off the UI thread into their ImageViews, keeping them in memory and as files named
 * url.hashCode() + ".jpg" in the "LazyList" folder.
 */
public class ImageLoader {
	/**
	 * Folder of downloaded files; it lives on external storage when mounted, otherwise in the
	 * app's private cache.
	 */
	public File cacheDir;
	private final HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();
	/**
	 * One worker thread, so queued images load one at a time in request order.
	 */
	private final ExecutorService loader = Executors.newSingleThreadExecutor();

	public ImageLoader(Context context) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			cacheDir = new File(Environment.getExternalStorageDirectory(), "LazyList");
		else
			cacheDir = context.getCacheDir();
		cacheDir.mkdirs();
	}

	public void DisplayImage(String url, Activity activity, ImageView imageView, ImageView.ScaleType scaleType) {
		DisplayImage(url, activity, imageView, scaleType, 0);
	}

	/** stubId, when not 0, is shown until the image has loaded. */
	public void DisplayImage(final String url, final Activity activity, final ImageView imageView,
			ImageView.ScaleType scaleType, int stubId) {
		// The tag marks the URL this view wants now; a later call for another URL overwrites it,
		// and an earlier load that finishes afterwards is dropped at the tag check below.
		imageView.setScaleType(scaleType);
		imageView.setTag(url);
		// A map hit is shown at once, with no stub and no background job.
		synchronized (cache) {
			if (cache.containsKey(url)) {
				imageView.setImageBitmap(cache.get(url));
				return;
			}
		}
		if (stubId != 0)
			imageView.setImageResource(stubId);
		loader.submit(new Runnable() {
			public void run() {
				final Bitmap bitmap = getBitmap(url);
				synchronized (cache) {
					// Entries stay in the map until clearCache; nothing in this class ever removes
					// a single entry.
					cache.put(url, bitmap);
				}
				activity.runOnUiThread(new Runnable() {
					public void run() {
						// Only a decoded bitmap whose URL still matches the view's tag is shown.
						if (bitmap != null && url.equals(imageView.getTag()))
							imageView.setImageBitmap(bitmap);
					}
				});
			}
		});
	}

	private Bitmap getBitmap(String url) {
		// A URL maps to a file name by its hashCode, e.g. a hash of -12345 gives "-12345.jpg", so
		// the same URL finds its file again in later sessions.
		File file = new File(cacheDir, url.hashCode() + ".jpg");
		try {
			// A file already on disk is decoded again without any network access.
			if (!file.exists()) {
				InputStream is = new URL(url).openStream();
				FileOutputStream os = new FileOutputStream(file);
				Utils.CopyStream(is, os);
				os.close();
				is.close();
			}
			return BitmapFactory.decodeFile(file.getPath());
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Interrupts the running load and drops queued ones; the executor cannot be restarted, so any
	 * later DisplayImage that misses the map throws RejectedExecutionException.
	 */
	public void stopThread() {
		loader.shutdownNow();
	}

	public void clearCache() {
		synchronized (cache) {
			cache.clear();
		}
		// listFiles returns null when the folder is missing or unreadable, hence the check.
		File[] files = cacheDir.listFiles();
		if (files != null)
			for (File f : files)
				f.delete();
	}
}
