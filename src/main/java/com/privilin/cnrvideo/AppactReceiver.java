/*
 * Stores the playback error code from each broadcast it receives in a static field, so the value
 * stays readable after onReceive returns.
 */
package com.privilin.cnrvideo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * CMV错误信息
 * 
 */
public class AppactReceiver  extends BroadcastReceiver{

	/**
	 * CMV播放错误码
	 * */
	public static int ErrorCode = -1;
	public static Context context;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Falls back to -1 when the intent has no "Cmv_ErrorCode" extra, the same as the field's
		// starting value.
		ErrorCode = intent.getIntExtra("Cmv_ErrorCode", -1);
		Log.d("System.out", "错误代码" + ErrorCode);
	}

}
