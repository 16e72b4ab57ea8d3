package com.evlaren.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapHelper {

	/** Saves the bitmap as a JPEG named by the current time in the folder dir of external storage. */
	public static File mediaSave(Context ctx, Bitmap bitmap, String dir) throws IOException {
		File folder = new File(Environment.getExternalStorageDirectory() + dir);
		folder.mkdirs();
		File file = new File(folder, System.currentTimeMillis() + ".jpg");
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
		}
		return file;
	}

	/** Decodes the file, sampled down by powers of two until neither side exceeds limit. */
	public static Bitmap bitmapDecoder(String path, int limit) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int scale = 1;
		while (options.outWidth / scale > limit || options.outHeight / scale > limit) {
			scale *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		return BitmapFactory.decodeFile(path, options);
	}
}
