/*
 * Keeps the last classified network in one shared object. The state changes only inside the
 * receiver's onReceive, so netType stays "-1" and networkInfo stays null until the first broadcast
 * arrives. Every broadcast reclassifies the network and pushes this object to all observers.
 */
package com.privilin.cnrvideo.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Observable;

/**
 * Process-wide connectivity state. Its receiver, registered by each screen for
 * CONNECTIVITY_ACTION, reads the active network and notifies the observers with this object.
 * Net types: "-1" no network, "1" wifi, "2" mobile data.
 */
public class NetworkInfoObservable extends Observable {
	private static NetworkInfoObservable instance;

	private String netType = "-1";
	private NetworkInfo networkInfo = null;

	/**
	 * One receiver object is shared by every registration, so each screen that registers it
	 * updates the same netType and networkInfo.
	 */
	private BroadcastReceiver netEventReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			networkInfo = manager.getActiveNetworkInfo();
			if (networkInfo == null || !networkInfo.isConnected()) {
				netType = "-1";
			} else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				netType = "1";
			} else {
				netType = "2";
			}
			// Observable skips notifyObservers unless setChanged was called first. Observers
			// receive this object as the argument and can read getNetType from it.
			setChanged();
			notifyObservers(NetworkInfoObservable.this);
		}
	};

	/**
	 * Synchronized so that two first calls at once can't each create an instance.
	 */
	public static synchronized NetworkInfoObservable getInstance() {
		if (instance == null) {
			instance = new NetworkInfoObservable();
		}
		return instance;
	}

	public BroadcastReceiver getNetEventReceiver() {
		return netEventReceiver;
	}

	public String getNetType() {
		return netType;
	}

	public NetworkInfo getNetworkInfo() {
		return networkInfo;
	}
}
