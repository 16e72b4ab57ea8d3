package com.evlaren.util;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rejects inserted text containing no match for the pattern and shows the errorMessage string
 * resource as a toast. The toast is built once and reused.
 */
public class RegexInputFilter implements InputFilter {
	private Pattern pattern;
	private Context context;
	private int errorMessage;
	private Toast toast;

	public RegexInputFilter(Context context, String pattrenString,int errorMessage) {
		pattern = Pattern.compile(pattrenString);
		this.context = context;
		this.errorMessage = errorMessage;
		toast = Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT);
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		Log.i("1", "source : " + source);

		Log.i("1", "start : " + start);
		Log.i("1", "end : " + end);

		Log.i("1", "dest : " + dest);

		Log.i("1", "dstart : " + dstart);
		Log.i("1", "dend : " + dend);

		// An empty source, as produced by a deletion, is always let through.
		if (!source.equals("")) {

			Matcher matcher = pattern.matcher(source);

			// find needs a match anywhere in the insertion, not across all of it. For example,
			// [0-9] accepts "a1" but rejects "ab". Returning "" drops the whole insertion, while
			// null keeps it as typed.
			if (!matcher.find()) {

				// Cancelling first makes repeated rejections restart the toast rather than queue.
				toast.cancel();
				toast.show();
				return "";
			}
		}

		return null;
	}
}
