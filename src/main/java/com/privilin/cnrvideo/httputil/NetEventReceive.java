/*
 * Records whether the device has an active network on each connectivity broadcast, keeping the
 * answer in the static connectInfo flag that ServerUtil.XMLParse checks before any request. When a
 * network is present again, dialog is dismissed if it is set and showing.
 */
package com.privilin.cnrvideo.httputil;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.privilin.cnrvideo.util.LogUtil;

public class NetEventReceive extends BroadcastReceiver {
	public static ConnectivityManager connectivtiyManager = null;
	/**
	 * Starts true, so requests go ahead until a broadcast reports no active network.
	 */
	public static boolean connectInfo = true;
	private Dialog dialog;
	public NetworkInfo networkInfo = null;

	@Override
	public void onReceive(Context context, Intent intent) {

		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		if (info != null) {
			connectInfo = true;
			if (dialog != null && dialog.isShowing()) {
				try {
					dialog.dismiss();
				} catch (Exception e) {
					LogUtil.printStackTrace(e);
				}
			}
			
		} 
		else {
			connectInfo = false;
		}
	}
}
