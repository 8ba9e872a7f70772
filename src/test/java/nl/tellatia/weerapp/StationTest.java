package nl.tellatia.weerapp;

import static nl.tellatia.weerapp.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Reciever and startingPoint's handler against a station socket on 127.0.0.1:10102. */
@RunWith(RobolectricTestRunner.class)
public class StationTest {
	/**
	 * The nanoTime suffix gives each test its own deviceID, which lets connect() tell this test's
	 * app apart from apps left by earlier tests.
	 */
	final String device = "dev" + System.nanoTime();
	ServerSocket server;
	Socket link;
	PrintWriter out;
	BufferedReader in;
	startingPoint sp;

	@Before
	public void start() throws Exception {
		server = new ServerSocket();
		// Reuse lets the next test bind port 10102 again right after close(), even while the old
		// connections are still shutting down.
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress("127.0.0.1", 10102));
		// accept() gives up after 20 s with a SocketTimeoutException, so a test whose app never
		// connects fails instead of hanging.
		server.setSoTimeout(20000);
		prefs().edit().putString("deviceID", device).putString("push", "reg-1")
				.putString("alerts", "Fog%null%false%#").commit();
		sp = main();
	}

	@After
	public void stop() throws Exception {
		server.close();
		if (link != null) {
			link.close();
		}
	}

	/** Accepts this test's app, known by its deviceID; earlier tests' apps keep retrying. */
	String connect() throws Exception {
		while (true) {
			link = server.accept();
			// A 3 s read limit makes a stale app that never answers REGID throw the
			// SocketTimeoutException caught below.
			link.setSoTimeout(3000);
			// Cp1252 matches StationServer and carries the "°" in DATA; autoflush sends each
			// println at once.
			out = new PrintWriter(new OutputStreamWriter(link.getOutputStream(), "Cp1252"), true);
			in = new BufferedReader(new InputStreamReader(link.getInputStream(), "Cp1252"));
			try {
				String profile = ask("REGID");
				if (profile != null && profile.startsWith(device)) {
					return profile;
				}
			} catch (SocketTimeoutException e) {
				// an earlier test's app that no longer answers
			}
			link.close();
		}
	}

	String ask(String line) throws Exception {
		out.println(line);
		return in.readLine();
	}

	/** Sends a line that has no answer, and waits until the log shows entry for the given time. */
	void tell(String line, String entry, int times) throws Exception {
		out.println(line);
		waitForLog(entry, times);
	}

	void waitForLog(String entry, int times) throws Exception {
		// split with -1 keeps trailing empty parts, so the part count minus one is the number of
		// entries: "A..A" split on "A" gives 3 parts, which is 2 entries. The loop tries at most
		// 100 times, 100 ms apart.
		for (int i = 0; i < 100 && text(sp, R.id.tvLogger).split(entry, -1).length <= times; i++) {
			Thread.sleep(100);
			idle();
		}
		assertTrue(entry, text(sp, R.id.tvLogger).split(entry, -1).length > times);
	}

	@Test
	public void linkAnswersStationAndRetries() throws Exception {
		assertEquals(device + "#Anna#reg-1", connect());
		// Both lines go out in a single write, and the answers are read back in the same order.
		out.println("ALERT\nPING");
		assertEquals(device + "#Fog%null%false%#", in.readLine());
		assertEquals("PONG", in.readLine());
		// With "update" set, the app answers PING with "alert" instead of "PONG".
		prefs().edit().putString("update", "true").commit();
		assertEquals("alert", ask("PING"));
		tell("buzz", "Buzz recieved!", 1);
		Vibrator vibrator = (Vibrator) sp.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(1000, shadowOf(vibrator).getMilliseconds());
		for (String entry : new String[] { "Connection Established!", "Profile sent", "Initial alertdata sent" }) {
			waitForLog(entry, 1);
		}
		assertEquals("Weer Alarm - Live", sp.getTitle().toString());
		// The first socket is kept so the test can check that reconnecting closed it.
		Socket first = sp.reciever.s;
		link.close();
		waitForLog("Reconnecting to 127.0.0.1", 1);
		assertEquals("---", text(sp, R.id.dtemp));
		assertEquals(device + "#Anna#reg-1", connect());
		assertTrue(first.isClosed());
	}

	@Test
	public void dataFillsTab1AndEveryThirdReloadsPages() throws Exception {
		connect();
		sp.browser1.loadUrl("about:blank");
		tell(DATA, "Weatherdata recieved", 1);
		assertEquals("12,3", text(sp, R.id.dtemp));
		assertEquals("12,3 km/H", text(sp, R.id.dwindspeed));
		assertEquals("3 Bft", text(sp, R.id.dbft));
		assertEquals("225° (ZW)", text(sp, R.id.ddir));
		assertEquals(sp.getString(R.string.semicloud), text(sp, R.id.dcondition));
		assertEquals(sp.getString(R.string.maxtemp2) + " [13:10]:", text(sp, R.id.dmaxtemptime));
		assertEquals("1013.2 hPa", text(sp, R.id.dbaro));
		assertTrue(text(sp, R.id.dsec).matches("5\\d"));
		tell(DATA, "Weatherdata recieved", 2);
		// The third DATA in this test is the one that logs "Graphs updated".
		tell(DATA, "Graphs updated", 1);
		assertEquals("http://www.weatherstation.example/mobilegraphs.php",
				shadowOf((WebView) sp.findViewById(R.id.webview1)).getLastLoadedUrl());
	}
}
