/*
 * Fragment for the second menu page: it inflates main_menu2 and wires menu_btn10 to menu_btn12 to
 * the friend list, friend chat and user search screens, the first two only when Util.loginCheck
 * returns true.
 */
package com.evlaren.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlaren.util.Util;

public class MenuTab2Fragment extends Fragment {
	Button[] btns = new Button[3]; 
	TextView tvNotice;
	Activity ctx;
	LinearLayout llNotice;
	
	@Override
	public View onCreateView ( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = null;
	 
		// No parent container means no view is built and initView is skipped.
		if (container == null)
			return null;
		
		v = inflater.inflate(R.layout.main_menu2, container, false);
		ctx = getActivity();
		initView(v);
		return v;
	}
	
	private void initView(View v) {
		btns[0] = (Button) v.findViewById(R.id.menu_btn10);
		btns[1] = (Button) v.findViewById(R.id.menu_btn11);
		btns[2] = (Button) v.findViewById(R.id.menu_btn12);
		for (int i=0; i<btns.length; i++){
			btns[i].setOnTouchListener(new View.OnTouchListener() { 
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Launches on ACTION_UP only; returning false leaves the event to the button's
					// own handling.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						switch (v.getId()) {
						case R.id.menu_btn10:
							if (Util.loginCheck(ctx))
								startActivity(new Intent(ctx, MyFriends.class));
							break;
						case R.id.menu_btn11:
							if (Util.loginCheck(ctx))
								startActivity(new Intent(ctx, FriendsChat.class));
							break;
						case R.id.menu_btn12:
							startActivity(new Intent(ctx, UserSearch.class)); 
							break; 
						}
					}
					return false;
				}
			});
		}
	}
}
