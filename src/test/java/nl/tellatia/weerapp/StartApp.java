package nl.tellatia.weerapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (not a test): runs the app in Robolectric, its host here, as its launcher would, with
 * "ip" at 127.0.0.1. The main thread runs for -Dseconds (default 30) while the station stand-in
 * feeds it; then the title, the log and the tab-1 fields are printed and the main window is saved
 * as target/start.png. Run: mvn test -Dtest=StartApp -Dseconds=40
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		startingPoint sp = TestApp.launch();
		long end = System.currentTimeMillis() + 1000L * Integer.getInteger("seconds", 30);
		while (System.currentTimeMillis() < end) {
			Thread.sleep(100);
			TestApp.idle();
		}
		System.out.println("Title: " + sp.getTitle() + "\nLog:\n" + sp.status.getText() + "Tab 1:");
		ViewGroup scroll = (ViewGroup) ((ViewGroup) sp.findViewById(R.id.tab1)).getChildAt(1);
		ViewGroup table = (ViewGroup) scroll.getChildAt(0);
		for (int i = 0; i < table.getChildCount(); i++) {
			View row = table.getChildAt(i);
			if (row instanceof TableRow) {
				TableRow r = (TableRow) row;
				System.out.println("  " + ((TextView) r.getChildAt(0)).getText() + " "
						+ ((TextView) r.getChildAt(1)).getText());
			} else {
				System.out.println(((TextView) row).getText());
			}
		}
		View window = sp.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: target/start.png");
	}
}
