/*
 * Owns one external Python stub process per JVM and routes the app's plain HTTP through it by the
 * system proxy properties. start() launches the process on its first call, and control and reset
 * go through start(), so neither needs an earlier call.
 */
package com.privilin.cnrvideo.testutil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Runs stubs/server.py, the stand-in for the app's backend, and points the JVM's HTTP proxy at it,
 * so the app's own URLs (http://203.0.113.10/..., its :8080 and the second host in Mconst) reach
 * the stub unchanged.
 *
 * <p>Usage, in any test class (Robolectric or plain JUnit):
 *
 * <pre>
 * &#64;Before
 * public void setUp() {
 * 	StubServer.start();
 * }
 * </pre>
 *
 * start() launches {@code python3 stubs/server.py --port 0} once per JVM (the port is kept in the
 * system property {@value #PORT_PROPERTY}, so Robolectric's sandbox class loaders share it), waits
 * until it answers, and on every call sets http.proxyHost=127.0.0.1 and http.proxyPort. The
 * server stops when the JVM exits. The stub keeps what clients sent (issued uids, cloud-play
 * records, play counts, feedback, logs) in memory: {@code control("reset")} drops it,
 * {@code control("state")} returns it as JSON, {@code control("version?sv=1.50&um=force")}
 * publishes another version to the update check and {@code control("hot?words=a,b")} another
 * hot-word list, until the next reset.
 */
public final class StubServer {
	public static final String PORT_PROPERTY = "cnrvideo.stub.port";

	private StubServer() {
	}

	/** Starts the stub if this JVM has none yet, sets the proxy properties and returns its port. */
	public static synchronized int start() {
		String port = System.getProperty(PORT_PROPERTY);
		// A missing property is the only thing that triggers a launch; once set, it stays for the
		// life of the JVM, since nothing here clears it.
		if (port == null) {
			port = String.valueOf(launch());
			System.setProperty(PORT_PROPERTY, port);
		}
		// These are set on every call, even when the server is already running, so a test that
		// changed them can get the stub route back by calling start() again.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
		return Integer.parseInt(port);
	}

	/** Forgets everything clients sent before. */
	public static void reset() {
		control("reset");
	}

	/** Sends a control command (reset, state, version?sv=..&amp;um=..) straight to the stub. */
	public static String control(String command) {
		try {
			return get(start(), "/_stub/" + command);
		} catch (IOException e) {
			throw new IllegalStateException("stub server does not answer", e);
		}
	}

	private static int launch() {
		// The script is looked up under basedir when that property is set; otherwise the path
		// resolves against the working directory.
		File dir = new File(System.getProperty("basedir", System.getProperty("user.dir")));
		ProcessBuilder pb = new ProcessBuilder("python3", new File(dir, "stubs/server.py").getPath(),
				"--port", "0", "-q");
		pb.redirectError(ProcessBuilder.Redirect.INHERIT);
		try {
			final Process process = pb.start();
			// The hook kills the process when the JVM exits, so no stub outlives the run.
			Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
			// The first line names the port once the socket listens: "... listening on 127.0.0.1:PORT".
			String line = new BufferedReader(new InputStreamReader(process.getInputStream(),
					StandardCharsets.UTF_8)).readLine();
			if (line == null) {
				throw new IllegalStateException("stub server did not start");
			}
			int port = Integer.parseInt(line.substring(line.lastIndexOf(':') + 1).trim());
			// A failed ping is retried every 100 ms; the failure at i == 50, the 51st, is
			// rethrown, after about five seconds in all.
			for (int i = 0; ; i++) {
				try {
					if ("ok".equals(get(port, "/_stub/ping"))) {
						return port;
					}
				} catch (IOException e) {
					if (i == 50) {
						throw e;
					}
				}
				Thread.sleep(100);
			}
		} catch (IOException | InterruptedException e) {
			throw new IllegalStateException("cannot start stubs/server.py", e);
		}
	}

	private static String get(int port, String path) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path)
				.openConnection(Proxy.NO_PROXY);
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toString(StandardCharsets.UTF_8);
		} finally {
			c.disconnect();
		}
	}
}
