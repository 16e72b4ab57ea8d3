package com.evlaren.activity;

import android.content.Context;
import android.os.PowerManager;

/** Keeps the CPU awake from a push message's arrival until its dialog is answered. */
public class PushWakeLock {
	private static PowerManager.WakeLock cpuWakeLock;

	public static void acquireCpuWakeLock(Context context) {
		if (cpuWakeLock != null) {
			return;
		}
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		cpuWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.ON_AFTER_RELEASE, "evlaren:push");
		cpuWakeLock.acquire();
	}

	public static void releaseCpuLock() {
		if (cpuWakeLock != null) {
			cpuWakeLock.release();
			cpuWakeLock = null;
		}
	}
}
