/*
 * Shows the about layout; the activity listens to its close button only, so any click it receives
 * ends the screen.
 */
package nl.tellatia.weerapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * The about screen; its close button ends it.
 */
public class About extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		findViewById(R.id.bnClose).setOnClickListener(this);
	}

	public void onClick(View v) {
		finish();
	}
}
