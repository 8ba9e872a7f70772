package nl.tellatia.weerapp;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class MapUpdater extends Thread{
	Handler demHandler;
	public MapUpdater (Handler mHandler) {
		demHandler = mHandler;
		 Log.d("Debug", "Mapupdater thread has been started!");
	}
	
	@Override
	public void run() {
		// Sends one message per minute until the thread is interrupted.
		while (true)
	    {
	      try
	      {
	        //Don't run too often
	        sleep(1*60000L);
	      }
	      catch (Exception ex)
	      {
	        return;
	      }
	      Message reply2 = new Message();
	      reply2.obj = "Update!";
	      demHandler.sendMessage(reply2);
	      
	    } // while
	  
		
	}
	
	
	
}
