/*
 * Tests the handling of C2DM broadcasts: registration results, and payloads that raise weather
 * alert notifications, answer a check over UDP, or start and cancel proximity alerts. Each push is
 * sent as a broadcast carrying one extra, and idle() is called before any check.
 */
package nl.tellatia.weerapp;

import static nl.tellatia.weerapp.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
	AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);

	static void c2dm(String action, String extra, String value) {
		app().sendBroadcast(new Intent("com.google.android.c2dm.intent." + action).putExtra(extra, value));
		idle();
	}

	static void push(String payload) {
		c2dm("RECEIVE", "payload", payload);
	}

	/** Receives one UDP datagram on 127.0.0.1 at the given port while the push is handled. */
	static String udp(int port, String action, String extra, String value) throws Exception {
		// The socket is bound before the push is sent, so the reply cannot arrive early. The 5
		// second timeout makes a missing reply fail the test instead of blocking.
		try (DatagramSocket socket = new DatagramSocket(port, InetAddress.getByName("127.0.0.1"))) {
			socket.setSoTimeout(5000);
			c2dm(action, extra, value);
			// A reply longer than 512 bytes would be cut to the buffer.
			DatagramPacket packet = new DatagramPacket(new byte[512], 512);
			socket.receive(packet);
			return new String(packet.getData(), 0, packet.getLength());
		}
	}

	@Test
	public void registrationStoresAndSendsId() throws Exception {
		prefs().edit().putString("ip", "127.0.0.1").putString("deviceID", "42").putString("name", "Anna").commit();
		// The reply sent to port 10250 at the stored IP is device id, name and registration id
		// joined by "#".
		assertEquals("42#Anna#reg-7", udp(10250, "REGISTRATION", "registration_id", "reg-7"));
		assertEquals("reg-7", prefs().getString("push", null));
	}

	@Test
	public void registrationErrorsAndUnregisteringAreToasted() {
		c2dm("REGISTRATION", "error", "SERVICE_NOT_AVAILABLE");
		// The error gives two toasts: a general one, then its readable reason.
		assertTrue(ShadowToast.showedToast("Registration failed"));
		assertEquals("Service not available", toast());
		c2dm("REGISTRATION", "unregistered", "nl.tellatia.weerapp");
		assertEquals("Unregistration complete", toast());
		// Unregistering removes the stored push id.
		assertNull(prefs().getString("push", null));
	}

	@Test
	public void persistentAlertIsNotifiedAndClearedByItsAlarm() throws Exception {
		prefs().edit().putString("alerts", "High Temperature%25.0%true%#").commit();
		push("Alarm: Hoge temperatuur 26 C");
		Notification n = shadowOf(notifications).getNotification(11);
		// A persistent alert can't be swiped away and vibrates; High Temperature uses id 11.
		assertEquals(Notification.FLAG_NO_CLEAR, n.flags & Notification.FLAG_NO_CLEAR);
		assertEquals(Notification.DEFAULT_VIBRATE, n.defaults & Notification.DEFAULT_VIBRATE);
		ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		// Its clearing alarm is set at least 59 minutes ahead, and firing that alarm cancels the
		// notification.
		assertTrue(alarm.triggerAtTime > System.currentTimeMillis() + 59 * 60000);
		alarm.operation.send();
		idle();
		assertNull(shadowOf(notifications).getNotification(11));
	}

	@Test
	public void dismissableAlertsAllClearAndVibrateSetting() {
		prefs().edit().putString("alerts", "High UV%6%false%#Fog%null%false%#Raining%x%false%#").commit();
		push("Alarm: UV straling hoog");
		Notification n = shadowOf(notifications).getNotification(16);
		assertEquals(Notification.FLAG_AUTO_CANCEL, n.flags & Notification.FLAG_AUTO_CANCEL);
		assertEquals(Notification.DEFAULT_VIBRATE, n.defaults & Notification.DEFAULT_VIBRATE);
		// The all-clear replaces notification 16 with a clearable one and schedules an alarm.
		push("UV straling weer normaal");
		n = shadowOf(notifications).getNotification(16);
		assertEquals(0, n.flags & Notification.FLAG_NO_CLEAR);
		assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
		push("UPDATEAlarm: Het is mistig");
		// A payload starting with UPDATE shows its alert without vibration, and so does any alert
		// once checkVibrate is false.
		assertEquals(0, shadowOf(notifications).getNotification(21).defaults & Notification.DEFAULT_VIBRATE);
		prefs().edit().putBoolean("checkVibrate", false).commit();
		push("Alarm: Het regent");
		assertEquals(0, shadowOf(notifications).getNotification(18).defaults & Notification.DEFAULT_VIBRATE);
	}

	@Test
	public void checkAnswersByUdpAndRegistersAgain() throws Exception {
		prefs().edit().putString("ip", "127.0.0.1").commit();
		// CHECK followed by a port makes the app send that port number back over UDP to the stored
		// IP, then register again.
		assertEquals("10260", udp(10260, "RECEIVE", "payload", "CHECK10260"));
		assertEquals("com.google.android.c2dm.intent.REGISTER",
				shadowOf(app()).getNextStartedService().getAction());
	}

	@Test
	public void proximityStartsProximityAndProxcancelCancels() {
		push("PROXIMITY#53.10%6.90");
		Intent started = shadowOf(app()).getNextStartedActivity();
		assertEquals("nl.tellatia.weerapp.PROXIMITY", started.getAction());
		assertEquals("PROXIMITY#53.10%6.90", started.getStringExtra("prox"));
		// A PROXIMITY push passes the whole payload on and sets closer to false.
		assertEquals(false, prefs().getBoolean("closer", true));
		prefs().edit().putInt("mapstormcount", 2).putBoolean("proxvib", false).commit();
		push("PROXCANCEL");
		// PROXCANCEL posts a cancel text under id 19, zeroes the storm count and sets proxvib to
		// true.
		assertEquals("Geannulleerd: Geen onweerscellen dichtbij",
				shadowOf(shadowOf(notifications).getNotification(19)).getContentText());
		assertEquals(0, prefs().getInt("mapstormcount", 2));
		assertTrue(prefs().getBoolean("proxvib", false));
	}
}
