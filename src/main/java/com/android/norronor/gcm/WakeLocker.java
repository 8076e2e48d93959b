/*
 * Keeps at most one static wake lock that turns the screen on and holds it on. acquire first drops
 * any earlier lock, and the device can only sleep again after release is called.
 */
package com.android.norronor.gcm;

import android.content.Context;
import android.os.PowerManager;

/**
 * Wakes the device while a push message is handled.
 */
public abstract class WakeLocker {
	private static PowerManager.WakeLock wakeLock;

	public static void acquire(Context context) {
		release();
		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP, "WakeLocker");
		wakeLock.acquire();
	}

	public static void release() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
		wakeLock = null;
	}
}
