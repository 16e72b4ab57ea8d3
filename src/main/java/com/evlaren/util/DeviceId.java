package com.evlaren.util;

import android.content.Context;
import android.provider.Settings;

public class DeviceId {

	/** The device's ANDROID_ID, or "unknown" where the device gives none. */
	public static String getAndroidIdOrDeviceId(Context ctx) {
		String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "unknown" : id;
	}
}
