/*
 * Static helpers for an Android app. They convert dp to pixels, gate actions on login and nickname
 * state with confirm dialogs, and open profile, web, login and push-target screens through intents
 * with extras. They also SEED-encrypt strings to Base64, mark the current page in a five-button
 * pager, install slide-in layout animations and format dates. The class keeps no state of its own:
 * the login checks read the static LoginInfo fields, and the push-routing methods read the calling
 * Activity's launch intent.
 */
package com.evlaren.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;

import com.evlaren.activity.ChatOne;
import com.evlaren.activity.Login;
import com.evlaren.activity.ProfileDetail;
import com.evlaren.activity.ProfileUp;
import com.evlaren.activity.PushMsgList;
import com.evlaren.activity.R;
import com.evlaren.activity.TodayTalkComment;
import com.evlaren.activity.TodayWebView;
import com.evlaren.dto.LoginInfo;
import com.evlaren.http.HttpConst;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.kisa.SEED;

public class Util {

	
	/**
	 * Multiplies by the display density without rounding. For example, density 2.0 turns 16 dp
	 * into 32.0f, so callers needing whole pixels must round the result themselves.
	 */
	public static float getDpToPixel(Context ctx, int dp) {
		final float scale = ctx.getResources().getDisplayMetrics().density;
		return dp * scale;
	}
	
	/**
	 * Returns true only when LoginInfo.isLogin is set. Otherwise it shows the confirm dialog and
	 * returns false at once, without waiting for the user, so callers must drop their action on
	 * false; the dialog's listener opens Login with CLEAR_TOP.
	 */
	public static boolean loginCheck(final Context ctx) {
		boolean ret = false;
		
		if(!LoginInfo.isLogin) {
			DialogUtil.confirm(ctx, R.string.login_move_msg,
					new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(ctx, Login.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					ctx.startActivity(intent);	
				}
			}).show();
		} else {
			ret = true;
		}
		
