/*
 * Activity that sets the comment_list layout as its content and does nothing more; its fields keep
 * their initial values.
 */
package com.evlaren.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.evlaren.http.HttpDocument;

public class Sample extends BaseActivity{
	HttpDocument httpDocument;
	TextView tv;
	int job = 0;
	StringBuilder logBuilder = new StringBuilder();
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_list);
	}
}
