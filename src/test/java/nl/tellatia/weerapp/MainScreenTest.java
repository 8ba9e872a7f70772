package nl.tellatia.weerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	Application app = RuntimeEnvironment.getApplication();

	startingPoint launch() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("ip", "127.0.0.1").commit();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(startingPoint.class.getName(), launcher.getComponent().getClassName());
		return Robolectric.buildActivity(startingPoint.class, launcher).setup().get();
	}

	@Test
	public void launcherOpensMainScreen() {
		startingPoint sp = launch();
		assertEquals(R.id.themainxml, sp.findViewById(android.R.id.content).getRootView()
				.findViewById(R.id.themainxml).getId());
		assertEquals(5, sp.tabHost.getTabWidget().getTabCount());
		assertEquals("Weer Alarm", sp.getTitle().toString());
		assertTrue(((TextView) sp.findViewById(R.id.tvLogger)).getText().toString().contains("Ready!"));
		assertEquals("com.google.android.c2dm.intent.REGISTER",
				shadowOf(app).getNextStartedService().getAction());
		assertEquals("nl.tellatia.weerapp.SETNAME", shadowOf(app).getNextStartedActivity().getAction());
		ShadowWebView situation = shadowOf((WebView) sp.findViewById(R.id.webview));
		assertEquals("http://127.0.0.1:10101/situatie.php", situation.getLastLoadedUrl());
		assertEquals("http://127.0.0.1:10101/appdata.php",
				shadowOf((WebView) sp.findViewById(R.id.webview2)).getLastLoadedUrl());
		assertEquals("http://www.weatherstation.example/mobilegraphs.php",
				shadowOf((WebView) sp.findViewById(R.id.webview1)).getLastLoadedUrl());
		situation.getWebViewClient().onReceivedError(sp.browser3, -2, "offline", "x");
		assertTrue(situation.getLastLoadData().data.contains(sp.getString(R.string.internetfail2)));
		assertEquals("127.0.0.1", sp.reciever.hetip);
	}
}
