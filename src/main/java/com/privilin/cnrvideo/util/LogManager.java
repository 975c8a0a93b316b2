/*
 * Android debug and error logging under one fixed tag, gated by the private mIsCanLog flag.
 */
package com.privilin.cnrvideo.util;

import android.util.Log;

public class LogManager {
	private static final String TAG = "SohuTV";

	private static boolean mIsCanLog = false;
	
	public static void  e(String msg){
		if(mIsCanLog)Log.e(TAG, msg);
	}
	public static  void d(String msg){
		if(mIsCanLog)Log.d(TAG, msg);
	}
}
