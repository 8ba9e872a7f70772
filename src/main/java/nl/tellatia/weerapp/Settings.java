package nl.tellatia.weerapp;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

/**
 * Settings screen: name, tab animation, vibration and language. The name entry opens EditName,
 * which returns to a new Settings screen, so this one closes.
 */
public class Settings extends PreferenceActivity implements Preference.OnPreferenceClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.layout.settings);
		findPreference("prefName").setOnPreferenceClickListener(this);
	}

	public boolean onPreferenceClick(Preference preference) {
		startActivity(new Intent(this, EditName.class));
		finish();
		return true;
	}
}
