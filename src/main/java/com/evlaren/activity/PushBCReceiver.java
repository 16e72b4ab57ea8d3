/*
 * Receives C2DM broadcasts: a registration result stores the push id in the default shared
 * preferences, and an incoming message is sorted by a bracketed tag inside its msg extra. For talk
 * and chat messages, the top running task is checked first. When the matching screen is showing
 * the same item, as given by the title extra, that screen's refreshComment runs instead of a
 * notification. Every other case posts a status-bar notification under NOTI_SEQ whose tap opens
 * PushNotifyEnd with msg_type and, for talk and chat, the item key. The foreground flags are
 * instance fields that checkForeGround sets and notifyMessage reads right after, so that call must
 * come before the branching.
 */
package com.evlaren.activity;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.util.List;

public class PushBCReceiver extends BroadcastReceiver {
	/**
	 * Assigned from the intent on every REGISTRATION broadcast before any check, so it holds null
	 * or whatever id came with an error or unregistered result too.
	 */
	public static String registration_id = null;
	public static String c2dm_msg = "";
	public static String c2dm_title = "";

	 /**
	  * Every notification posted here uses this one id, so a new message replaces the previous
	  * one. PushNotifyEnd and ProfileDetail cancel it by this id.
	  */
	 public static final int NOTI_SEQ = 999;
	 NotificationManager mNotiManager;
	 AudioManager aManager;
	 
	 /**
	  * Message type codes carried as msg_type; PushNotifyEnd's routing compares against 4 and 5
	  * for talk and chat and sends every other value to the message list.
	  */
	 final int REPLY = 0;
	 final int COMMENT = 1;
	 final int FOLLOWER = 2; //친구가 픽을 한 경우
	 final int MATCH_FRIEND = 3; //2명이 서로 친구가 된 경우
	 final int TALK = 4;
	 final int CHAT = 5;
	 
	 /**
	  * Tags are searched anywhere in msg in the order of notifyMessage's if-chain and the first
	  * hit wins, so a msg containing both "[REPLY]" and "[CHAT]" is treated as REPLY.
	  */
	 final String REPLY_STR = "[REPLY]";
	 final String COMMENT_STR = "[COMMENT]";
	 final String FOLLOWER_STR = "[FRIENDPICK]";
	 final String MATCH_FRIEND_STR = "[MATE]";
	 final String TALK_STR = "[TALK]";
	 final String CHAT_STR = "[CHAT]";
	 
	 /**
	  * notifyMessage reads only TALK_PKG_CLASS and CHAT_PKG_CLASS, comparing them with the class
	  * name of the top activity.
	  */
	 final String REPLY_PKG_CLASS = "com.evlaren.activity.Comment";
	 final String COMMENT_PKG_CLASS = "com.evlaren.activity.UserComment";
	 final String FOLLOWER_PKG_CLASS = "com.evlaren.activity.MyPick";
	 final String MATCH_FRIEND_PKG_CLASS = "com.evlaren.activity.MyPick";
	 final String TALK_PKG_CLASS = "com.evlaren.activity.TodayTalkComment";
	 final String CHAT_PKG_CLASS = "com.evlaren.activity.ChatOne";
	 
	 /**
	  * Set by checkForeGround: both false when another package is on top, activity true and class
	  * false when another screen of this package is on top, both true when the named class is on
	  * top.
	  */
	 boolean checkActivityForground = false;
	 boolean checkClassForground = false;
	 
	 SharedPreferences preference;
	 
