/*
 * Forwards straight to the startingPoint activity with the extra "light" set to "yes", then
 * finishes itself so it does not stay on the back stack.
 */
package nl.tellatia.weerapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class LightningStart extends Activity {
	  
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Intent myIntent = new Intent(this, startingPoint.class);
      
    	// Create a bundle object 
       Bundle b = new Bundle();
  
       b.putString("light", "yes");
       myIntent.putExtras(b);
  
       // Start new activity 
       startActivity(myIntent);
         
  
       // Close the current activity
        finish();

	}
}
