package com.evlaren.dto;

/**
 * Keeps the signed-in user's session in process-wide static fields. logout resets every field to
 * its starting value, and logLogin formats all of them into one line for logging, printing null
 * fields as "null".
 */
public class LoginInfo {
	public static boolean isLogin = false;
	public static String id = null;
	public static String seq = null;
	public static String nick = null;
	public static boolean isCompany = false;
	public static String age = null;
	public static String area = null;
	public static String device_push_id = null;

	public static void logout() {
			isLogin = false;
			id = null;
			seq = null;
			nick = null;
			isCompany = false;
			age = null;
			area = null;
			device_push_id = null;
	}

	public static String logLogin() {
		return String.format("isLogin:%s, id:%s, seq:%s, nick:%s, isCompany:%s, age:%s, area:%s, device_push_id:%s",
				String.valueOf(isLogin),  id, seq, nick,String.valueOf(isCompany), age, area, device_push_id);
	}
}
