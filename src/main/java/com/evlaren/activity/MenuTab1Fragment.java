/*
 * Fragment for the first menu page: it inflates the same main_menu layout as the main screen and
 * wires its nine buttons to launch screens, putting login or nickname checks in front of the
 * personal ones. Its button-to-screen mapping differs from MainMenu_back; for example, menu_btn9
 * opens Setting here.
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

import com.evlaren.dto.LoginInfo;
import com.evlaren.util.Util;

public class MenuTab1Fragment extends Fragment {
	/**
	 * Indexes 0 to 8 map to menu_btn1 to menu_btn9 and are all filled by initView before any
	 * listener is set.
	 */
	Button[] btns = new Button[9]; 
	TextView tvNotice;
	/**
	 * The host activity, taken once in onCreateView and used as the context for every Intent and
	 * every check.
	 */
	Activity ctx;
	LinearLayout llNotice;
	
	@Override
	public View onCreateView ( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = null;
	 
		// With no parent container there is nothing to attach to, so no view is built and initView
		// is not run.
		if (container == null)
			return null;
		
		v = inflater.inflate(R.layout.main_menu, container, false);
		ctx = getActivity();
		initView(v);
		return v;
	}
	
	private void initView(View v) {
		btns[0] = (Button) v.findViewById(R.id.menu_btn1);
		btns[1] = (Button) v.findViewById(R.id.menu_btn2);
		btns[2] = (Button) v.findViewById(R.id.menu_btn3);
		btns[3] = (Button) v.findViewById(R.id.menu_btn4);
		btns[4] = (Button) v.findViewById(R.id.menu_btn5);
		btns[5] = (Button) v.findViewById(R.id.menu_btn6);
		btns[6] = (Button) v.findViewById(R.id.menu_btn7);
		btns[7] = (Button) v.findViewById(R.id.menu_btn8);
		btns[8] = (Button) v.findViewById(R.id.menu_btn9);
		for (int i=0; i<btns.length; i++){
			btns[i].setOnTouchListener(new View.OnTouchListener() { 
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Launches only on release and returns false so the button keeps its own touch
					// handling; buttons 1, 6, 7 and 8 need Util.nickCheck, button 9 needs
					// Util.loginCheck, and the rest launch without a check.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						switch (v.getId()) {
						case R.id.menu_btn1:
							if (Util.nickCheck(ctx))
								startActivity(new Intent(ctx, CodyUp.class));
							break;
						case R.id.menu_btn2:
							startActivity(new Intent(ctx, CodyList.class));
							break;
						case R.id.menu_btn4:
							startActivity(new Intent(ctx, TodayTalk.class));
							break;
						case R.id.menu_btn3:
							startActivity(new Intent(ctx, TopCody.class));
							break;
						case R.id.menu_btn5:
							startActivity(new Intent(ctx, TodayStyle.class)); 
							break;
						case R.id.menu_btn6:
							if (Util.nickCheck(ctx))
								startActivity(new Intent(ctx, MyPick.class));
							break;
						case R.id.menu_btn7:
							if(Util.nickCheck(ctx)) {
								// The profile and message screens receive the signed-in user's id
								// and seq from LoginInfo.
								Intent i = new Intent(ctx, ProfileDetail.class);
								i.putExtra("user_id", LoginInfo.id);
								i.putExtra("user_seq", LoginInfo.seq);
								startActivity(i);
							}
							break;
						case R.id.menu_btn8:
							if (Util.nickCheck(ctx)) {
								Intent i = new Intent(ctx, PushMsgList.class);
								i.putExtra("user_id", LoginInfo.id);
								i.putExtra("user_seq", LoginInfo.seq);
								startActivity(i);
							}
							break;
						case R.id.menu_btn9:
							if (Util.loginCheck(ctx))
								startActivity(new Intent(ctx, Setting.class)); 
							break; 
						}
					}
					return false;
				}
			});
		}
	}
}
