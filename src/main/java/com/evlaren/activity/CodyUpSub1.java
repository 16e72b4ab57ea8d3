/*
 * Lets the user pick a photo from the album or take one with the camera, then returns it to the
 * calling screen. The album branch copies the chosen content into a cache file, and the camera
 * branch saves the returned thumbnail Bitmap through BitmapHelper.mediaSave. Both branches then
 * decode the file with BitmapHelper.bitmapDecoder, so the result Bitmap never exceeds LIMIT_SIZE
 * on either side. The screen finishes only after a successful pick; a cancel or a failure leaves
 * it open.
 */
package com.evlaren.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.evlaren.image.BitmapHelper;
import com.evlaren.image.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Picks a photo from the album or the camera for slot "imageNum" of CodyUp. The result holds that
 * slot number, the saved file as "imageFilePath" + imageNum, and the picture as the Bitmap "data".
 */
public class CodyUpSub1 extends Activity {
	/**
	 * Request codes that onActivityResult uses to tell the two pickers apart; any code other than
	 * GET_CAMERA_CODE is handled as an album pick.
	 */
	static final int GET_ALBUM_CODE = 1;
	static final int GET_CAMERA_CODE = 2;
	/**
	 * Longest side allowed for the returned Bitmap; bitmapDecoder halves until both sides fit,
	 * e.g. 1600x1200 tries scale 1, 2, then 4 and decodes at 400x300.
	 */
	final int LIMIT_SIZE = 440;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.codyup_sub1);
	}

	public void selectAlbum(View v) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, GET_ALBUM_CODE);
	}

	public void selectCamera(View v) {
		startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), GET_CAMERA_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick sets no result and does not finish, so the user can choose again.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		try {
			String path;
			if (requestCode == GET_CAMERA_CODE) {
				// ACTION_IMAGE_CAPTURE without an output file hands back only the small Bitmap in
				// the "data" extra, so that Bitmap is written as a JPEG under the "/EvlaRen"
				// folder of external storage.
				path = BitmapHelper.mediaSave(this, (Bitmap) data.getExtras().get("data"), "/EvlaRen").getPath();
			} else {
				// The album gives a content Uri rather than a path, so its bytes are copied into a
				// file named by the current time; the decoder needs a file path.
				File file = new File(getExternalCacheDir(), System.currentTimeMillis() + ".jpg");
				InputStream is = getContentResolver().openInputStream(data.getData());
				FileOutputStream os = new FileOutputStream(file);
				Utils.CopyStream(is, os);
				os.close();
				is.close();
				path = file.getPath();
			}
			// The slot number is echoed back and built into the path key, e.g. imageNum 2 gives
			// "imageFilePath2"; it is 0 when the caller passed none.
			int imageNum = getIntent().getIntExtra("imageNum", 0);
			Intent result = new Intent();
			result.putExtra("imageNum", imageNum);
			result.putExtra("imageFilePath" + imageNum, path);
			result.putExtra("data", BitmapHelper.bitmapDecoder(path, LIMIT_SIZE));
			setResult(RESULT_OK, result);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