	@Override
	public void onReceive(Context context, Intent intent) {
		// Any action other than these two is ignored.
		if(intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION"))
			handleRegistration(context, intent);
		else if(intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE"))
			notifyMessage(context, intent);
	}
	
	/**
	 * Checks error, then unregistered, then a present id; the numeric suffix on the failure toast
	 * tells the three failure cases apart.
	 */
	private void handleRegistration(Context context, Intent intent) {
		registration_id = intent.getStringExtra("registration_id");
		
		// An error extra takes precedence even when a registration_id came with it, so nothing is
		// stored in that case.
		if(intent.getStringExtra("error") != null){
			Toast.makeText(context, "메시지 서비스를 정상적으로 로딩하지 못하였습니다.-1", Toast.LENGTH_SHORT).show();
		}else if (intent.getStringExtra("unregistered") != null){
			Toast.makeText(context, "메시지 서비스를 정상적으로 로딩하지 못하였습니다.-2", Toast.LENGTH_SHORT).show();		
		}else if(registration_id != null){
			// The id is saved under "device_push_id"; commit writes it synchronously before the
			// success toast.
			preference = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = preference.edit();
			editor.putString("device_push_id", registration_id);
			editor.commit();
			Toast.makeText(context, "메시지 서비스 준비가 완료 되었습니다.", Toast.LENGTH_SHORT).show();		
		}else if(registration_id == null){
			Toast.makeText(context, "메시지 서비스를 정상적으로 로딩하지 못하였습니다.-3", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Holds a CPU wake lock and opens PushshowMsg with title and msg; PushshowMsg releases the
	 * lock from its buttons or its timer. FLAG_ACTIVITY_NEW_TASK is required because a receiver's
	 * context is not an activity.
	 */
	private void handleMessage(Context context, Intent intent){
		String title = intent.getStringExtra("title");
		String msg = intent.getStringExtra("msg");
		
		PushWakeLock.acquireCpuWakeLock(context);
		
		Intent msgIntent = new Intent(context, PushshowMsg.class);
		
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("msg", msg);
		
		msgIntent.putExtras(bundle);
		msgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		context.startActivity(msgIntent);
		
	}
	
	/**
	 * The notification title is always the push_msg_title1 resource; the "title" extra is used
	 * only as the key identifying the talk or chat item.
	 */
	private void notifyMessage(Context context, Intent intent) {
		PushWakeLock.acquireCpuWakeLock(context);
		String title = context.getString(R.string.push_msg_title1);
		String key = intent.getStringExtra("title");
		String msg = intent.getStringExtra("msg");
		// Defaults apply when no tag matches: a msg such as "hello" becomes REPLY with an empty
		// pkg_class and goes to pushNotiProc.
		int msg_type = REPLY;
		String pkg_class = "";
		if(msg.indexOf(REPLY_STR) > -1){
			msg_type = REPLY;
		}else if(msg.indexOf(COMMENT_STR) > -1){
			msg_type = COMMENT;
		}else if(msg.indexOf(FOLLOWER_STR) > -1){
			msg_type = FOLLOWER;
		}else if(msg.indexOf(MATCH_FRIEND_STR) > -1){
			msg_type = MATCH_FRIEND;
		}else if(msg.indexOf(TALK_STR) > -1){
			msg_type = TALK;
			pkg_class = TALK_PKG_CLASS;
		}else if(msg.indexOf(CHAT_STR) > -1){
			msg_type = CHAT;
			pkg_class = CHAT_PKG_CLASS;
		}
		
		// With pkg_class empty, as for types 0 to 3, the class flag cannot become true, but only
		// TALK and CHAT read the flags.
		checkForeGround(context, pkg_class);
		
		if(msg_type == TALK){
			if(checkActivityForground){
				if(checkClassForground){
					//push를 받아서 최신글을 refersh해준다.
					if(TodayTalkComment.talk_idx.equals(key)){
						TodayTalkComment.mine.refreshComment();
					}else{
						Bundle bundle = new Bundle();
						bundle.putInt("msg_type", msg_type);
						bundle.putString("talk_idx", key);
						pushNotiProcForCommon(context, title, msg, bundle);
					}
				}else{
					//현재 같은 app중에서 톡톡 화면이 아닐경우 noti를 띄워준다.
					Bundle bundle = new Bundle();
					bundle.putInt("msg_type", msg_type);
					bundle.putString("talk_idx", key);
					pushNotiProcForCommon(context, title, msg, bundle);
				}
			}else{
				//app이 화면이 구성되지 않았음으로 noti를 뛰워준다.
				Bundle bundle = new Bundle();
				bundle.putInt("msg_type", msg_type);
				bundle.putString("talk_idx", key);
				pushNotiProcForCommon(context, title, msg, bundle);
			}
		}else if(msg_type == CHAT){
			if(checkActivityForground){
				if(checkClassForground){
					// The key is trimmed here, so a key " 12" matches mate_idx "12"; the talk
					// branch compares the key untrimmed.
					if(ChatOne.mate_idx.equals(key.trim())){
						ChatOne.mine.refreshComment();
					}else{
						Bundle bundle = new Bundle();
						bundle.putInt("msg_type", msg_type);
						bundle.putString("mate_idx", key);
						pushNotiProcForCommon(context, title, msg, bundle);
					}
				}else{
					Bundle bundle = new Bundle();
					bundle.putInt("msg_type", msg_type);
					bundle.putString("mate_idx", key);
					pushNotiProcForCommon(context, title, msg, bundle);
				}
			}else{
				Bundle bundle = new Bundle();
				bundle.putInt("msg_type", msg_type);
				bundle.putString("mate_idx", key);
				pushNotiProcForCommon(context, title, msg, bundle);
			}
		}else{
			// Types 0 to 3 carry only msg_type, so PushNotifyEnd cannot target a specific item for
			// them.
			pushNotiProc(context, intent, title, msg, msg_type);	
		}
		
	}
	
	/**
	 * Toasts the message, then posts a notification whose alert follows the ringer mode, replacing
	 * any earlier one because the id is always NOTI_SEQ.
	 */
	private void pushNotiProc(Context context, Intent intent, String title, String msg, int msg_type){
		Toast.makeText(context, title + "\n" + msg, Toast.LENGTH_LONG).show();

		mNotiManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		aManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		
		Notification noti = new Notification(R.drawable.app_icon, msg, System.currentTimeMillis());
		
		// Normal mode plays sound, silent uses only lights, vibrate vibrates; a mode outside these
		// three leaves defaults at 0.
		switch(aManager.getRingerMode()){
		case AudioManager.RINGER_MODE_NORMAL :
			noti.defaults = Notification.DEFAULT_SOUND;
			break;
		case AudioManager.RINGER_MODE_SILENT :
			noti.defaults = Notification.DEFAULT_LIGHTS;
			break;
		case AudioManager.RINGER_MODE_VIBRATE :
			noti.defaults = Notification.DEFAULT_VIBRATE;
		}
		
		Intent intent2 = new Intent(context, PushNotifyEnd.class);
		intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	
		Bundle bundle = new Bundle();
		bundle.putInt("msg_type", msg_type); 
		intent2.putExtras(bundle);		
		
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so its extras are
		// replaced by the newest message, which matches the single notification id.
		PendingIntent pendingint = PendingIntent.getActivity(context, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
		
		noti.setLatestEventInfo(context, title, msg, pendingint);
		mNotiManager.notify(NOTI_SEQ, noti);
	}
	
	/**
	 * Same as pushNotiProc except the caller supplies the extras, msg_type plus talk_idx or
	 * mate_idx.
	 */
	private void pushNotiProcForCommon(Context context, String title, String msg, Bundle bundle){
		Toast.makeText(context, title + "\n" + msg, Toast.LENGTH_LONG).show();

		mNotiManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		aManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		
		Notification noti = new Notification(R.drawable.app_icon, msg, System.currentTimeMillis());
		
		switch(aManager.getRingerMode()){
		case AudioManager.RINGER_MODE_NORMAL :
			noti.defaults = Notification.DEFAULT_SOUND;
			break;
		case AudioManager.RINGER_MODE_SILENT :
			noti.defaults = Notification.DEFAULT_LIGHTS;
			break;
		case AudioManager.RINGER_MODE_VIBRATE :
			noti.defaults = Notification.DEFAULT_VIBRATE;
		}
		
		Intent intent2 = new Intent(context, PushNotifyEnd.class);
		intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent2.putExtras(bundle);		
		
		PendingIntent pendingint = PendingIntent.getActivity(context, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
		
		
		noti.setLatestEventInfo(context, title, msg, pendingint);
		mNotiManager.notify(NOTI_SEQ, noti);
	}
	
	/**
	 * Looks only at the single top task; both flags are reset first so a result from an earlier
	 * call cannot carry over.
	 */
	private void checkForeGround(Context context, String pkg_class) {
		
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> task = am.getRunningTasks(1);
		
		checkActivityForground = false;
		checkClassForground = false;
		
		ComponentName topActivity = task.get(0).topActivity;

		// The package check uses a fixed literal rather than the context's package name.
		if (topActivity.getPackageName().equals("com.evlaren.activity")) {
			
			if(topActivity.getClassName().equals(pkg_class)){
				checkActivityForground = true;
				checkClassForground = true;
			}else{
				checkActivityForground = true;
				checkClassForground = false;
			}
		}
		
	}
	

}
