/*
 * Tests the screens for entering and editing the user's name, the settings screen opened from the
 * menu, tab animation, and the about screen. A name screen refuses a name by toasting and staying
 * open, and accepts one by storing it and closing.
 */
package nl.tellatia.weerapp;

import static nl.tellatia.weerapp.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceActivity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The name, settings and about screens. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/** Types a name and saves it; true when the screen accepted it and closed. */
	static boolean save(Activity screen, int field, int button, String name) {
		((EditText) screen.findViewById(field)).setText(name);
		screen.findViewById(button).performClick();
		// Finishing is the sign of acceptance, since a refused name leaves the screen open.
		return screen.isFinishing();
	}

	@Test
	public void firstNameIsCheckedAndStored() {
		shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		SetName screen = Robolectric.buildActivity(SetName.class,
				new Intent("nl.tellatia.weerapp.SETNAME").setPackage(app().getPackageName())).setup().get();
		assertFalse(save(screen, R.id.etName, R.id.bnSubmit, ""));
		assertEquals(screen.getString(R.string.emptyname), toast());
		// A name of 20 characters is refused and one of 19 is accepted, so the limit is 19.
		assertFalse(save(screen, R.id.etName, R.id.bnSubmit, "Abcdefghijklmnopqrst"));
		assertEquals(screen.getString(R.string.longname), toast());
		// R2D2 is refused as well, and no name has been stored yet.
		assertFalse(save(screen, R.id.etName, R.id.bnSubmit, "R2D2"));
		assertNull(prefs().getString("name", null));
		assertTrue(save(screen, R.id.etName, R.id.bnSubmit, "Abcdefghijklmnopqrs"));
		assertEquals("Abcdefghijklmnopqrs", prefs().getString("name", null));
		// Acceptance also stores a numeric device id and opens the main screen.
		assertTrue(prefs().getString("deviceID", "").matches("\\d+"));
		assertEquals(startingPoint.class.getName(),
				shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void settingsOpenFromMenuAndNameEntryOpensEditName() throws Exception {
		startingPoint sp = main();
		shadowOf(sp).clickMenuItem(R.id.instel);
		PreferenceActivity settings = next(PreferenceActivity.class);
		assertTrue(settings instanceof Settings);
		// Opening settings writes the defaults: animation and vibration on, language Dutch.
		assertTrue(prefs().getBoolean("checkAnimation", false));
		assertTrue(prefs().getBoolean("checkVibrate", false));
		assertEquals("nl", prefs().getString("language", null));
		// Item 0 is the name entry; it closes settings and opens EditName.
		shadowOf(settings.getListView()).performItemClick(0);
		assertTrue(settings.isFinishing());
		assertEquals(EditName.class.getName(),
				shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void editNameIsCheckedStoredAndReturnsToSettings() throws Exception {
		prefs().edit().putString("name", "Anna").commit();
		EditName edit = Robolectric.buildActivity(EditName.class).setup().get();
		// EditName starts with the stored name and keeps the same empty and length rules.
		assertEquals("Anna", ((EditText) edit.findViewById(R.id.etEditName)).getText().toString());
		assertFalse(save(edit, R.id.etEditName, R.id.bnSave, ""));
		assertEquals(edit.getString(R.string.emptyname), toast());
		assertFalse(save(edit, R.id.etEditName, R.id.bnSave, "Abcdefghijklmnopqrst"));
		assertEquals(edit.getString(R.string.longname), toast());
		assertTrue(save(edit, R.id.etEditName, R.id.bnSave, "Piet"));
		assertEquals("Piet", prefs().getString("name", null));
		// After saving, the next screen is a new Settings.
		assertTrue(next(Activity.class) instanceof Settings);
	}

	@Test
	public void animationOffGivesTabChangesNoSlide() {
		prefs().edit().putBoolean("checkAnimation", false).commit();
		startingPoint sp = main();
		sp.tabHost.setCurrentTab(1);
		// With animation off, a tab change sets no slide animation on the new tab.
		assertNull(sp.findViewById(R.id.tab2).getAnimation());
	}

	@Test
	public void aboutOpensFromMenuAndCloses() throws Exception {
		shadowOf(main()).clickMenuItem(R.id.about);
		About about = next(About.class);
		assertEquals(about.getString(R.string.infotext), text(about, R.id.textView1));
		about.findViewById(R.id.bnClose).performClick();
		assertTrue(about.isFinishing());
	}
}
