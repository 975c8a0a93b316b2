/*
 * Static readers of device facts. Each one turns a null or failing lookup into an empty string.
 */
package com.privilin.cnrvideo.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Device facts sent with the statistics. Never null, since the callers URL-encode them.
 */
public class PhoneState {
	/** 设备号 (IMEI); "" when it can't be read */
	public static String getDeviceId(Context context) {
		// The catch covers any exception from the lookup, for example a missing telephony service
		// or a SecurityException when the phone-state permission is absent. Both fall back to "".
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String id = tm.getDeviceId();
			return id == null ? "" : id;
		} catch (Exception e) {
			LogUtil.printStackTrace(e);
			return "";
		}
	}

	/** 系统版本 */
	public static String getSystemVersion() {
		return Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;
	}

	/** 机型 */
	public static String getProjectModel() {
		// Build.MODEL is read once per call with no caching, so the value always reflects the
		// current build fields.
		return Build.MODEL == null ? "" : Build.MODEL;
	}
}
