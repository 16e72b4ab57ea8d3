package com.evlaren.activity;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Posts a notification built from the title and msg extras under id 1, then closes. It always adds
 * sound, whatever the ringer mode; PushNotifyEnd's cancel of PushBCReceiver.NOTI_SEQ does not
 * clear it, so it clears itself when tapped.
 */
public class PushNotifyStart extends Activity {

	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		NotificationManager mNotiManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
	 	Intent intent = getIntent();
	
		String title = intent.getStringExtra("title");
		String msg = intent.getStringExtra("msg");
		
		Notification noti = new Notification(R.drawable.app_icon, msg, System.currentTimeMillis());
		noti.defaults |= Notification.DEFAULT_SOUND;
		noti.flags |= Notification.FLAG_AUTO_CANCEL;
		
		Intent intent2 = new Intent(this, PushNotifyEnd.class);
		intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		// The pending intent carries the extras this screen was started with, for PushNotifyEnd's routing.
		intent2.putExtras(intent);
		PendingIntent content = PendingIntent.getActivity(this, 0, intent2, 0);
		
		noti.setLatestEventInfo(this, title, msg, content);
		mNotiManager.notify(1, noti);
		finish();
	}

}
