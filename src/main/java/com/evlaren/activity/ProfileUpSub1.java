package com.evlaren.activity;

import android.os.Bundle;

/** Picks the profile photo as CodyUpSub1 does; ProfileUp reads the Bitmap "data". */
public class ProfileUpSub1 extends CodyUpSub1 {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_up_sub1);
	}
}
