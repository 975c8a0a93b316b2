/*
 * Test helpers that change Android connectivity state and the JVM-wide default ProxySelector; both
 * are global, so a change lasts beyond the call that made it.
 */
package com.privilin.cnrvideo.testutil;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.function.Consumer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * Makes Wi-Fi or the mobile network the active, connected network, with the type name a device
 * reports (Robolectric's default active network has none); watches the app's HTTP requests.
 */
public class Network {
	/**
	 * Hands each HTTP request's URI to watcher, on the thread that makes the request and before
	 * it connects, until the returned handle is closed.
	 */
	public static AutoCloseable watch(Consumer<URI> watcher) {
		// The previous selector is kept and asked each time, so requests still take the proxy they
		// would have used, such as the one StubServer sets.
		ProxySelector proxies = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				watcher.accept(uri);
				return proxies.select(uri);
			}

			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
				proxies.connectFailed(uri, sa, e);
			}
		});
		// Closing puts the saved selector back, so nested watches must be closed in reverse order,
		// or a watcher that was already closed comes back.
		return () -> ProxySelector.setDefault(proxies);
	}

	public static void wifi() {
		activate(ConnectivityManager.TYPE_WIFI, "WIFI");
	}

	public static void mobile() {
		activate(ConnectivityManager.TYPE_MOBILE, "MOBILE");
	}

	private static void activate(int type, String name) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
				true, NetworkInfo.State.CONNECTED);
		// newInstance takes no name argument, so the private mTypeName field is written by
		// reflection and getTypeName returns WIFI or MOBILE.
		ReflectionHelpers.setField(info, "mTypeName", name);
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
	}
}
