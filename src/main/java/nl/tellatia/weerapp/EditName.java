/*
 * Edits the user's name preference: the stored name, or "Unnamed" when none is stored, is shown in
 * a letters-only field, and Save stores the new name and opens Settings only when the name is
 * neither empty nor longer than 19 characters.
 */
package nl.tellatia.weerapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class EditName extends Activity implements View.OnClickListener {
	EditText ed;
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editname);
		Button btn=(Button)findViewById(R.id.bnSave);
		ed=(EditText)findViewById(R.id.etEditName);
		btn.setOnClickListener(this);
		setupEdit();
	}
	public void setupEdit()
	{
		String name=PreferenceManager.getDefaultSharedPreferences(this).getString("name", "Unnamed");
		// The stored name is set before the filter is installed, so it is shown even if it holds
		// non-letters.
		ed.setText(name);
		InputFilter filter = new InputFilter() { //Alleen letters toestaan
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) { 
			// Returning "" drops the whole inserted chunk if any character in it is not a letter,
			// so pasting "ab1" inserts nothing; returning null keeps the input as typed.
			for (int i = start; i < end; i++) 
			{ if (!Character.isLetter(source.charAt(i))) {return "";} } 
			return null; } 
			}; 
			ed.setFilters(new InputFilter[] { filter });
	}
	
	@Override
	public void onClick(View v) {
		Boolean succes=true;
		if(ed.getText().toString().equals(""))
		{
			Context context = getApplicationContext();
			CharSequence msg = getString(R.string.emptyname);
			int duration = Toast.LENGTH_LONG;

			Toast toast = Toast.makeText(context, msg, duration);
			toast.show();
			succes=false;
		}
		// Both checks run before the decision, so a 20-character name shows the longname toast and
		// nothing is saved; 19 characters is the longest accepted.
		if(ed.length()>19)
		{
		   	Context context = getApplicationContext();
			CharSequence msg = getString(R.string.longname);
			int duration = Toast.LENGTH_LONG;
	
			Toast toast = Toast.makeText(context, msg, duration);
	
			toast.show();
	    	succes=false;
		}
		
		if(succes)
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			SharedPreferences.Editor e = prefs.edit();
			e.putString("name", ed.getText().toString()); 
			e.commit();
			// Settings opens and this screen closes only after the name has been committed.
			Intent intent = new Intent(this, Settings.class);
			startActivity(intent);
			finish();
		}
	}
}
