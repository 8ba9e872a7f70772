/*
 * Lets the user define one weather alert and appends it to the shared "alerts" preference string.
 * Picking a type in the spinner shows or hides the threshold controls and sets the seekbar range,
 * starting value and label. Each seekbar change turns the progress into the threshold text kept in
 * valid. Save joins the type name, valid and the persistent flag into one record. Dutch spinner
 * labels are stored under their English names through getAlarmName. The seekbar handler picks its
 * conversion by spinner position, so it depends on the types keeping the order that EditAlert's
 * setSelection calls also use.
 */
package nl.tellatia.weerapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

public class AddAlert extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener, SeekBar.OnSeekBarChangeListener {

	private Spinner alarmtypes;
	private Button close;
	private CheckBox persistent;
	private LinearLayout linlay;
	private Button save;
	private View line1;
	private View line2;
	private SeekBar seekbar;
	private TextView value;
	private TextView text1;
	private TextView condition;
	/**
	 * Threshold text saved with the alert. onProgressChanged writes it, using dot decimals for
	 * temperatures; onItemSelected writes it for the yes/no types, whose seekbar never moves.
	 */
	private String valid;
	
	/**
	 * Binds the views of the add layout and registers this activity as listener for the spinner,
	 * seekbar and both buttons; the spinner's first selection callback then sets up the controls
	 * for the initial type.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.add);
	    alarmtypes=(Spinner)findViewById(R.id.spinner1);
	    alarmtypes.setOnItemSelectedListener(this);
	    close=(Button)findViewById(R.id.bnCancel);
	    save=(Button)findViewById(R.id.bnSave);
	    line1=findViewById(R.id.line1);
	    line2=findViewById(R.id.line2);
	    linlay=(LinearLayout)findViewById(R.id.layout1);
	    seekbar=(SeekBar)findViewById(R.id.seekBar1);
	    persistent=(CheckBox)findViewById(R.id.cbPersistent);
	    text1=(TextView)findViewById(R.id.tvPersistent);
	    condition=(TextView)findViewById(R.id.tvCondition2);
	    value=(TextView)findViewById(R.id.tvCondition3);
	    seekbar.setOnSeekBarChangeListener(this);
	    close.setOnClickListener(this);
	    save.setOnClickListener(this);
	}
	
	/**
	 * Returns the selected spinner label, turning each Dutch label into its English name and
	 * leaving other labels unchanged, so saved records and the duplicate check use one name per
	 * type in either language; "Windsnelheid" becomes "High Windspeed".
	 */
	public String getAlarmName()
	{
		String name=alarmtypes.getItemAtPosition(alarmtypes.getSelectedItemPosition()).toString();
	     if(name.equals("Geen")){name="None";}
	     else if(name.equals("Maximum Temperatuur")){name="High Temperature";}
	     else if(name.equals("Minimum Temperatuur")){name="Low Temperature";}
	     else if(name.equals("Regen")){name="Raining";}
	     else if(name.equals("Onweerscellen")){name="Thunderstorms Detected";}
	     else if(name.equals("Windsnelheid")){name="High Windspeed";}
	     else if(name.equals("Regenintensiteit")){name="High Rainrate";}
	     else if(name.equals("UV Straling")){name="High UV";}
	     else if(name.equals("Mist")){name="Fog";}
	     else if(name.equals("Afstand Onweer")){name="Thunderstorm Proximity";}
	     return name;
	}

