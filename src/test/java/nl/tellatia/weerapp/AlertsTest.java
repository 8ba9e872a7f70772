/*
 * Tests the alerts tab and its add and edit screens through the stored "alerts" preference. That
 * preference is a string of entries, each ended by "#", whose fields are type, condition and
 * persistence separated by "%". Tests seed that string or drive the screens, then compare it and
 * the rendered rows. Opening an alert screen sets "checkingalerts", which brings the main screen
 * back on its alerts tab.
 */
package nl.tellatia.weerapp;

import static nl.tellatia.weerapp.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AlertsTest {
	/**
	 * Two entries: High UV above 6 with a persistent notification, and Fog, whose condition field
	 * holds the text null and does not appear in its row.
	 */
	static final String ALERTS = "High UV%6%true%#Fog%null%false%#";

	/** The alerts tab's rows as "type|condition|persistent". */
	static String[] rows(startingPoint sp) {
		ListView list = (ListView) sp.findViewById(R.id.lvAlertlist);
		String[] rows = new String[list.getAdapter().getCount()];
		for (int i = 0; i < rows.length; i++) {
			// Each row is built by asking the adapter for a fresh view with nothing to reuse, so
			// the rows need not be on screen.
			View row = list.getAdapter().getView(i, null, list);
			rows[i] = ((TextView) row.findViewById(R.id.type)).getText() + "|"
					+ ((TextView) row.findViewById(R.id.condition)).getText() + "|"
					+ ((TextView) row.findViewById(R.id.persistent)).getText();
		}
		return rows;
	}

	@Test
	public void alertsTabListsStoredAlerts() {
		prefs().edit().putString("alerts", ALERTS).commit();
		String[] rows = rows(main());
		assertEquals(2, rows.length);
		assertEquals("High UV|Valid when UV radiation above 6 UV|Persistent notification", rows[0]);
		assertEquals("Fog|Valid when fog detected|Dismissable notification", rows[1]);
	}

	@Test
	@Config(qualifiers = "nl")
	public void eachTypeGetsItsDutchNameAndCondition() {
		// Eight entries, one per known type plus an unknown one. With the Dutch locale each known
		// type gets its own name and unit, and the unknown type shows ERROR with an empty
		// condition.
		prefs().edit().putString("alerts", "High Temperature%25.0%true%#Low Temperature%-5.0%false%#"
				+ "High Windspeed%40%false%#Thunderstorms Detected%x%false%#Raining%x%false%#"
				+ "High Rainrate%20%false%#Thunderstorm Proximity%100%false%#Unknown%1%false%#").commit();
		String[] rows = rows(main());
		String[] expected = { "Maximum Temperatuur|Geldig bij temperatuur boven 25.0 °C|Blijvende melding",
				"Minimum Temperatuur|Geldig bij temperatuur onder -5.0 °C|Wegklikbare melding",
				"Windsnelheid|Geldig bij windsnelheid boven 40 km/H|Wegklikbare melding",
				"Onweerscellen|Geldig bij onweer gedetecteerd|Wegklikbare melding",
				"Regen|Geldig bij regen gedetecteerd|Wegklikbare melding",
				"Regenintensiteit|Geldig bij regenintensiteit boven 20 mm/H|Wegklikbare melding",
				"Afstand Onweer|Geldig bij onweer binnen 100 KM|Wegklikbare melding",
				"ERROR||Wegklikbare melding" };
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], rows[i]);
		}
	}

	static AddAlert add(int type) throws Exception {
		main().findViewById(R.id.bnAddAlert).performClick();
		assertTrue(prefs().getBoolean("checkingalerts", false));
		AddAlert add = next(AddAlert.class);
		((Spinner) add.findViewById(R.id.spinner1)).setSelection(type);
		// The spinner index picks the alert type: 0 leaves nothing to save, and 7 is High UV.
		idle();
		return add;
	}

	@Test
	public void addAlertSavesOnePerType() throws Exception {
		AddAlert add = add(7);
		((SeekBar) add.findViewById(R.id.seekBar1)).setProgress(5);
		// Seek bar progress 5 is shown as 6 UV, so the UV value is progress plus one.
		assertEquals("6 UV", text(add, R.id.tvCondition3));
		add.findViewById(R.id.cbPersistent).performClick();
		add.findViewById(R.id.bnSave).performClick();
		assertTrue(add.isFinishing());
		assertEquals("High UV%6%true%#", prefs().getString("alerts", ""));
		assertEquals("true", prefs().getString("update", ""));
		// A second High UV alert is refused with a toast and the screen stays open, so each type
		// is stored at most once.
		add = add(7);
		add.findViewById(R.id.bnSave).performClick();
		assertEquals(add.getString(R.string.alertexists), toast());
		assertFalse(add.isFinishing());
		add = add(0);
		assertFalse(add.findViewById(R.id.bnSave).isEnabled());
		assertEquals(View.INVISIBLE, add.findViewById(R.id.seekBar1).getVisibility());
	}

	@Test
	public void startPositionSavesTheValueShown() throws Exception {
		int[] types = { 1, 2, 5, 6, 7, 9 };
		String[] values = { "20.0", "10.0", "35", "20", "5", "100" };
		for (int i = 0; i < types.length; i++) {
			// Clearing the alerts first leaves a single entry, so field 1 of the split string is
			// this type's condition.
			prefs().edit().remove("alerts").commit();
			AddAlert add = add(types[i]);
			add.findViewById(R.id.bnSave).performClick();
			assertEquals(values[i], prefs().getString("alerts", "").split("%")[1]);
			// The label shows the same start value with a decimal comma, for example 20.0 as 20,0.
			assertTrue(text(add, R.id.tvCondition3).startsWith(values[i].replace('.', ',')));
		}
	}

	@Test
	public void clickedAlertIsEditedOrDeleted() throws Exception {
		prefs().edit().putString("alerts", ALERTS).commit();
		startingPoint sp = main();
		shadowOf((ListView) sp.findViewById(R.id.lvAlertlist)).performItemClick(0);
		assertTrue(prefs().getBoolean("checkingalerts", false));
		EditAlert edit = next(EditAlert.class);
		assertEquals("High UV", edit.getIntent().getStringExtra("type"));
		assertEquals("6", edit.getIntent().getStringExtra("condition"));
		// Condition 6 puts the seek bar at 5. Moving it to 7 saves 8, written in place so that Fog
		// stays second.
		assertEquals(5, ((SeekBar) edit.findViewById(R.id.seekBar1)).getProgress());
		((SeekBar) edit.findViewById(R.id.seekBar1)).setProgress(7);
		edit.findViewById(R.id.bnSave1).performClick();
		assertTrue(edit.isFinishing());
		assertEquals("High UV%8%true%#Fog%null%false%#", prefs().getString("alerts", ""));
		// Returning to the main screen reopens the alerts tab, index 4.
		assertEquals(4, main().tabHost.getCurrentTab());
		shadowOf(sp.lv1).performItemClick(0);
		edit = next(EditAlert.class);
		edit.findViewById(R.id.bnDelete1).performClick();
		assertEquals("Fog%null%false%#", prefs().getString("alerts", ""));
		assertEquals(edit.getString(R.string.saving), toast());
	}
}
