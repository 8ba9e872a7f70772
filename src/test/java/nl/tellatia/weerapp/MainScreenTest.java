/*
 * Tests the main screen: its launch, the five tabs changed by horizontal swipes, the log opened by
 * a long press, the options menu, and when pausing ends the app's process. Each test builds a
 * fresh screen and reads the result from views, preferences or Robolectric shadows.
 */
package nl.tellatia.weerapp;

import static nl.tellatia.weerapp.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Test
	public void launcherOpensMainScreen() {
		Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		assertEquals(startingPoint.class.getName(), launcher.getComponent().getClassName());
		startingPoint sp = launch();
		assertNotNull(sp.getWindow().getDecorView().findViewById(R.id.themainxml));
		assertEquals(5, sp.tabHost.getTabWidget().getTabCount());
		assertEquals("Weer Alarm", sp.getTitle().toString());
		assertTrue(text(sp, R.id.tvLogger).contains("Ready!"));
		// A first launch starts C2DM registration and then the name screen.
		assertEquals("com.google.android.c2dm.intent.REGISTER",
				shadowOf(app()).getNextStartedService().getAction());
		assertEquals("nl.tellatia.weerapp.SETNAME", shadowOf(app()).getNextStartedActivity().getAction());
		// Pausing for that screen leaves the process alive.
		sp.onPause();
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		sp.onResume();
		ShadowWebView situation = shadowOf((WebView) sp.findViewById(R.id.webview));
		// On resume the three web views load their pages; the two local pages use the station IP
		// that the receiver also holds as hetip.
		assertEquals("http://127.0.0.1:10101/situatie.php", situation.getLastLoadedUrl());
		assertEquals("http://127.0.0.1:10101/appdata.php",
				shadowOf((WebView) sp.findViewById(R.id.webview2)).getLastLoadedUrl());
		assertEquals("http://www.weatherstation.example/mobilegraphs.php",
				shadowOf((WebView) sp.findViewById(R.id.webview1)).getLastLoadedUrl());
		// A load error, code -2 here, replaces the page with the internetfail2 text.
		situation.getWebViewClient().onReceivedError(sp.browser3, -2, "offline", "x");
		assertTrue(situation.getLastLoadData().data.contains(sp.getString(R.string.internetfail2)));
		assertEquals("127.0.0.1", sp.reciever.hetip);
	}

	static void swipe(startingPoint sp, float from, float to) {
		// Four events on one horizontal line over 30 ms; from 280 to 40 the two moves fall at 200
		// and 120.
		long t = SystemClock.uptimeMillis();
		sp.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 200, 0));
		sp.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (2 * from + to) / 3, 200, 0));
		sp.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (from + 2 * to) / 3, 200, 0));
		sp.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, to, 200, 0));
	}

	@Test
	public void swipesChangeTabsWithSlides() {
		startingPoint sp = main();
		// A leftward swipe goes to the next tab with a slide animation, and a rightward one goes
		// back.
		swipe(sp, 280, 40);
		assertEquals(1, sp.tabHost.getCurrentTab());
		assertNotNull(sp.findViewById(R.id.tab2).getAnimation());
		swipe(sp, 40, 280);
		assertEquals(0, sp.tabHost.getCurrentTab());
	}

	@Test
	public void swipesStopAtTheFirstAndLastTab() {
		startingPoint sp = main();
		// There is no tab before the first or after the fifth, so these swipes change nothing.
		swipe(sp, 40, 280);
		assertEquals(0, sp.tabHost.getCurrentTab());
		sp.tabHost.setCurrentTab(4);
		swipe(sp, 280, 40);
		assertEquals(4, sp.tabHost.getCurrentTab());
	}

	@Test
	public void longPressOpensLog() {
		startingPoint sp = main();
		station(sp, "Buzz test");
		long t = SystemClock.uptimeMillis();
		sp.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
		// Holding past the long-press timeout flips to the log, whose first line ends with the
		// last station message.
		shadowOf(sp.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		assertEquals(1, sp.flippy.getDisplayedChild());
		assertTrue(text(sp, R.id.tvLogger).split("\n")[0].endsWith("Buzz test"));
		RoboMenu menu = new RoboMenu(sp);
		sp.onCreateOptionsMenu(menu);
		sp.onPrepareOptionsMenu(menu);
		// Menu item 1 is disabled while the log shows and enabled again after going back; a second
		// long press keeps the log.
		assertFalse(menu.getItem(1).isEnabled());
		sp.onLongPress(null);
		assertEquals(1, sp.flippy.getDisplayedChild());
		sp.findViewById(R.id.bnClearLog).performClick();
		assertEquals("", text(sp, R.id.tvLogger));
		sp.findViewById(R.id.bnGoBack).performClick();
		assertEquals(0, sp.flippy.getDisplayedChild());
		sp.onPrepareOptionsMenu(menu);
		assertTrue(menu.getItem(1).isEnabled());
	}

	@Test
	public void exitFinishes() {
		startingPoint sp = main();
		shadowOf(sp).clickMenuItem(R.id.exit);
		assertTrue(sp.isFinishing());
	}

	@Test
	@Config(qualifiers = "nl")
	public void englishSettingShowsEnglishFromNextStart() {
		assertEquals("Alarmen", main().getString(R.string.tab5));
		prefs().edit().putString("language", "en").commit();
		// The language setting applies to screens built after it changes, so the Dutch tab name
		// becomes Alerts.
		assertEquals("Alerts", main().getString(R.string.tab5));
	}

	@Test
	public void lightningShortcutOpensTab4() throws Exception {
		Robolectric.buildActivity(LightningStart.class).setup();
		// The lightning shortcut opens the main screen on tab index 3.
		assertEquals(3, next(startingPoint.class).tabHost.getCurrentTab());
	}

	@Test
	public void pauseWithScreenOnEndsTheApp() {
		main().onPause();
		// Pausing with the screen on, and no own screen opened, ends the process.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void pauseKeepsTheAppForOwnScreensScreenOffOrCloserOff() {
		startingPoint sp = main();
		sp.findViewById(R.id.bnAddAlert).performClick();
		// Each of these keeps the process on pause: opening an alert screen, a screen that is off,
		// or closer set to false. Leaving with back ends it.
		sp.onPause();
		ShadowPowerManager power = shadowOf((PowerManager) sp.getSystemService(Context.POWER_SERVICE));
		power.setIsInteractive(false);
		sp.onResume();
		sp.onPause();
		power.setIsInteractive(true);
		prefs().edit().putBoolean("closer", false).commit();
		sp.onResume();
		sp.onPause();
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		sp.onResume();
		sp.onBackPressed();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void alertsTabReopensAfterAnAlertScreen() {
		prefs().edit().putBoolean("checkingalerts", true).commit();
		// A pending checkingalerts flag reopens the alerts tab, index 4, and is cleared so that it
		// applies only once.
		assertEquals(4, main().tabHost.getCurrentTab());
		assertFalse(prefs().getBoolean("checkingalerts", true));
	}
}