		return ret;
	}
	
	/**
	 * Runs loginCheck first, so a logged-out user sees only the login prompt and never the profile
	 * prompt. It returns true only when the user is logged in and the nickname is neither null nor
	 * empty; otherwise it offers ProfileUp.
	 */
	public static boolean nickCheck(final Context ctx) {
		boolean ret = false;
		if(loginCheck(ctx)) {
			if(LoginInfo.nick == null || LoginInfo.nick.equals("")) {
				DialogUtil.confirm(ctx, R.string.profile_move_msg,
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(ctx, ProfileUp.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						ctx.startActivity(intent);	
					}						
				}).show();
			} else {
				ret = true;
			}
		} 
		return ret;
	}
	
	/**
	 * Passes user_id and user_seq to ProfileDetail; CLEAR_TOP reuses an existing instance in the
	 * task instead of stacking another.
	 */
	public static void moveProfile(Context ctx, String user_id, String user_seq) {
		Intent intent = new Intent(ctx, ProfileDetail.class);
		intent.putExtra("user_id", user_id);
		intent.putExtra("user_seq", user_seq);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		ctx.startActivity(intent);	
	}
	
	/**
	 * Same as the two-id overload, with nick_name added as a third extra.
	 */
	public static void moveProfile(Context ctx, String user_id, String user_seq, String nick_name) {
		Intent intent = new Intent(ctx, ProfileDetail.class);
		intent.putExtra("user_id", user_id);
		intent.putExtra("user_seq", user_seq);
		intent.putExtra("nick_name", nick_name);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		ctx.startActivity(intent);	
	}
	
	// Output Value : Encoded Base64
		public static String SeedEncrypt(String input) {
			// The native library is loaded on every call, before the SEED object is created.
			System.loadLibrary("KISACrypto");
			SEED seed = new SEED();
			byte[] orgData = null; // 초기 값
			int nOrgSize = 0;	// orgData 길이
			int nOutSize = 0;	// encData 길이

			// 입력값을 SEED key값과 초기 벡터로 암호화하여 encData 얻기
			orgData = input.getBytes();
			nOrgSize = orgData.length;
			// Rounds up to the next multiple of 16 and always adds at least one block. For
			// example, 5 bytes give (5+16)/16*16 = 16, 16 bytes give 32, and an empty string gives
			// 16.
			nOutSize = (nOrgSize + 16) / 16 * 16;

			byte[] encData = new byte[nOutSize];
			// Mode 1 with the key and IV strings from HttpConst, both turned into bytes with the
			// platform default charset.
			seed.init(1, HttpConst.User_Key.getBytes(), HttpConst.IV_Vector_Key.getBytes());
			int nEncSize2 = seed.process(orgData, orgData.length, encData, 0);
			// The byte count returned by process is handed to close, which works on the same
			// output buffer.
			seed.close(encData, nEncSize2);

			// The whole nOutSize buffer is Base64-encoded, not just the count returned by process.
			return new String(SeedCrypto.encodeBase64(encData));
		}
		
		/**
		 * Unlike the profile helpers, this adds no CLEAR_TOP flag, so each call stacks a new
		 * TodayWebView.
		 */
		public static void webView(Context ctx, String url) {
			Intent intent = new Intent(ctx, TodayWebView.class);
			intent.putExtra("url", url);
			ctx.startActivity(intent);
			
		}
		
		public static String getUniqueId(Context ctx) {
			return DeviceId.getAndroidIdOrDeviceId(ctx);
		}
		
		

		/**
		 * Puts the page number on one of five buttons chosen by page % PageGroupPer and shows dots
		 * on the rest; mod 0 lands on the fifth button. With PageGroupPer 5 and page 7, mod is 2,
		 * so go2btn shows "7"; page 10 gives mod 0, so go5btn shows "10". If PageGroupPer is above
		 * 5, remainders of 5 or more leave every button showing dots.
		 */
		public static int mPageSet(Button go1btn, Button go2btn, Button go3btn, Button go4btn, Button go5btn,
				int page, int PageGroupPer) {
			int mod = page % PageGroupPer;
			// Zero-based group index. Pages 1–5 give 0 and pages 6–10 give 1 when PageGroupPer is
			// 5.
			int PageGroupNow = (page - 1) / PageGroupPer;

			if (mod == 1)
				setBtnPageNum(go1btn, Integer.toString(page));
			else
				setBtnPageNumClear(go1btn);

			if (mod == 2)
				setBtnPageNum(go2btn, Integer.toString(page));
			else
				setBtnPageNumClear(go2btn);

			if (mod == 3)
				setBtnPageNum(go3btn, Integer.toString(page));
			else
				setBtnPageNumClear(go3btn);

			if (mod == 4)
				setBtnPageNum(go4btn, Integer.toString(page));
			else
				setBtnPageNumClear(go4btn);

			if (mod == 0)
				setBtnPageNum(go5btn, Integer.toString(page));
			else
				setBtnPageNumClear(go5btn);

			return PageGroupNow;
		}
		
	/**
	 * Numbered look for the current page in the light pager.
	 */
	private static void setBtnPageNum(Button b, String num) {
		b.setBackgroundResource(R.drawable.page_number);
		b.setText(num);
	}

	/**
	 * Dot look with empty text for pages other than the current one.
	 */
	private static void setBtnPageNumClear(Button b) {
		b.setBackgroundResource(R.drawable.page_dot);
		b.setText("");
	}
	
	/** Marks the current page button with the dark background set and returns the page group index. */
	public static int mPageSetBk(Button go1btn, Button go2btn, Button go3btn, Button go4btn, Button go5btn, int page, int PageGroupPer){
		// Uses the same remainder and group arithmetic as mPageSet; only the drawables differ.
		int mod = page%PageGroupPer;
		int PageGroupNow = (page-1)/PageGroupPer;
		if(mod == 1) setBtnPageNumBk(go1btn, Integer.toString(page)); else setBtnPageNumClearBk(go1btn);
		if(mod == 2) setBtnPageNumBk(go2btn, Integer.toString(page)); else setBtnPageNumClearBk(go2btn);
		if(mod == 3) setBtnPageNumBk(go3btn, Integer.toString(page)); else setBtnPageNumClearBk(go3btn);
		if(mod == 4) setBtnPageNumBk(go4btn, Integer.toString(page)); else setBtnPageNumClearBk(go4btn);
		if(mod == 0) setBtnPageNumBk(go5btn, Integer.toString(page)); else setBtnPageNumClearBk(go5btn);
		return PageGroupNow;
	}
	
	private static void setBtnPageNumBk(Button b, String num){
		b.setBackgroundResource(R.drawable.page_number_bk);
		b.setText(num);
	}

	private static void setBtnPageNumClearBk(Button b){
		b.setBackgroundResource(R.drawable.page_dot_bk);
		b.setText("");
	}
	
	
	/**
	 * Slides each child in from one full width to its right back to its own position over 400 ms.
	 * The 0.5 delay staggers children by half the duration. This only installs the animation,
	 * which plays when the frame next runs its layout animation.
	 */
	public static void aniFrameRightToLeft(FrameLayout aniFame){
		
		AnimationSet set = new AnimationSet(true);		
		Animation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);		
		trans.setDuration(400);
		
		set.addAnimation(trans);		
		LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);
		
		aniFame.setLayoutAnimation(controller);
	}
	
	/**
	 * Mirror of aniFrameRightToLeft: children start one full width to the left.
	 */
	public static void aniFrameLeftToRight(FrameLayout aniFame){
		
		AnimationSet set = new AnimationSet(true);		
		Animation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);		
		trans.setDuration(400);
		
		set.addAnimation(trans);		
		LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);
		
		aniFame.setLayoutAnimation(controller);
	}
	
	/**
	 * Formats with the device's default time zone and locale, building a new formatter on each
	 * call.
	 */
	public static String getDateToday(){ // yyyy-MM-dd
        Date nowDate = new Date();
        SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd");
        return sdfNow.format(nowDate);
	}
	
	/**
	 * Shifts the current date by day days; a negative value goes back. The calendar carries across
	 * month and year ends, so adding 1 on a month's last day gives the next month's first day.
	 */
	public static String addDateTime(int day){ // yyyy-MM-dd
		Calendar cal = new GregorianCalendar();
		cal.add(Calendar.DATE, day);
		Date dt = cal.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(dt);
	}
	
	/**
	 * The context must be an Activity whose launch intent has extras, or getExtras() returns null
	 * and the call throws. msg_type 4 opens TodayTalkComment with talk_idx, and 5 opens ChatOne
	 * with mate_idx. Any other value, including a missing key read as 0, opens PushMsgList with
	 * flag "push".
	 */
	public static void gotoActivity(Context context) {
		Intent intentAct = ((Activity) context).getIntent();
		if (intentAct.getExtras().getInt("msg_type") == 4) {
			Intent intent = new Intent(context, TodayTalkComment.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Bundle extras = new Bundle();
			extras.putString("talk_idx", intentAct.getExtras().getString("talk_idx"));
			extras.putInt("msg_type", intentAct.getExtras().getInt("msg_type"));
			intent.putExtras(extras);
			context.startActivity(intent);
		} else if (intentAct.getExtras().getInt("msg_type") == 5) {
			Intent intent = new Intent(context, ChatOne.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Bundle extras = new Bundle();
			extras.putString("mate_idx", intentAct.getExtras().getString("mate_idx"));
			extras.putInt("msg_type", intentAct.getExtras().getInt("msg_type"));
			intent.putExtras(extras);
			context.startActivity(intent);
		} else {
			Intent intent = new Intent(context, PushMsgList.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Bundle extras = new Bundle();
			extras.putString("flag", "push");
			extras.putInt("msg_type", intentAct.getExtras().getInt("msg_type"));
			intent.putExtras(extras);
			context.startActivity(intent);
		}
	}
	
	/**
	 * 수동자동로그인 분기처리 
	 * @param context
	 */
	public static void gotoActivityForManualLogin(Context context) {
		// Every branch goes to Login with flag "push" and msg_type. The branches differ only in
		// which id extra they carry, talk_idx for 4 or mate_idx for 5, matching what gotoActivity
		// would forward.
		Intent intentAct = ((Activity) context).getIntent();
		if (intentAct.getExtras().getInt("msg_type") == 4) {
			Intent intent = new Intent(context, Login.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Bundle extras = new Bundle();
			extras.putString("flag", "push");
			extras.putString("talk_idx", intentAct.getExtras().getString("talk_idx"));
			extras.putInt("msg_type", intentAct.getExtras().getInt("msg_type"));
			intent.putExtras(extras);
			context.startActivity(intent);
		} else if (intentAct.getExtras().getInt("msg_type") == 5) {
			Intent intent = new Intent(context, Login.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Bundle extras = new Bundle();
			extras.putString("flag", "push");
			extras.putString("mate_idx", intentAct.getExtras().getString("mate_idx"));
			extras.putInt("msg_type", intentAct.getExtras().getInt("msg_type"));
			intent.putExtras(extras);
			context.startActivity(intent);
		} else {
			Intent intent = new Intent(context, Login.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Bundle extras = new Bundle();
			extras.putString("flag", "push");
			extras.putInt("msg_type", intentAct.getExtras().getInt("msg_type"));
			intent.putExtras(extras);
			context.startActivity(intent);
		}
	}
}
