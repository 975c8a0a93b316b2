package com.privilin.cnrvideo.testutil;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * Makes Wi-Fi or the mobile network the active, connected network, with the type name a device
 * reports (Robolectric's default active network has none).
 */
public class Network {
	public static void wifi() {
		activate(ConnectivityManager.TYPE_WIFI, "WIFI");
	}

	public static void mobile() {
		activate(ConnectivityManager.TYPE_MOBILE, "MOBILE");
	}

	private static void activate(int type, String name) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
				true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(info, "mTypeName", name);
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
	}
}