	@Override
	public void onClick(View source) {
	   // Cancel only closes the screen; Save either refuses with a toast or appends the record and
	   // then closes.
	   switch (source.getId()){
	   case R.id.bnCancel:
		   finish();
		   break;
	   case R.id.bnSave:
		   SharedPreferences getPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		   String alerts=getPrefs.getString("alerts", "");
		   // The duplicate check is a substring test on the whole stored string, so any record
		   // whose text contains this type's name blocks a second alert of that type; the screen
		   // stays open after the toast.
		   if(alerts.contains(getAlarmName()))
		   {
				Context context = getApplicationContext();
				CharSequence msg = getString(R.string.alertexists);
				int duration = Toast.LENGTH_LONG;

				Toast toast = Toast.makeText(context, msg, duration);
				toast.show();
		   }
		   else
		   {
		   // Each record is name%threshold%persistent% followed by the # separator that EditAlert
		   // splits on; a non-persistent high temperature alert at progress 25 adds "High
		   // Temperature%25.0%false%#".
		   alerts=alerts+getAlarmName()+"%"+valid+"%"+String.valueOf(persistent.isChecked())+"%#";
		   SharedPreferences.Editor e = getPrefs.edit();
		   e.putString("alerts", alerts);
		   // Sets update to "true" in the same edit as the new list, the same flag EditAlert sets
		   // after deleting or changing an alert.
		   e.putString("update", "true");
		   // commit writes both keys synchronously, so they are stored before the activity
		   // finishes.
		   e.commit();
		   
		  		Context context = getApplicationContext();
				CharSequence msg = getString(R.string.saving);
				int duration = Toast.LENGTH_LONG;

				Toast toast = Toast.makeText(context, msg, duration);
				toast.show();
		   finish();
		   }
		   break; 				 
	   }
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		// Matching both the English and the Dutch label lets one code path serve either language.
		// None hides every threshold control and disables Save, so no record can be stored without
		// a type.
		if(parent.getItemAtPosition(pos).toString().equals("None")||parent.getItemAtPosition(pos).toString().equals("Geen"))
		{
			save.setEnabled(false);
			line1.setVisibility(View.INVISIBLE);
			line2.setVisibility(View.INVISIBLE);
			linlay.setVisibility(View.INVISIBLE);
			seekbar.setVisibility(View.INVISIBLE);
			persistent.setVisibility(View.INVISIBLE);
			text1.setVisibility(View.INVISIBLE);
		}
		else
		{
			// Any real type first makes every control visible; the yes/no branches below hide the
			// seekbar again, so this must run before them.
			line1.setVisibility(View.VISIBLE);
			line2.setVisibility(View.VISIBLE);
			linlay.setVisibility(View.VISIBLE);
			seekbar.setVisibility(View.VISIBLE);
			persistent.setVisibility(View.VISIBLE);
			text1.setVisibility(View.VISIBLE);
			save.setEnabled(true);
		}
		if(parent.getItemAtPosition(pos).toString().equals("High Temperature")||parent.getItemAtPosition(pos).toString().equals("Maximum Temperatuur"))
		{
			condition.setText(getString(R.string.temphigh));
			// Temperature labels use a comma decimal to match what onProgressChanged shows; high
			// temperature maps progress straight to degrees, so progress 20 is 20 °C.
			seekbar.setMax(40);
			seekbar.setProgress(20);
			value.setText("20,0 °C");
		}
		if(parent.getItemAtPosition(pos).toString().equals("Low Temperature")||parent.getItemAtPosition(pos).toString().equals("Minimum Temperatuur"))
		{
			condition.setText(getString(R.string.templow));
			seekbar.setMax(40);
			// Low temperature is offset by 20, so progress 0..40 covers -20..20 °C and the
			// starting progress 30 shows 10,0 °C.
			seekbar.setProgress(30);
			value.setText("10,0 °C");
		}
		if(parent.getItemAtPosition(pos).toString().equals("Thunderstorms Detected")||parent.getItemAtPosition(pos).toString().equals("Onweerscellen"))
		{
			condition.setText(getString(R.string.detected));
			seekbar.setVisibility(View.INVISIBLE);
			// These yes/no types have no threshold, so valid takes the condition text itself and
			// the value label is cleared.
			valid=getString(R.string.detected);
			value.setText("");
		}
		if(parent.getItemAtPosition(pos).toString().equals("Raining")||parent.getItemAtPosition(pos).toString().equals("Regen"))
		{
			condition.setText(getString(R.string.raindetect));
			seekbar.setVisibility(View.INVISIBLE);
			valid=getString(R.string.raindetect);
			value.setText("");
		}
		if(parent.getItemAtPosition(pos).toString().equals("High Windspeed")||parent.getItemAtPosition(pos).toString().equals("Windsnelheid"))
		{
			condition.setText(getString(R.string.highwind));
			seekbar.setMax(69);
			// Wind maps progress 0..69 to 1..70 km/h, so the starting progress 34 gives 35.
			seekbar.setProgress(34);
			value.setText("35 km/H");
		}
		if(parent.getItemAtPosition(pos).toString().equals("High Rainrate")||parent.getItemAtPosition(pos).toString().equals("Regenintensiteit"))
		{
			condition.setText(getString(R.string.highrain));
			// Progress 0..51 maps to 1..52 mm/h. The starting progress 19 gives 20.
			seekbar.setMax(51);
			seekbar.setProgress(19);
			value.setText("20 mm/H");
		}
		if(parent.getItemAtPosition(pos).toString().equals("High UV")||parent.getItemAtPosition(pos).toString().equals("UV Straling"))
		{
			condition.setText(getString(R.string.highuv));
			seekbar.setMax(9);
			// UV maps progress 0..9 to 1..10, so progress 4 gives 5.
			seekbar.setProgress(4);
			value.setText("5 UV");
		}
		if(parent.getItemAtPosition(pos).toString().equals("Fog")||parent.getItemAtPosition(pos).toString().equals("Mist"))
		{
			condition.setText(getString(R.string.fogdetect));
			seekbar.setVisibility(View.INVISIBLE);
			valid=getString(R.string.fogdetect);
			value.setText("");
		}
		if(parent.getItemAtPosition(pos).toString().equals("Thunderstorm Proximity")||parent.getItemAtPosition(pos).toString().equals("Afstand Onweer"))
		{
			condition.setText(getString(R.string.stormclose));
			seekbar.setMax(40);
			// Proximity is progress times ten, so 0..40 covers 0..400 km and progress 10 gives
			// 100.
			seekbar.setProgress(10);
			value.setText("100 KM");
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Branches on spinner position, not on the label. setProgress calls in onItemSelected can
		// also land here with fromUser false, which is how valid gets its starting value.
		if(alarmtypes.getSelectedItemPosition()==1)
		{
			// Adding 0D makes the text a double, so progress 25 gives "25.0"; valid keeps the dot
			// while the label swaps it for a comma: "25,0 °C".
			String tekst=String.valueOf(progress+0D);
			valid=tekst;
			value.setText(tekst.replace(".", ",")+" "+ ((char) 0x00B0)+"C");
		}
		if(alarmtypes.getSelectedItemPosition()==2)
		{
			// Applies the offset of 20: progress 15 stores "-5.0" and shows "-5,0 °C".
			String tekst=String.valueOf(progress-20+0D);
			valid=tekst;
			value.setText(tekst.replace(".", ",")+" "+ ((char) 0x00B0)+"C");
		}
		if(alarmtypes.getSelectedItemPosition()==3)
		{
			// The yes/no types rewrite their condition text whenever the progress changes, even
			// though their seekbar is hidden.
			valid=getString(R.string.raindetect);
		}
		if(alarmtypes.getSelectedItemPosition()==4)
		{
			valid=getString(R.string.detected);
		}
		if(alarmtypes.getSelectedItemPosition()==5)
		{
			value.setText(String.valueOf(progress+1)+" km/H");
			valid=String.valueOf(progress+1);
		}
		if(alarmtypes.getSelectedItemPosition()==6)
		{
			value.setText(String.valueOf(progress+1)+" mm/H");
			valid=String.valueOf(progress+1);
		}
		if(alarmtypes.getSelectedItemPosition()==7)
		{
			value.setText(String.valueOf(progress+1)+" UV");
			valid=String.valueOf(progress+1);
		}
		if(alarmtypes.getSelectedItemPosition()==8)
		{
			valid=getString(R.string.fogdetect);
		}
		if(alarmtypes.getSelectedItemPosition()==9)
		{
			value.setText(String.valueOf(progress*10)+" KM");
			valid=String.valueOf(progress*10);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
}
