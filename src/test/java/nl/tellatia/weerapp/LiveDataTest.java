/*
 * Tests how the main screen turns a station DATA line, whose fields are separated by "#", into
 * text and a header image. Each case changes a few fields of the sample line by index and checks
 * the result.
 */
package nl.tellatia.weerapp;

import static nl.tellatia.weerapp.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules by which startingPoint's handler shows a DATA line from the station. */
@RunWith(RobolectricTestRunner.class)
public class LiveDataTest {
	startingPoint sp = main();

	/** Sends the sample DATA line with the given fields changed (index, value, index, value...). */
	void data(String... changes) {
		String[] parts = DATA.split("#");
		for (int i = 0; i < changes.length; i += 2) {
			// Arguments come in pairs, so data("10", "5.00") sets field 10 to 5.00; an odd count
			// fails on the missing value.
			parts[Integer.parseInt(changes[i])] = changes[i + 1];
		}
		station(sp, String.join("#", parts));
	}

	@Test
	public void beaufortEdgesAndOverlaps() {
		String[][] cases = { { "0.99", "0 Bft" }, { "1.00", "1 Bft" }, { "5.50", "2 Bft" },
				{ "19.5", "4 Bft" }, { "61.5", "8 Bft" }, { "74.5", "9 Bft" } };
		for (String[] c : cases) {
			// Field 10 is the wind speed in km/h, and each case sits on a Beaufort edge: 0.99
			// gives 0 and 1.00 gives 1.
			data("10", c[0]);
			assertEquals(c[0], c[1], text(sp, R.id.dbft));
		}
		assertEquals("74,5 km/H", text(sp, R.id.dwindspeed));
	}

	@Test
	public void windDirectionSectors() {
		String[][] cases = { { "11°", "11° (N)" }, { "12", "12 (NNO)" }, { "101", "101 (O)" },
				{ "102", "102 (OZO)" }, { "225°", "225° (ZW)" }, { "348", "348 (NNW)" },
				{ "349", "349 (N)" }, { "400", "400 (N)" } };
		for (String[] c : cases) {
			// Field 11 is the wind direction, and a degree sign in it is kept. 11 is still N while
			// 12 is NNO, and 400 falls back to N.
			data("11", c[0]);
			assertEquals(c[1], text(sp, R.id.ddir));
		}
	}

	void condition(int text, int image, String... changes) {
		data(changes);
		assertEquals(sp.getString(text), text(sp, R.id.dcondition));
		// The header image is checked by the resource it was created from.
		assertEquals(image, shadowOf(sp.header.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void conditionsLaterRulesWin() {
		// Each call starts again from the sample line, and the more specific rule wins. Fields 8
		// and 10 together give fog rather than a chance of fog, and rain in field 17 overrides
		// fog.
		condition(R.string.semicloud, R.drawable.semi);
		condition(R.string.fogchance, R.drawable.fog, "8", "96");
		condition(R.string.fog, R.drawable.fog, "8", "100", "10", "5.00");
		condition(R.string.rain, R.drawable.rain, "8", "100", "10", "5.00", "17", "0.2");
		condition(R.string.clearnight, R.drawable.clearnight2, "27", "Heldere Nacht");
		condition(R.string.fognight, R.drawable.nightfog, "27", "Zwaar Bewolkte Nacht", "8", "100", "10", "5.00");
		condition(R.string.rainnight, R.drawable.nightrain, "27", "Heldere Nacht", "17", "0");
		condition(R.string.sunrising, R.drawable.sunup, "27", "Onbekend", "1", "07:45");
		condition(R.string.sunsetting, R.drawable.sundown, "27", "Onbekend", "1", "12:00");
	}

	@Test
	public void lostLinkResetsFieldsAndHidesHeader() {
		data();
		station(sp, "Connection Established!");
		assertEquals("Weer Alarm - Live", sp.getTitle().toString());
		// A lost link resets the fields to "---", restores the plain title and hides the header
		// until the next DATA line.
		station(sp, "Connection lost...");
		assertEquals("Weer Alarm", sp.getTitle().toString());
		assertEquals("---", text(sp, R.id.dtemp));
		assertEquals("---", text(sp, R.id.dsunset));
		assertEquals(sp.getString(R.string.maxtemp), text(sp, R.id.dmaxtemptime));
		assertEquals(View.INVISIBLE, sp.header.getVisibility());
		data();
		assertEquals(View.VISIBLE, sp.header.getVisibility());
	}
}
