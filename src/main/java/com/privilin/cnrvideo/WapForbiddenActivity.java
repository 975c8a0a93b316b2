/*
 * Abstract base for activities that must not run over a WAP connection. Between onResume and
 * onStop it registers the shared NetworkInfoObservable's broadcast receiver and observes it. It
 * shows a warning dialog whenever the active network's extra info contains "wap" and dismisses it
 * otherwise. Either dialog button sets a static flag and finishes. Each subclass instance checks
 * that flag in onResume, so other screens close as they come back to the front.
 */
package com.privilin.cnrvideo;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.privilin.cnrvideo.util.DialogTools;
import com.privilin.cnrvideo.util.NetworkInfoObservable;

import java.util.Observable;
import java.util.Observer;

public abstract class WapForbiddenActivity extends Activity implements Observer{

	private static final int WAP_TIP_DIALOG = 10000;
	/**
	 * Static, so every subclass sees it; this class only ever sets it to true.
	 */
	public static boolean mIsCloseWapForbiddenActivits = false;
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (mIsCloseWapForbiddenActivits) {
            // finish does not end this method, so the receiver and observer are still registered
            // here and later removed in onStop.
            finish();
		}
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		
		// Any exception from registering the receiver is swallowed, so registration trouble never
		// stops the activity from resuming.
		try {
			registerReceiver(NetworkInfoObservable.getInstance().getNetEventReceiver(), filter);
		} catch (Exception e) {
						
		}
		NetworkInfoObservable.getInstance().addObserver(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The dialog, observer and receiver set up in onResume are all released here.
		safeDismissDialog(WAP_TIP_DIALOG);
		
		NetworkInfoObservable.getInstance().deleteObserver(this);
		
		try {
            unregisterReceiver(NetworkInfoObservable.getInstance().getNetEventReceiver());
		} 
        catch (Exception e) {
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		// Expects the observable to pass itself as the data argument; the network type is read
		// from it.
		NetworkInfoObservable mData = (NetworkInfoObservable)data;
		String netType = mData.getNetType();
		
		if(netType == null)
			return;
		// The net types "-1" and "1" both dismiss the dialog; only other types go on to the WAP
		// check.
		if(netType.equals("-1")){
			safeDismissDialog(WAP_TIP_DIALOG);
		}
		else if(netType.equals("1")){
			safeDismissDialog(WAP_TIP_DIALOG);
		}
		else {
			// Matches regardless of case: an extra info of "CMWAP" lowers to "cmwap" and shows the
			// dialog.
			if((mData.getNetworkInfo().getExtraInfo()!=null) 
					&& (mData.getNetworkInfo().getExtraInfo().toLowerCase().contains("wap"))){
				showDialog(WAP_TIP_DIALOG);
			}else{
				safeDismissDialog(WAP_TIP_DIALOG);
			}
		}
	}
	
	/**
	 * dismissDialog throws for a dialog never shown, so callers can dismiss unconditionally.
	 */
	public void safeDismissDialog(int id) {
		try {
			dismissDialog(id);
		} catch (Exception e) {
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
         case WAP_TIP_DIALOG:
              // The dialog has a "设置" (settings) button and a "退出" (exit) button, both wired to
              // the listener below.
              Dialog alertDialog = DialogTools.getMessageDialog(this, "友好提示",
                          "本程序不支持WAP模式，您可以切换到其他联网方式来使用",
                          "设置", null, "退出", mCMWAPOnClickListerner);
              return alertDialog;
		}
		return super.onCreateDialog(id);
	}
	private DialogTools.DialogOnClickListener mCMWAPOnClickListerner = new DialogTools.DialogOnClickListener() {
        @Override
        public void onDialogClick(DialogInterface dialog, int whichButton, int source) {
                // Both sources set the close flag and finish; the positive one also opens the system
                // settings screen first.
                switch (source) {
                case DialogTools.SOURCE_POSITIVE:
                      Intent mIntent = new Intent(Settings.ACTION_SETTINGS);
                      startActivityForResult(mIntent, 0);
                      mIsCloseWapForbiddenActivits = true;
                      finish();
                      break;
                case DialogTools.SOURCE_NEGATIVE:
                    mIsCloseWapForbiddenActivits = true;
                    finish();
                    break;
                }
        }
	};
}
