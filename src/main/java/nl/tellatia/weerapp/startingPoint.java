/*
 * Shows live weather-station readings and lets the user manage weather alerts, across five tabs
 * and a log page. onCreate applies the chosen language, binds the widgets, loads three WebViews,
 * builds the tabs and then starts a Reciever thread that is given mHandler. mHandler receives
 * String messages on the UI thread: "DATA" messages are split by updateFields into the text fields
 * and restart an UpdateTimer, and "SEC" messages update the seconds counter. The alert list is
 * rebuilt from the "alerts" preference on every onResume. The shared closing flag is set in
 * onResume and cleared by each in-app navigation; if onPause still sees it set while the screen is
 * on, it kills the process.
 */
package nl.tellatia.weerapp;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Acts as the click listener for the three buttons, the item listener for the alert list, and the
 * gesture listener for mDetector, which receives every touch through dispatchTouchEvent.
 */
public class startingPoint extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, GestureDetector.OnGestureListener {

	// Data
	String ip, reg;
	/**
	 * Runs the Reciever created in startConnecting; a new one is started each time onCreate runs.
	 */
	Thread thread;
	/**
	 * onPause sets its paused field to true and onResume sets it back to false.
	 */
	Reciever reciever;
	/**
	 * While true, onPause kills the whole process if the screen is on. Opening settings, about, an
	 * alert or the name screen clears it first, so those screens can open without ending the app.
	 */
	Boolean closing = true;
	/**
	 * One-based number of the tab that was shown last. The tab listener compares it with the new
	 * tab to choose the slide direction; its start value 1 matches the first tab.
	 */
	int latesttab = 1;
	/**
	 * The thread running the newest UpdateTimer. It is replaced after each full data message, and
	 * up always holds the timer that this thread runs.
	 */
	Thread timerthread = null;
	UpdateTimer up;
	/**
	 * Counts full data messages so that the three WebViews are reloaded only on every third one.
	 */
	int refreshcounter = 0;

	// Widgets:
	TextView time, status, update, conditions, temp, maxtemptime, maxtemp,
			mintemptime, mintemp, temptrend, hum, dew, wind, bft, dir,
			maxwindtime, maxwind, chill, baro, barotrend, rainrate, rainhour,
			rainday, rainmonth, sunpercent, sunrad, tshw, uv, sunrise, sunset;
	/**
	 * Weather picture chosen by getConditions. It is made visible by updateFields and hidden again
	 * by resetFields.
	 */
	ImageView header;
	TabHost tabHost;
	WebView browser1, browser2,browser3;
	Button back, clear, add;
	/**
	 * Switches between the main page and the log page. A long press flips to the log, and the back
	 * button flips back.
	 */
	ViewFlipper flippy;
	ListView lv1;
	GestureDetector mDetector;

	// Logging / Debugging:
	String logdata = "";
	/**
	 * True while the log page is showing; onPrepareOptionsMenu then disables the second menu item.
	 */
	boolean logmode = false;

	// Listeners:
	startingPoint spRef = this;
	/**
	 * A Handler created with no Looper binds to the thread that constructs the activity, which is
	 * the main thread. handleMessage therefore runs there and may touch the views directly.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// msg.obj must be a String; any other object fails this cast.
			String data = (String) msg.obj;
			if (data.equals("buzz")) {
				Vibrator vibrator;
				vibrator = (Vibrator) startingPoint.this
						.getSystemService(VIBRATOR_SERVICE);
				vibrator.vibrate(1000);
				addToLog("Buzz recieved!");
			} else if (data.equals("Connection Established!")) {
				addToLog(data);
				setTitle("Weer Alarm - Live");
			} else if (data.substring(0, 4).equals("DATA")) {
				if (data.length() > 10) {
					addToLog("Weatherdata recieved");
					updateFields(data);
					refreshcounter++;
					// The counter runs 1, 2, 3; on the third message it resets to 0 and all three
					// pages reload. The graphs therefore refresh once per three data messages.
					if (refreshcounter > 2) {
						refreshcounter = 0;
						browser1
								.loadUrl("http://www.weatherstation.example/mobilegraphs.php");
						browser2.loadUrl("http://" + getIP()
								+ ":10101/appdata.php");
						browser3.loadUrl("http://"+ getIP()
							+ ":10101/situatie.php");
						addToLog("Graphs updated");
					}
					// Zeroes the sec field of the timer that is still running before this code
					// drops its reference and creates a fresh UpdateTimer. After this, only the
					// newest timer can be reached from here.
					if (timerthread != null) {
						if (timerthread.isAlive())
							up.sec = 0;
					}
					up = new UpdateTimer(spRef, mHandler);
					timerthread = new Thread(up);
					timerthread.start();
				}
			} else if (data.equals("Connection lost...")) {
				setTitle("Weer Alarm");
				resetFields();
			} else if (data.equals("SEC---")) {
				update.setText("");
			}
			else if (data.substring(0, 3).equals("SEC")) {
				int nr = Integer.valueOf(data.substring(3));
				updateCounter(nr);
			}
			else if (data.equals("Alertdata sent")) {
				notifyUser(getString(R.string.saved));
				addToLog(data);
			} else {
				addToLog(data);
			}
		}
	};

	/**
	 * The order of steps matters. The locale is changed before setContentView so the layout
	 * inflates with the chosen strings, and initDatafields runs before startConnecting so the
	 * TextViews exist before any message can update them.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Setting appropriated language:
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		String lang = prefs.getString("language", "nl");
		// Only "en" changes the configuration. The default "nl", or any other value, leaves the
		// device language in place.
		if(lang.equals("en"))
		{
			Log.d("Debug","Selected language: English");
			Locale locale = new Locale("en");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config,
								getBaseContext().getResources().getDisplayMetrics());
		}
		setContentView(R.layout.main);
		Log.d("Debug", "OnCreate called");

		/* Grabbing widgets */
		status = (TextView) findViewById(R.id.tvLogger);
		header = (ImageView) findViewById(R.id.ivHeader);
		flippy = (ViewFlipper) findViewById(R.id.Flipper);
		back = (Button) findViewById(R.id.bnGoBack);
		clear = (Button) findViewById(R.id.bnClearLog);
		add = (Button) findViewById(R.id.bnAddAlert);
		lv1 = (ListView) findViewById(R.id.lvAlertlist);
		if (add == null) {
			Log.d("Debug", "FAAALLL");
		}
		add.setOnClickListener(this);
		back.setOnClickListener(this);
		clear.setOnClickListener(this);

