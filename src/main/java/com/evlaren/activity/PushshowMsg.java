/*
 * Shows a push title and message as an alert dialog while keeping the screen on, for a message
 * delivered with PushBCReceiver's CPU wake lock held. Both buttons release the wake lock and close
 * the screen, and the second button also opens ProfileDetail with the same extras. A timer also
 * releases the lock once the system screen-off timeout has passed, whether or not a button was
 * pressed.
 */
package com.evlaren.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import java.util.Timer;
import java.util.TimerTask;

public class PushshowMsg extends Activity {

	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	
		// requestWindowFeature must run before any content is added to the window.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// The extras bundle must be present; it is also forwarded whole by the second button.
		Bundle bun = getIntent().getExtras();
		String title = bun.getString("title");
		String msg = bun.getString("msg");
		
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		
		// Closing only releases the lock and finishes; nothing else is opened.
		alertDialog.setPositiveButton("닫기", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which){
				PushWakeLock.releaseCpuLock();
				finish();
			}
		});
		
		alertDialog.setNegativeButton("보기", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which){
				
				// The target class name is this package plus ".ProfileDetail"; it gets this message's extras (user_id, user_seq).
				startActivity(new Intent().setClassName(PushshowMsg.this.getPackageName(), getPackageName() + ".ProfileDetail").putExtras(bun));
				
				PushWakeLock.releaseCpuLock();
				finish();
			}
		});
		
		alertDialog.setTitle(title);
		alertDialog.setMessage(msg);
		alertDialog.show();
	
		// Falls back to 15000 ms when the setting cannot be read.
		int defTimeOut = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 15000);
		
		TimerTask task = new TimerTask(){
			@Override
			public void run(){
				PushWakeLock.releaseCpuLock();
			}
		};
		// Runs the release once, on the timer's own thread, defTimeOut milliseconds after the
		// dialog is shown.
		Timer timer = new Timer();
		timer.schedule(task, defTimeOut);
	}
}
