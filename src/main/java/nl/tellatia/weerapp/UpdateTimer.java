/*
 * Counts down once, sending "SEC59" through "SEC1" to the handler about every 0.98 seconds, and
 * then "SEC---".
 */
package nl.tellatia.weerapp;

import android.os.Handler;
import android.os.Message;

public class UpdateTimer extends Thread {
	
	startingPoint startingpoint;
	Handler demHandler;
	int sec = 59; 
	
	public UpdateTimer(startingPoint sp, Handler dem){
	
		startingpoint = sp;
		demHandler = dem;
	}
	
	/**
	 * The body is empty, so the countdown always runs to its end.
	 */
	public void setStop(){
	}
	
	public void run(){
		
		while (sec >0){
			Message msg1 = new Message();
	        msg1.obj="SEC"+String.valueOf(sec);
	        demHandler.sendMessage(msg1);
			try {
				sleep(980);
				} catch(Exception e){}
			
			sec --;
			}
		
		Message msg1 = new Message();
        msg1.obj="SEC"+"---";
        demHandler.sendMessage(msg1);		

		
	}
	
	
}
