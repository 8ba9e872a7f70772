/*
 * Edits or deletes one stored alert in the shared "alerts" string of name%threshold%persistent%
 * records, each ended by '#'. The launching intent must carry the alert's type, condition and
 * persistent text. setup selects the matching spinner entry, which stays disabled, and turns the
 * stored threshold back into a seekbar position. Seekbar changes rewrite valid just as in
 * AddAlert. Delete drops every record whose text contains the type's English name, and Save
 * replaces each such record; both set the update flag and close the screen.
 */
package nl.tellatia.weerapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

public class EditAlert extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener, SeekBar.OnSeekBarChangeListener {

	private Spinner alarmtypes;
	private Button save;
	private CheckBox persistent;
	private Button delete;
	private Button close;
	private LinearLayout linlay;
	private View line1;
	private View line2;
	private SeekBar seekbar;
	private TextView value;
	private TextView text1;
	private TextView condition;
	private String valid;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.edit);
	    alarmtypes=(Spinner)findViewById(R.id.spinner1);
	    alarmtypes.setOnItemSelectedListener(this);
	    close=(Button)findViewById(R.id.bnCancel1);
	    save=(Button)findViewById(R.id.bnSave1);
	    delete=(Button)findViewById(R.id.bnDelete1);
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
	    delete.setOnClickListener(this);
	    // Locking the spinner keeps the edited alert's type fixed; setup runs last because it
	    // writes to the views bound above.
	    alarmtypes.setEnabled(false);
	    setup();
	}

	/**
	 * Each type branch reverses AddAlert's progress mapping, then puts the stored condition back
	 * into valid, so saving without touching the seekbar writes the original text unchanged.
	 * Nothing happens when the intent has no extras; a missing type extra throws on type.equals.
	 */
	private void setup() {
	    Bundle b = this.getIntent().getExtras();
	    if(b!=null)
	    {
	    	String type=b.getString("type");
	     if(type.equals("High Temperature")||type.equals("Maximum Temperatuur"))
	     {
		     // The spinner position is set before the progress, so onProgressChanged, which
		     // branches on that position, formats the label for this type.
		     alarmtypes.setSelection(1);
		     condition.setText(getString(R.string.temphigh));
		     seekbar.setMax(40);
		     double val=Double.valueOf(b.getString("condition"));
		     // The cast drops the fraction: a stored "25.0" gives progress 25.
		     int progress=(int)val;
		     seekbar.setProgress(progress);
		     valid=b.getString("condition");
	     }
	     if(type.equals("Low Temperature")||type.equals("Minimum Temperatuur"))
	     {
		     alarmtypes.setSelection(2);
		     condition.setText(getString(R.string.templow));
		     seekbar.setMax(40);
		     double val=Double.valueOf(b.getString("condition"));
		     // Adds back AddAlert's offset of 20: a stored "-5.0" gives progress 15.
		     int progress=(int)val+20;
		     seekbar.setProgress(progress);
		     valid=b.getString("condition");
	     }
	     if(type.equals("Raining")||type.equals("Regen"))
	     {
		     alarmtypes.setSelection(3);
		     condition.setText(getString(R.string.raindetect));
		     // Yes/no types hide the seekbar and keep the stored condition text as it is.
		     seekbar.setVisibility(View.INVISIBLE);
		     value.setText("");
		     valid=b.getString("condition");
	     }
	     if(type.equals("Thunderstorms Detected")||type.equals("Onweerscellen"))
	     {
		     alarmtypes.setSelection(4);
		     condition.setText(getString(R.string.detected));
		     seekbar.setVisibility(View.INVISIBLE);
		     value.setText("");
		     valid=b.getString("condition");
	     }
	     if(type.equals("High Windspeed")||type.equals("Windsnelheid"))
	     {
		     alarmtypes.setSelection(5);
		     condition.setText(getString(R.string.highwind));
		     seekbar.setMax(69);
		     // Wind, rain rate and UV were stored as progress plus one, so one is taken off: a
		     // stored "35" gives progress 34. The condition must be an integer string, since
		     // Integer.valueOf rejects a decimal point.
		     int progress=Integer.valueOf(b.getString("condition"))-1;
		     seekbar.setProgress(progress);
		     valid=b.getString("condition");
	     }
	     if(type.equals("High Rainrate")||type.equals("Regenintensiteit"))
	     {
		     alarmtypes.setSelection(6);
		     condition.setText(getString(R.string.highrain));
		     seekbar.setMax(51);
		     int progress=Integer.valueOf(b.getString("condition"))-1;
		     seekbar.setProgress(progress);
		     valid=b.getString("condition");
	     }
	     if(type.equals("High UV")||type.equals("UV Straling"))
	     {
		     alarmtypes.setSelection(7);
		     condition.setText(getString(R.string.highuv));
		     seekbar.setMax(9);
		     int progress=Integer.valueOf(b.getString("condition"))-1;
		     seekbar.setProgress(progress);
		     valid=b.getString("condition");
	     }
	     if(type.equals("Fog")||type.equals("Mist"))
	     {
		     alarmtypes.setSelection(8);
		     condition.setText(getString(R.string.fogdetect));
		     seekbar.setVisibility(View.INVISIBLE);
		     value.setText("");
		     valid=b.getString("condition");
	     }
	     if(type.equals("Thunderstorm Proximity")||type.equals("Afstand Onweer"))
	     {
		     alarmtypes.setSelection(9);
		     condition.setText(getString(R.string.stormclose));
		     seekbar.setMax(40);
		     // Proximity was stored as progress times ten, so "100" gives 10; integer division
		     // drops any remainder.
		     int progress=Integer.valueOf(b.getString("condition"))/10;
		     seekbar.setProgress(progress);
		     valid=b.getString("condition");
	     }
	     
	     // The box is ticked only when the persistent extra equals the persistenttrue string; any
	     // other text unticks it, and a missing extra throws.
	     if(b.getString("persistent").equals(getString(R.string.persistenttrue)))
	     {
	    	 persistent.setChecked(true);
	     }
	     else{persistent.setChecked(false);}
	    }
	}
	
	/**
	 * Uses the same Dutch-to-English mapping as AddAlert, so matching finds records under the name
	 * they were written with.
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
	   // The finish call after the switch runs for every button, so Delete, Cancel and Save all
	   // close the screen.
	   switch (source.getId()){case R.id.bnDelete1:
		   SharedPreferences getPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		   String alertstring=getPrefs.getString("alerts", "");
		   // Splitting on '#' gives one record per element. Kept records are rejoined with '#', so
		   // deleting High UV from "High UV%5%false%#High Windspeed%35%true%#" leaves "High
		   // Windspeed%35%true%#".
		   String[] alerts=alertstring.split("#");
		   String newalerts="";
		   for(int i=0;i<alerts.length;i++)
		   {
			   // The match is a substring test, so every record containing the name is removed,
			   // not only the first.
			   if(!alerts[i].contains(getAlarmName()))
			   {
				   newalerts=newalerts+alerts[i]+"#";
			   }
		   }
		   SharedPreferences.Editor e = getPrefs.edit();
		   e.putString("alerts", newalerts);
		   e.putString("update", "true");
		   e.commit();
		   
		    Context context = getApplicationContext();
			CharSequence msg = getString(R.string.deleted);
			int duration = Toast.LENGTH_LONG;

			Toast toast = Toast.makeText(context, msg, duration);
			toast.show();
			msg=getString(R.string.saving);
			toast = Toast.makeText(context, msg, duration);
			toast.show();
		   break;
		   
		   case R.id.bnCancel1:
			   break;
		   case R.id.bnSave1:
			   SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			   String alertstring2=prefs.getString("alerts", "");
			   Log.d("Debug",alertstring2);
			   String newalerts2="";
			   String[] alerts2=alertstring2.split("#");
			   // Records are rebuilt in their stored order, so the edited alert keeps its place in
			   // the list.
			   for(int i=0;i<alerts2.length;i++)
			   {
				   if(!alerts2[i].contains(getAlarmName()))
				   {
					   newalerts2=newalerts2+alerts2[i]+"#";
				   }
				   else
				   {
					   // Each matching record is replaced by a fresh one; editing High UV to 7
					   // with persistent ticked writes "High UV%7%true%#".
					   newalerts2=newalerts2+getAlarmName()+"%"+valid+"%"+String.valueOf(persistent.isChecked())+"%#";
				   }
			   }
			   Log.d("Debug",newalerts2);
			   SharedPreferences.Editor f = prefs.edit();
			   f.putString("alerts", newalerts2);
			   // Sets update to "true" in the same commit as the new list, as AddAlert does.
			   f.putString("update", "true");
			   f.commit();
			   
			   context = getApplicationContext();
				msg = getString(R.string.saving);
				duration = Toast.LENGTH_LONG;

				Toast toast2 = Toast.makeText(context, msg, duration);
				toast2.show();
			   break;
		   }
		   finish();
	}

	/**
	 * Does nothing: unlike AddAlert, visibility and seekbar range are set once by setup rather
	 * than on each selection.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Turns progress into threshold text by spinner position, exactly as AddAlert does; setup
		// holds the reverse mapping.
		if(alarmtypes.getSelectedItemPosition()==1)
		{
			String tekst=String.valueOf(progress+0D);
			valid=tekst;
			value.setText(tekst.replace(".", ",")+" "+ ((char) 0x00B0)+"C");
		}
		if(alarmtypes.getSelectedItemPosition()==2)
		{
			String tekst=String.valueOf(progress-20+0D);
			valid=tekst;
			value.setText(tekst.replace(".", ",")+" "+ ((char) 0x00B0)+"C");
		}
		if(alarmtypes.getSelectedItemPosition()==3)
		{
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
			// Progress 10 shows "100 KM" and stores "100".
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