		// Registering app for receiving push notifications through C2DM:
		SharedPreferences getPrefs = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		// The "push" preference holds the registration value, which is also passed to Reciever.
		// The sentinel "Not registered" triggers a new registration request.
		reg = getPrefs.getString("push", "Not registered");
		if (reg.equals("Not registered")) {
			notifyUser(getString(R.string.pushkey));
			addToLog("Attempt to register for push!");
			registerApp();
		}

		// See if a name is entered:
		String nameset = getPrefs.getString("name", "Unnamed");
		// With no name stored, the name screen opens on top of this activity. onResume keeps
		// closing false in that case so that the pause it causes does not kill the app.
		if (nameset.equals("Unnamed")) {
			Intent i = new Intent("nl.tellatia.weerapp.SETNAME");
			startActivity(i);
		}

		// Init the webview containing the graphs:
		browser1 = (WebView) findViewById(R.id.webview1);
		browser1.setWebViewClient(new ourViewClient());
		browser1.getSettings().setJavaScriptEnabled(true);
		browser1.getSettings().setLoadWithOverviewMode(true);
		// This second setWebViewClient call replaces the ourViewClient set above. Only this error
		// handler is then active for browser1; the same holds for browser2 and browser3.
		browser1.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// The 4000px tall block keeps the error text filling the page area where the
				// graphs would be.
				String data = "<div style='height: 4000px;'>"
						+ getString(R.string.internetfail) + "<br><br>"
						+ getString(R.string.internetfail2) + "</div>";
				browser1.loadData(data, "text/html", "utf-8");
			}
		});
		browser1.loadUrl("http://www.weatherstation.example/mobilegraphs.php");

		// Init the webview containing the station data:
		browser2 = (WebView) findViewById(R.id.webview2);
		browser2.setWebViewClient(new ourViewClient());
		browser2.getSettings().setJavaScriptEnabled(true);
		browser2.getSettings().setLoadWithOverviewMode(true);
		browser2.getSettings().setUseWideViewPort(true);
		browser2.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		browser2.setScrollbarFadingEnabled(false);
		browser2.getSettings().setBuiltInZoomControls(true);
		browser2.setHorizontalScrollBarEnabled(false);
		browser2.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				String data = "<p>" + getString(R.string.internetfail) + "<br><br>"
						+ getString(R.string.internetfail2)
						+ "</p>";
				browser2.loadData(data, "text/html", "utf-8");
			}
		});
		// The station pages come from port 10101 at the address in the "ip" preference.
		browser2.loadUrl("http://" + getIP() + ":10101/appdata.php");
		
		// Init the webview containing situation depiction:
				browser3 = (WebView) findViewById(R.id.webview);
				browser3.setWebViewClient(new ourViewClient());
				browser3.getSettings().setJavaScriptEnabled(true);
				browser3.getSettings().setLoadWithOverviewMode(true);
				browser3.getSettings().setBuiltInZoomControls(false);
				browser3.setWebViewClient(new WebViewClient() {
					@Override
					public void onReceivedError(WebView view, int errorCode,
							String description, String failingUrl) {
						String data = "<p>" + getString(R.string.internetfail) + "<br><br>"
								+ getString(R.string.internetfail2)
								+ "</p>";
						browser3.loadData(data, "text/html", "utf-8");
					}
				});
				browser3.loadUrl("http://" + getIP() + ":10101/situatie.php");

		// TabWidget:
		tabHost = (TabHost) findViewById(R.id.tabHost);
		tabHost.setup();

		// The tags "Tab 1" to "Tab 5" must match the strings compared in onTabChanged. Their order
		// of addition gives indices 0 to 4, which setCurrentTab and onFling use.
		TabSpec spec1 = tabHost.newTabSpec("Tab 1");
		spec1.setContent(R.id.tab1);
		spec1.setIndicator(getString(R.string.tab1), getResources()
				.getDrawable(R.drawable.tiles));

		TabSpec spec2 = tabHost.newTabSpec("Tab 2");
		spec2.setIndicator(getString(R.string.tab2), getResources()
				.getDrawable(R.drawable.sun));
		spec2.setContent(R.id.tab2);

		TabSpec spec3 = tabHost.newTabSpec("Tab 3");
		spec3.setIndicator(getString(R.string.tab3), getResources()
				.getDrawable(R.drawable.bars));
		spec3.setContent(R.id.tab3);

		TabSpec spec4 = tabHost.newTabSpec("Tab 4");
		spec4.setIndicator(getString(R.string.tab4), getResources()
				.getDrawable(R.drawable.flash));
		spec4.setContent(R.id.tab4);

		TabSpec spec5 = tabHost.newTabSpec("Tab 5");
		spec5.setIndicator(getString(R.string.tab5), getResources()
				.getDrawable(R.drawable.equalizer));
		spec5.setContent(R.id.tab5);

		tabHost.addTab(spec1);
		tabHost.addTab(spec2);
		tabHost.addTab(spec3);
		tabHost.addTab(spec4);
		tabHost.addTab(spec5);

		tabHost.setOnTabChangedListener(new OnTabChangeListener() {

			public void onTabChanged(String tabId) {

				// The animation preference is read on every change, so toggling it in settings
				// takes effect without a restart.
				Boolean ani = PreferenceManager.getDefaultSharedPreferences(
						getBaseContext()).getBoolean("checkAnimation", true);
				if (ani) {
					LinearLayout tabIn = null;
					LinearLayout tabOut = null;
					int nr = 0;

					// Maps the tab tag to its layout and to a one-based number, so "Tab 3" becomes
					// 3, which is index 2.
					if ("Tab 1".equals(tabId)) {
						tabIn = (LinearLayout) findViewById(R.id.tab1);
						nr = 1;
					}

					if ("Tab 2".equals(tabId)) {
						tabIn = (LinearLayout) findViewById(R.id.tab2);
						nr = 2;
					}

					if ("Tab 3".equals(tabId)) {
						tabIn = (LinearLayout) findViewById(R.id.tab3);
						nr = 3;
						// browser2 is made non-focusable whenever tab 3 is chosen with animation
						// on.
						browser2.setFocusable(false);
						
					}

					if ("Tab 4".equals(tabId)) {
						tabIn = (LinearLayout) findViewById(R.id.tab4);
						nr = 4;
					}
					if ("Tab 5".equals(tabId)) {
						tabIn = (LinearLayout) findViewById(R.id.tab5);
						nr = 5;
					}
					if (latesttab == 1) {
						tabOut = (LinearLayout) findViewById(R.id.tab1);
					}
					if (latesttab == 2) {
						tabOut = (LinearLayout) findViewById(R.id.tab2);
					}
					if (latesttab == 3) {
						tabOut = (LinearLayout) findViewById(R.id.tab3);
					}
					if (latesttab == 4) {
						tabOut = (LinearLayout) findViewById(R.id.tab4);
					}
					if (latesttab == 5) {
						tabOut = (LinearLayout) findViewById(R.id.tab5);
					}
					// From tab 2 to tab 4, 2 < 4, so the old page slides out to the left and the
					// new one comes in from the right. Going back from 4 to 2 takes the else
					// branch.
					if (latesttab < nr) {
						tabOut.setAnimation(outToLeftAnimation());
						tabIn.setAnimation(inFromRightAnimation());
					} else {
						tabOut.setAnimation(outToRightAnimation());
						tabIn.setAnimation(inFromLeftAnimation());
					}
					// latesttab is updated only inside the animation branch. With animations off
					// it keeps its last value, so the first animated change afterwards slides from
					// that older tab.
					latesttab = nr;
				}
			}
		});

		// An intent extra "light" equal to "yes" opens index 3, the fourth tab.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			String light = b.getString("light");
			if ("yes".equals(light)) {
				tabHost.setCurrentTab(3);
			}
		}

		// The "checkingalerts" flag is set before leaving for an alert screen. When the activity
		// is created with it set, the fifth tab (index 4) opens, and the flag is cleared with a
		// synchronous commit so the next start opens the default tab.
		if (getPrefs.getBoolean("checkingalerts", false)) {
			Log.d("Debug", "Checkingalerts is found to be true!");
			tabHost.setCurrentTab(4);

			SharedPreferences.Editor edit = getPrefs.edit();
			edit.putBoolean("checkingalerts", false);
			edit.commit();
			Log.d("Debug", "Checkingalerts: setting to false");
		} else {
			Log.d("Debug", "Checkingalerts is found to be false");
		}

		mDetector = new GestureDetector(this, this);
		initDatafields();
		startConnecting();
	}

	/**
	 * Called from onResume, so alerts added or edited in other activities show up on return.
	 */
	private void prepareAlerts() {
		ArrayList<ItemDetails> image_details = GetSearchResults();
		lv1.setAdapter(new ItemListBaseAdapter(this, image_details));
		lv1.setOnItemClickListener(this);
	}

	/**
	 * Sets the flags so that coming back lands on the alerts tab and the pause does not kill the
	 * process. The chosen item's type, value and persistence are then handed to EditAlert in a
	 * Bundle.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		SharedPreferences getPrefs = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		SharedPreferences.Editor edit = getPrefs.edit();
		edit.putBoolean("checkingalerts", true);
		edit.commit();
		Log.d("Debug", "Checkingalerts: true");

		Object o = lv1.getItemAtPosition(position);
		ItemDetails obj_itemDetails = (ItemDetails) o;
		Intent intent = new Intent(this, EditAlert.class);

		Bundle b = new Bundle();
		b.putString("type", obj_itemDetails.getType());
		b.putString("condition", obj_itemDetails.getValue());
		b.putString("persistent", obj_itemDetails.getPersistent());
		intent.putExtras(b);
		closing = false;
		startActivity(intent);
	}

	/**
	 * Parses the "alerts" preference: entries are separated by '#' and fields by '%', in the order
	 * type, value, persistent. For example, "High Temperature%30%true#Raining%0%false" gives two
	 * items. Each entry needs at least three fields, since values[2] is always read. An empty
	 * preference gives an empty list.
	 */
	private ArrayList<ItemDetails> GetSearchResults() {
		ArrayList<ItemDetails> results = new ArrayList<ItemDetails>();
		String alertstring = PreferenceManager.getDefaultSharedPreferences(
				getBaseContext()).getString("alerts", "");
		if (!alertstring.equals("")) {
			String[] alerts = alertstring.split("#");
			for (int i = 0; i < alerts.length; i++) {
				String[] values = alerts[i].split("%");
				ItemDetails item_details = new ItemDetails();
				// The type shown in the list is the display name from getAlarmName, not the stored
				// English key.
				item_details.setType(getAlarmName(values[0])); // type is first element
				if (values[0].equals("High Temperature")) {
					item_details.setCondition(getString(R.string.valid) +" " + getString(R.string.temphigh) + " "
							+ values[1] + " °C");
					item_details.setValue(values[1]);
				}
				if (values[0].equals("Low Temperature")) {
					item_details.setCondition(getString(R.string.valid) +" " + getString(R.string.templow) + " "
							+ values[1] + " °C");
					item_details.setValue(values[1]);
				}
				if (values[0].equals("High Windspeed")) {
					item_details.setCondition(getString(R.string.valid) +" " + getString(R.string.highwind) + " "
							+ values[1] + " km/H");
					item_details.setValue(values[1]);
				}
				if (values[0].equals("Thunderstorms Detected")) {
					// Types with no threshold show only a condition text and leave the value
					// unset.
					item_details.setCondition(getString(R.string.valid) +" " + getString(R.string.detected));
				}
				if (values[0].equals("Raining")) {
					item_details.setCondition(getString(R.string.valid) +" " + getString(R.string.raindetect));
				}
				if (values[0].equals("High UV")) {
					item_details.setCondition(getString(R.string.valid) +" " + getString(R.string.highuv) + " "
							+ values[1] + " UV");
					item_details.setValue(values[1]);
				}
				if (values[0].equals("High Rainrate")) {
					item_details.setCondition(getString(R.string.valid) +" " + getString(R.string.highrain) + " "
							+ values[1] + " mm/H");
					item_details.setValue(values[1]);
				}
				if (values[0].equals("Fog")) {
					item_details.setCondition(getString(R.string.valid) +" " + getString(R.string.fogdetect));
				}
				if (values[0].equals("Thunderstorm Proximity")) {
					item_details.setCondition(getString(R.string.valid) +" " + getString(R.string.stormclose) + " "
							+ values[1] + " KM");
					item_details.setValue(values[1]);
				}
				// Only the exact text "true" counts as persistent; any other text gets the
				// non-persistent label.
				if (values[2].equals("true")) {
					item_details.setPersistent(getString(R.string.persistenttrue));
				} else {
					item_details.setPersistent(getString(R.string.persistentfalse));
				}
				results.add(item_details);
			}
		}
		return results;
	}
	
	/**
	 * Translates only when the default locale's language name, in that language, is "Nederlands".
	 * In that case any unknown key becomes "ERROR"; in every other locale the key is returned
	 * unchanged.
	 */
	public String getAlarmName(String name)
	{
		
		String lang = Locale.getDefault().getDisplayLanguage();
		
		if(lang.equals("Nederlands"))
		{
			if(name.equals("High Temperature")) name = "Maximum Temperatuur";
			else if(name.equals("Low Temperature")) name = "Minimum Temperatuur";
			else if(name.equals("Raining")) name = "Regen";
			else if(name.equals("Thunderstorms Detected")) name = "Onweerscellen";
			else if(name.equals("High Windspeed")) name = "Windsnelheid";
			else if(name.equals("High Rainrate")) name = "Regenintensiteit";
			else if(name.equals("High UV")) name = "UV Straling";
			else if(name.equals("Fog")) name = "Mist";
			else if(name.equals("Thunderstorm Proximity")) name = "Afstand Onweer";
			else name = "ERROR";
		}
		
		
		
		return name;
	}

	public Animation inFromRightAnimation() {

		// The coordinates are fractions of the parent's width: +1.0 starts one full width to the
		// right and 0.0 ends in place. All four helpers run for 300 ms and speed up toward the
		// end.
		Animation inFromRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, +1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromRight.setDuration(300);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}

	public Animation outToLeftAnimation() {
		Animation outtoLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				0.0f);
		outtoLeft.setDuration(300);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}

	public Animation inFromLeftAnimation() {

		Animation inFromLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromLeft.setDuration(300);
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		return inFromLeft;
	}

	public Animation outToRightAnimation() {
		Animation outtoRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, +1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				0.0f);
		outtoRight.setDuration(300);
		outtoRight.setInterpolator(new AccelerateInterpolator());
		return outtoRight;
	}

	/**
	 * After the normal back handling, the whole process is killed. No Reciever or timer thread
	 * outlives the screen this way.
	 */
	public void onBackPressed() {
		super.onBackPressed();
		int pid = android.os.Process.myPid();
		android.os.Process.killProcess(pid);
	}

	/**
	 * Asks the C2DM service for a registration. The PendingIntent identifies this app to the
	 * service. startService only sends the request, so the log line below records that it was
	 * sent, not its result.
	 */
	private void registerApp() {
		Context context = getBaseContext();
		Intent registrationIntent = new Intent(
				"com.google.android.c2dm.intent.REGISTER");
		registrationIntent.putExtra("app",
				PendingIntent.getBroadcast(context, 0, new Intent(), 0));
		registrationIntent.putExtra("sender", "sender@example.com");
		// The registration service is in Google Services Framework; naming it makes the intent explicit.
		registrationIntent.setPackage("com.google.android.gsf");
		context.startService(registrationIntent);
		addToLog("Registration complete!");
	}

	/**
	 * Prepends a line stamped with the time, such as "14:05:09 - Ready!", and redraws the whole
	 * log. status must already be bound, so calls must come after onCreate binds it.
	 */
	public void addToLog(String txt) {
		DateFormat df = new SimpleDateFormat("HH:mm:ss");
		Date dateobj = new Date();
		String datum = df.format(dateobj);
		logdata = datum + " - " + txt + "\n" + logdata;
		status.setText(logdata);
	}

	/**
	 * Reads the "ip" preference on each call, so the WebView reloads pick up an address changed in
	 * settings.
	 */
	public String getIP() {
		SharedPreferences getPrefs = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		String ip = getPrefs.getString("ip", "203.0.113.10");
		return ip;
	}

	/**
	 * Each call starts a new Reciever thread that receives mHandler and the registration value
	 * reg.
	 */
	public void startConnecting() {
		ip = getIP();
		reciever = new Reciever(this, mHandler, reg, true);
		thread = new Thread(reciever);
		thread.start();
	}

	// -------------------------------------------------------------------- SUB
	// SERVICES

	@Override
	protected void onStop() {
		super.onStop();
		Log.d("Debug", "OnStop called");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("Debug", "OnDestroy called");
	}

	/**
	 * Passes every touch to the gesture detector before normal dispatch, so swipes and long
	 * presses work even over the WebViews. The detector's result is ignored, so child views still
	 * get every event.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		this.mDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d("Debug", "OnResume called");
		// closing is reset on every resume, so each in-app navigation must set it to false again
		// before the next onPause. While no name is set, the pause is the name screen opening.
		reciever.paused = false;
		closing = !PreferenceManager.getDefaultSharedPreferences(getBaseContext())
				.getString("name", "Unnamed").equals("Unnamed");
		// Rebuilds the alert list from preferences each time the activity comes back.
		prepareAlerts();
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d("Debug", "OnPause called");
		reciever.paused = true;
		SharedPreferences getPrefs = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		// When "closer" is false, the app never kills itself on pause.
		Boolean set = getPrefs.getBoolean("closer", true);
		if (set == false) {
			closing = false;
		}
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		boolean isScreenOn = pm.isScreenOn();
		// Requiring the screen to be on means turning the screen off does not end the app. Leaving
		// it any other way while closing is true does.
		if (closing == true && isScreenOn == true) {
			Log.d("Debug", "Now closing app called!");
			int pid = android.os.Process.myPid();
			android.os.Process.killProcess(pid);
		}
	}

	// ---------------------------------------------------------------- MENU
	// ITEMS
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.wmenu, menu);
		return true;
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Assumes the menu has at least two items; the second one is disabled while the log page
		// is showing.
		MenuItem logbut = menu.getItem(1);
		if (logmode) {
			logbut.setEnabled(false);
		} else {
			logbut.setEnabled(true);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Settings and About clear closing so that the pause they cause keeps the process alive.
		// Exit calls finish, and the onPause that follows kills the process if closing is still
		// true and the screen is on.
		case R.id.instel:
			Intent i = new Intent("nl.tellatia.weerapp.SETTINGS");
			startActivity(i);
			closing = false;
			break;
		case R.id.about:
			Intent b = new Intent("nl.tellatia.weerapp.ABOUT");
			startActivity(b);
			closing = false;
			break;
		case R.id.exit:
			this.finish();
			break;
		}
		return false;
	}

	protected void notifyUser(String text) {
		Context context = getApplicationContext();
		CharSequence msg = text;
		int duration = Toast.LENGTH_LONG;
		Toast toast = Toast.makeText(context, msg, duration);
		toast.show();
	}

	// ---------------------------------------------------------------------
	// FIELD UPDATE AND MANAGEMENT:

	protected void resetFields() {
		header.setVisibility(View.INVISIBLE);
		time.setText("---");
		update.setText("---");
		conditions.setText("---");
		temp.setText("---");
		maxtemptime.setText(getString(R.string.maxtemp));
		maxtemp.setText("---");
		mintemptime.setText(getString(R.string.mintemp));
		mintemp.setText("---");
		temptrend.setText("---");
		hum.setText("---");
		dew.setText("---");
		wind.setText("---");
		bft.setText("---");
		dir.setText("---");
		maxwindtime.setText(getString(R.string.maxwind));
		maxwind.setText("---");
		chill.setText("---");
		baro.setText("---");
		barotrend.setText("---");
		rainrate.setText("---");
		rainhour.setText("---");
		rainday.setText("---");
		rainmonth.setText("---");
		sunpercent.setText("---");
		sunrad.setText("---");
		tshw.setText("---");
		uv.setText("---");
		sunrise.setText("---");
		sunset.setText("---");

	}

	/**
	 * Must run after setContentView and before any data arrives, because updateFields and
	 * resetFields use these fields with no null checks.
	 */
	public void initDatafields() {
		time = (TextView) findViewById(R.id.dtime);
		update = (TextView) findViewById(R.id.dsec);
		conditions = (TextView) findViewById(R.id.dcondition);
		temp = (TextView) findViewById(R.id.dtemp);
		maxtemptime = (TextView) findViewById(R.id.dmaxtemptime);
		maxtemp = (TextView) findViewById(R.id.dmaxtemp);
		mintemptime = (TextView) findViewById(R.id.dmintemptime);
		mintemp = (TextView) findViewById(R.id.dmintemp);
		temptrend = (TextView) findViewById(R.id.dtemptrend);
		hum = (TextView) findViewById(R.id.dhumidity);
		dew = (TextView) findViewById(R.id.ddewpoint);
		wind = (TextView) findViewById(R.id.dwindspeed);
		bft = (TextView) findViewById(R.id.dbft);
		dir = (TextView) findViewById(R.id.ddir);
		maxwindtime = (TextView) findViewById(R.id.dmaxwindtime);
		maxwind = (TextView) findViewById(R.id.dmaxwind);
		chill = (TextView) findViewById(R.id.dwindchill);
		baro = (TextView) findViewById(R.id.dbaro);
		barotrend = (TextView) findViewById(R.id.dbarotrend);
		rainrate = (TextView) findViewById(R.id.drainrate);
		rainhour = (TextView) findViewById(R.id.drainhour);
		rainday = (TextView) findViewById(R.id.drainday);
		rainmonth = (TextView) findViewById(R.id.drainmonth);
		sunpercent = (TextView) findViewById(R.id.dsunpercent);
		sunrad = (TextView) findViewById(R.id.dsunrad);
		tshw = (TextView) findViewById(R.id.dtshw);
		uv = (TextView) findViewById(R.id.duv);
		sunrise = (TextView) findViewById(R.id.dsunrise);
		sunset = (TextView) findViewById(R.id.dsunset);
		addToLog("Ready!");
	}

	/**
	 * Splits the message on '#' into at least 29 parts (index 28 is read); part 0 is not used.
	 * Decimal points become commas for display, and wind values are cut to 4 characters, so
	 * "12.34" shows as "12,3 km/H".
	 */
	public void updateFields(String data) {
		Log.d("Debug", "RECEIVED DATA: " + data);
		header.setVisibility(View.VISIBLE);
		String parts[] = data.split("#");
		String debft = parts[10].substring(0, 4);
		bft.setText(getBFT(debft));
		debft = debft.replace(".", ",");
		wind.setText(debft + " km/H");
		time.setText(parts[1]);
		// Passes the description text, the hourly rain, the humidity, the shortened wind speed and
		// the time text.
		String weather = getConditions(parts[27], parts[17], parts[8],
				parts[10].substring(0, 4), parts[1]);
		conditions.setText(weather);
		temp.setText(parts[2].replace(".", ","));
		maxtemptime.setText(getString(R.string.maxtemp2) + " [" + parts[4] + "]:");
		maxtemp.setText(parts[3].replace(".", ","));
		mintemptime.setText(getString(R.string.mintemp2) + " [" + parts[6] + "]:");
		mintemp.setText(parts[5].replace(".", ","));
		temptrend.setText(parts[7].replace(".", ",") + " °C/h");
		hum.setText(parts[8] + " %");
		dew.setText(parts[9].replace(".", ","));
		String dirdes = getDir(parts[11]);
		dir.setText(parts[11] + " (" + dirdes + ")");
		maxwindtime.setText(getString(R.string.maxwind2) + " [" + parts[12] + "]:");
		String mwind = parts[13].substring(0, 4).replace(".", ",");
		maxwind.setText(mwind + " km/H");
		chill.setText(parts[14].replace(".", ","));
		baro.setText(parts[15].replace("p", "P"));
		barotrend.setText(parts[16] + "/ 6H");
		rainrate.setText(parts[28] + " mm/H");
		rainhour.setText(parts[17] + " mm");
		rainday.setText(parts[18] + " mm");
		rainmonth.setText(parts[19]);
		sunpercent.setText(parts[20]);
		sunrad.setText(parts[21] + " W/m²");
		tshw.setText(parts[23].replace(".", ",") + "°C");
		uv.setText(parts[24] + " UVI");
		sunrise.setText(parts[25]);
		sunset.setText(parts[26]);
	}

	/**
	 * Tests run in order, and each later match overrides both the text and the picture. For
	 * example, "Heldere Nacht" with humidity 97, wind "10.2" and rain "0.0" first becomes clear
	 * night, then fog chance. Any rain value other than "0.0" overrides everything else. Humidity
	 * must be a whole number and wind a number.
	 */
	private String getConditions(String desc, String rain, String hum,
			String wind, String tijd) {
		String con = "No description";
		// A description containing "Nacht" selects the night set of texts and pictures.
		if (desc.indexOf("Nacht") != -1) {
			if (desc.indexOf("Heldere Nacht") != -1) {
				con = getString(R.string.clearnight);
				header.setImageResource(R.drawable.clearnight2);
			}
			if (desc.indexOf("Licht Bewolkte") != -1) {
				con = getString(R.string.lightcloud);
				header.setImageResource(R.drawable.lightnight);
			}
			if (desc.indexOf("Half Bewolkte") != -1) {
				con = getString(R.string.semicloud);
				header.setImageResource(R.drawable.seminight);
			}
			if (desc.indexOf("Zwaar Bewolkte") != -1) {
				con = getString(R.string.mostlyclouded);
				header.setImageResource(R.drawable.heavynight);
			}
			if (desc.indexOf("Volledig Bewolkte") != -1) {
				con = getString(R.string.overcastnight);
				header.setImageResource(R.drawable.overcastnight);
			}
			if (desc.indexOf("Recente") != -1) {
				con = getString(R.string.rainstop);
				header.setImageResource(R.drawable.nightdry);
			}
			if (Integer.valueOf(hum) > 94 && Double.valueOf(wind) < 14) {
				con = getString(R.string.fogchance);
				header.setImageResource(R.drawable.nightfog);
			}
			if (Integer.valueOf(hum) > 99 && Double.valueOf(wind) < 6) {
				con = getString(R.string.fognight);
				header.setImageResource(R.drawable.nightfog);
			}
			if (!rain.equals("0.0")) {
				con = getString(R.string.rainnight);
				header.setImageResource(R.drawable.nightrain);
			}

		} else {
			if (desc.indexOf("Zonnig") != -1) {
				con = getString(R.string.sunny);
				header.setImageResource(R.drawable.sunny);
			}
			if (desc.indexOf("Licht bewolkt") != -1) {
				con = getString(R.string.lightcloud);
				header.setImageResource(R.drawable.light);
			}
			if (desc.indexOf("Half bewolkt") != -1) {
				con = getString(R.string.semicloud);
				header.setImageResource(R.drawable.semi);
			}
			if (desc.indexOf("Zwaar bewolkt") != -1) {
				con = getString(R.string.mostlyclouded);
				header.setImageResource(R.drawable.heavy);
			}
			if (desc.indexOf("Grijze lucht") != -1) {
				con = getString(R.string.overcast);
				header.setImageResource(R.drawable.overcast);
			}
			if (desc.indexOf("Recente") != -1) {
				con = getString(R.string.rainstop);
				header.setImageResource(R.drawable.rain);
			}
			if (Integer.valueOf(hum) > 94 && Double.valueOf(wind) < 14) {
				con = getString(R.string.fogchance);
				header.setImageResource(R.drawable.fog);
			}
			if (Integer.valueOf(hum) > 99 && Double.valueOf(wind) < 6) {
				con = getString(R.string.fog);
				header.setImageResource(R.drawable.fog);
			}
			if (!rain.equals("0.0")) {
				con = getString(R.string.rain);
				header.setImageResource(R.drawable.rain);
			}
		}
		// When nothing matched, the hour decides. For "09:30", 9 < 12 gives the sunrise text;
		// "18:10" gives the sunset text. The time must start with two digits.
		if (con.equals("No description")) {
			if (Integer.valueOf(tijd.substring(0, 2)) < 12) {
				con = getString(R.string.sunrising);
				header.setImageResource(R.drawable.sunup);
			} else {
				con = getString(R.string.sunsetting);
				header.setImageResource(R.drawable.sundown);
			}
		}

		return con;
	}

	/**
	 * Strips the degree sign and maps the bearing to a 16-point label, each span about 22 degrees
	 * wide. For example, 200 falls in 192 to 213 and gives "ZZW". Anything below 12 or above 348,
	 * including 0 and 360, gives "N".
	 */
	private String getDir(String dir) {
		dir = dir.replace("°", "");
		int degrees = Integer.valueOf(dir);
		if (degrees <= 348 && degrees >= 12) {
			if (degrees > 11 && degrees < 34) {
				return "NNO";
			} else if (degrees > 33 && degrees < 57) {
				return "NO";
			} else if (degrees > 56 && degrees < 79) {
				return "ONO";
			} else if (degrees > 78 && degrees < 102) {
				return "O";
			} else if (degrees > 101 && degrees < 124) {
				return "OZO";
			} else if (degrees > 123 && degrees < 147) {
				return "ZO";
			} else if (degrees > 146 && degrees < 169) {
				return "ZZO";
			} else if (degrees > 168 && degrees < 192) {
				return "Z";
			} else if (degrees > 191 && degrees < 214) {
				return "ZZW";
			} else if (degrees > 213 && degrees < 237) {
				return "ZW";
			} else if (degrees > 236 && degrees < 259) {
				return "WZW";
			} else if (degrees > 258 && degrees < 282) {
				return "W";
			} else if (degrees > 281 && degrees < 304) {
				return "WNW";
			} else if (degrees > 303 && degrees < 327) {
				return "NW";
			} else if (degrees > 326 && degrees < 349) {
				return "NNW";
			}
		} else {
			return "N";
		}

		return "NULL";
	}

	/**
	 * Tests run in order and a later match wins where ranges overlap. For example, 5.5 matches the
	 * 1 Bft test and then the 2 Bft test, so it gives "2 Bft"; 23.4 gives "4 Bft", and anything
	 * above 74 gives "9 Bft".
	 */
	private CharSequence getBFT(String debft) {
		double speed = Double.valueOf(debft);

		String beau = null;
		if (speed < 1)
			beau = "0 Bft";
		if (speed >= 1 && speed < 6)
			beau = "1 Bft";
		if (speed > 5 && speed < 12)
			beau = "2 Bft";
		if (speed > 11 && speed < 20)
			beau = "3 Bft";
		if (speed > 19 && speed < 29)
			beau = "4 Bft";
		if (speed > 28 && speed < 39)
			beau = "5 Bft";
		if (speed > 38 && speed < 50)
			beau = "6 Bft";
		if (speed > 49 && speed < 62)
			beau = "7 Bft";
		if (speed > 61 && speed < 75)
			beau = "8 Bft";
		if (speed > 74)
			beau = "9 Bft";

		return beau;
	}

	public void updateCounter(int sec) {
		update.setText(String.valueOf(sec));
	}

	// ---------------------------------------------------------------------
	// PERFORM ACTION ON BUTTON CLICKS:
	@Override
	public void onClick(View v) {
		// The add button stores the same flags as onItemClick before opening the add screen. The
		// back button returns from the log page, and the clear button empties the log text.
		switch (v.getId()) {
		case R.id.bnAddAlert:
			closing = false;
			SharedPreferences getPrefs = PreferenceManager
					.getDefaultSharedPreferences(getBaseContext());
			SharedPreferences.Editor edit = getPrefs.edit();
			edit.putBoolean("checkingalerts", true);
			edit.commit();
			Log.d("Debug", "Checkingalerts: true");

			Intent c = new Intent("nl.tellatia.weerapp.ADDALERT");
			startActivity(c);
			break;
		case R.id.bnGoBack:
			this.setTitle(getString(R.string.app_name));
			this.flippy.showNext();
			logmode = false;
			break;
		case R.id.bnClearLog:
			logdata = "";
			status.setText("");
			break;
		}

	}

	// ----------------------------------------------------------------
	// GESTURE FUNCTIONS:
	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * A horizontal move of more than 100 pixels changes the tab. Moving from x 400 to x 250 gives
	 * -150, so the next tab opens unless the last one (index 4) is showing; a rightward move goes
	 * back unless the first tab is showing.
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		float xdistance = e2.getX() - e1.getX();
		int currenttab = tabHost.getCurrentTab();
		if (xdistance < -100 & currenttab != 4) {
			tabHost.setCurrentTab(currenttab + 1);
		}
		if (xdistance > 100 & currenttab != 0) {
			tabHost.setCurrentTab(currenttab - 1);
		}

		return false;
	}

	/**
	 * The log page opens only if it is not already showing. Only the back button returns to the
	 * main page, which keeps the flipper and logmode in step.
	 */
	public void onLongPress(MotionEvent e) {
		if (!logmode) {
			flippy.showNext();
			logmode = true;
		}
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	// Opens a link followed in a page inside the same WebView.
	private class ourViewClient extends WebViewClient {
		/**
		 * Returning true tells the WebView the link has been handled, since it was already loaded
		 * in this same view.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}
}
