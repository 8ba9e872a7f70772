package nl.tellatia.weerapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Starts the app's screens as Android would, with "ip" at 127.0.0.1. */
final class TestApp {
	static final String DATA = "DATA#14:05#12.3#15.1#13:10#4.2#06:40#+0.5#87#10.2#12.34#225°#11:20"
			+ "#35.40#11.0#1013.2 hpa#+1.2 hPa#0.0#1.2#45.6 mm#60 %#350#2.5#14.5#3#08:45#16:30#Half bewolkt#0.0";

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app());
	}

	/** Starts the app as its launcher would; the name stays as stored. */
	static startingPoint launch() {
		prefs().edit().putString("ip", "127.0.0.1").commit();
		Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		return Robolectric.buildActivity(startingPoint.class, launcher).setup().get();
	}

	/** Starts the app with a name set, as after the first start. */
	static startingPoint main() {
		prefs().edit().putString("name", "Anna").commit();
		return launch();
	}

	/** Starts the activity that the app asked for last, as Android resolves its intent. */
	static <T extends Activity> T next(Class<T> type) throws Exception {
		Intent intent = shadowOf(app()).getNextStartedActivity();
		String name = app().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
		return Robolectric.buildActivity(Class.forName(name).asSubclass(type), intent).setup().get();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void station(startingPoint sp, String line) {
		Message msg = new Message();
		msg.obj = line;
		sp.mHandler.sendMessage(msg);
		idle();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
