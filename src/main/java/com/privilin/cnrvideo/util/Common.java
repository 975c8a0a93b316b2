/*
 * Static helper that looks up the installed package's version name through the PackageManager.
 */
package com.privilin.cnrvideo.util;

import android.content.Context;

public class Common {
	/** 本应用的版本名; 取不到时为"" */
	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			LogUtil.printStackTrace(e);
			return "";
		}
	}
}
