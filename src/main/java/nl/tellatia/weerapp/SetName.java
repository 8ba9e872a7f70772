/*
 * Asks the user for a display name of letters only, 1 to 19 characters long. It then saves that
 * name and a device identifier under "name" and "deviceID" in the default shared preferences,
 * which Reciever later sends to the server. After saving, it opens startingPoint and finishes
 * itself, so Back does not return here.
 */
package nl.tellatia.weerapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Random;

public class SetName extends Activity implements View.OnClickListener {
	EditText ed;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setname);
		
		Button btn = (Button) findViewById(R.id.bnSubmit);
		ed=(EditText) findViewById(R.id.etName);
		btn.setOnClickListener(this);
		setupEdit();
		
	}
	
	public void setupEdit(){
		
		InputFilter filter = new InputFilter() {
		    // Rejects the whole inserted chunk if any character in it is not a letter. Pasting
		    // "Ab1" inserts nothing, while returning null keeps the typed text unchanged.
		    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		        for (int i = start; i < end; i++) { 
		            if (!Character.isLetter(source.charAt(i))) { 
		                return "";   // Append nothing to output. so its not allow input
		                        }
		                  }
		                        return null;  // Allow input as specified above
		                }        
		        };

		        ed.setFilters(new InputFilter[]{filter});
		
	}
	
	public void onClick(View view) {
	    Boolean succes = true;   
		
	    if(ed.getText().toString().equals("")){
	    	Context context = getApplicationContext();
        	int duration = Toast.LENGTH_LONG;
            CharSequence msg = getString(R.string.emptyname);
        	Toast toast = Toast.makeText(context, msg, duration);
        	toast.show();
        	succes = false;
		}
	    
	    // The filter does not limit length, so the check is done here. Names of 19 characters
	    // pass, and 20 are refused.
	    if(ed.length() > 19){
	    	Context context = getApplicationContext();
        	int duration = Toast.LENGTH_LONG;
            CharSequence msg = getString(R.string.longname);
        	Toast toast = Toast.makeText(context, msg, duration);
        	toast.show();
        	succes = false;
		}
	    
	    if(succes){
		TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		// When the telephony service gives no ID, it is replaced by a random number from 1 to
		// 999999999, stored as a string.
		String deviceID = telephonyManager.getDeviceId(); //Haal de deviceID van de huidige telefoon op. Dit nummer is uniek voor dit systeem.
	
		if(deviceID==null){ 
			deviceID = String.valueOf((new Random().nextInt(999999999)+1)); //Als er geen deviceID gevonden kan worden wordt er een random getal toegewezen
		}
		
		SharedPreferences getPrefs2 = PreferenceManager.getDefaultSharedPreferences(getBaseContext()); //Sla deviceID en naam lokaal op, deze worden nl. later nog gebruikt.
		 SharedPreferences.Editor edit = getPrefs2.edit();
		 edit.putString("name", ed.getText().toString());
		 edit.putString("deviceID", deviceID);  
		 edit.commit();

		Intent intent = new Intent(this, startingPoint.class);
		 startActivity(intent);
		 finish();
	    }
	}
	
}
