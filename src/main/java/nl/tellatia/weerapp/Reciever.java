/*
 * Runs as a background thread that keeps a TCP connection to a weather server open and reconnects
 * forever, answering the server's line commands from the default shared preferences. run loops
 * between connect and listenForData. After a failed attempt it refreshes the address from a remote
 * text file and waits 20 seconds. Every status text and every received line reaches the Handler as
 * a Message whose obj is a String. The thread shares the socket s and the connected flag between
 * methods, and the public paused flag can be set from outside.
 */
package nl.tellatia.weerapp;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

public class Reciever extends Thread{
	BufferedReader input;
	
	public Boolean paused = false;
	Boolean connected = false;
	/**
	 * Raised once per loop pass, and so once per received line, while paused is true, and reset to
	 * 0 once paused is false.
	 */
	int pausecounter = 0; // teller om te kunnen zien wanneer well al voor langere tijd gepauzeerd wordt
	Socket s;
	startingPoint desp;
	Handler demHandler;
	String hetip;
	String regkey;
    
	
	/**
	 * Reads the address from sp at once, and run reads it again after its first delay.
	 */
	public Reciever(startingPoint sp, Handler mHandler, String regikey, boolean startPaused){
		
		desp = sp;
		demHandler = mHandler;
		hetip = desp.getIP();
		regkey = regikey;
		paused = startPaused;
		
	}
	
	public void run(){
		
        // The first status message still shows the address captured in the constructor, because
        // hetip is only re-read after it is sent.
        try {sleep(3000);} catch(Exception e){}
        
        Message msg1 = new Message();
        msg1.obj="Connecting to "+hetip+"...";
        demHandler.sendMessage(msg1);
        
        hetip = desp.getIP();
        // The loop never exits. When listenForData returns after a lost connection, the next pass
        // reconnects right away, and only a failed connect leads to the 20 second wait.
        while(1==1){
        
        	connected = connect();
        	
        	if(connected == true){
        		Log.d("Debug", "Receiver - connection established, start listenloop");
        		listenForData();
        	}
        	else{
        		Log.d("Debug", "Receiver - connection failed.. wait 20 sec...");
        		
        		hetip = refreshIPfromURL(hetip);
        		wait20Sec();
        	}
        
	        Message msg2 = new Message();
	        msg2.obj="Reconnecting to "+hetip+"...";
	        demHandler.sendMessage(msg2);
        }
	}
	
	/**
	 * Takes the first line of the remote file as the new address and also stores it under "ip" in
	 * the default preferences. Any exception during the fetch or the save leaves the caller's
	 * address in use.
	 */
	private String refreshIPfromURL(String oudeIP) {
		String s;
		try{
			 URL iptxt = new URL("https://www.weatherstation.example/ip.txt");
			 BufferedReader in = new BufferedReader(new InputStreamReader(iptxt.openStream()));
			 s = in.readLine();
			 in.close();
			 Log.d("Debug", "IP addr gathered: "+s);
			 SharedPreferences getPrefs = PreferenceManager.getDefaultSharedPreferences(desp.getBaseContext());
			 SharedPreferences.Editor edit2 = getPrefs.edit();
			 edit2.putString("ip", s); 
			 edit2.commit();
		}
		catch(Exception e){
			Log.d("DEBUG", "Receiver: Failed to get new IP from URL");
			s = oudeIP;
		}
		
		return s;
	}

	private void wait20Sec() {
		try {sleep(20000);} catch(Exception e){}
	}

	/**
	 * Returns true only when the connect call completes. Each failure type sends its own status
	 * text and returns false, so run decides on the retry.
	 */
	public boolean connect(){
		boolean succes = false;
		    try {
		    	Log.d("Debug", "RC: Now connecting to " +hetip);
		    	// Only one socket is kept open at a time.
		    	if(s != null){
		    		s.close(); // the previous attempt's socket
		    	}
		        s = new Socket();
		        // This 8 second read timeout is replaced with 100 seconds in listenForData before
		        // each read.
		        s.setSoTimeout(8000);
		        SocketAddress sockaddr = new InetSocketAddress(hetip, 10102);
		        s.connect(sockaddr, 10000); 
		        
		      Message msg1 = new Message();
		    	msg1.obj="Connection Established!";
		    	demHandler.sendMessage(msg1);
		    	succes = true;
		      }
		      catch(UnknownHostException e){
		      Message msg1 = new Message();
		      msg1.obj="Unknown host!";
		      demHandler.sendMessage(msg1);
		      }
		      catch(SocketTimeoutException e){
		          Message msg1 = new Message();
		          msg1.obj="Failed to connect";
		          demHandler.sendMessage(msg1);
		      }
		      catch(IOException e){
		          Message msg1 = new Message();
		          msg1.obj="Failed to reach host";
		          demHandler.sendMessage(msg1);
		      }
		    catch (Exception e) {
		    	Message msg1 = new Message();
		          msg1.obj="General exception!";
		          demHandler.sendMessage(msg1); 
		    }
		    return succes;
	}
	
	public void listenForData(){
		
		try {
			// The stream is decoded as Windows-1252.
			input = new BufferedReader(new InputStreamReader(s.getInputStream(), "Cp1252"));
			while(connected){
				if(paused){
					pausecounter++;
					Log.d("Debug", "Receiver -- Paused detected, increased counter to:"+String.valueOf(pausecounter));
				}
				else{
					Log.d("Debug", "Receiver -- Pause no longer detected, pausecounter is 0");
					pausecounter = 0;
				}
				// After more than 10 lines have arrived while paused, the thread stops reading and
				// sleeps in 20 second steps until paused turns false. For example, the 11th paused
				// line passes through, and the 12th pass blocks here.
				while(paused && (pausecounter > 10)){
					Log.d("Debug","Receiver -- listenfordata loop is pausing");
					wait20Sec();
				}
					
				
				Message msg;
		         // If no line arrives within 100 seconds, readLine throws SocketTimeoutException.
		         // The outer catch then ends the loop, and run reconnects.
		         s.setSoTimeout(100000);
		        String st="";
		          st=input.readLine();
		          
		          // Empty lines produce no Message. Any other line is forwarded as is, unless one
		          // of the three commands below replaces its text.
		          if(!st.equals("")) {
		        	  msg = new Message();
		        	  msg.obj=st;
		          if (st.equals("PING")){
		        	  //Een PING pakketje is aangekomen, ACK/PING terugsturen
		        	  try{            	  
		        	  PrintWriter output = new PrintWriter(s.getOutputStream(),true);
		        	  SharedPreferences getPrefs2 = PreferenceManager.getDefaultSharedPreferences(desp.getBaseContext());
		        	  // While "update" is "true", or not set at all, the server gets "alert"
		        	  // instead of "PONG". Once the ALERT handler sets it to "false", PINGs get
		        	  // "PONG".
		        	  if(getPrefs2.getString("update", "true").equals("true")){
		        		  output.println("alert"); 
		        	  }
		        	  else{
		        	  output.println("PONG");            	  
		        	  }
	           	  msg.obj="Pong sent";
		         
		          	} catch (Exception e){
		        	  
		          	Message msg1 = new Message();
		          	msg1.obj="Connection lost...";
		          	demHandler.sendMessage(msg1);
		          	connected = false;
		          	}
		          }
		          
		          if(st.equals("ALERT")){
		        	  
		        	  SharedPreferences getPrefs = PreferenceManager.getDefaultSharedPreferences(desp.getBaseContext());
		        	  String alertdata = getPrefs.getString("alerts", "None");
		        	  if(alertdata.equals("")){
		        		  alertdata = "None";
		        	  }
		        	  
		              String device = getPrefs.getString("deviceID", "19091989");
		        	  
		              try{
		            	  // The defaults differ from the PING check. An unset "update" counts as
		            	  // "true" there, but here it gives the "Initial" label.
		            	  if(getPrefs.getString("update", "false").equals("false")){
		            		  msg.obj="Initial alertdata sent";
		            	  }
		            	  else{
		            		  msg.obj="Alertdata sent";
		            	  }
		            	  PrintWriter output = new PrintWriter(s.getOutputStream(),true);
		            	  // The reply is one line in the form deviceID#alerts, with "None" sent
		            	  // when no alerts are stored.
		            	  output.println(device + "#" + alertdata);	
		            	  SharedPreferences.Editor edit = getPrefs.edit();
		            	  edit.putString("update", "false");
		            	  edit.commit();
		              }
		          	  catch (Exception e){
		          		Message msg1 = new Message();
		          		msg1.obj="Connection lost...";
		          		demHandler.sendMessage(msg1);
		          		connected = false;
		          	  							}
		          }
		          
		          if(st.equals("REGID")){
		        	  SharedPreferences getPrefs = PreferenceManager.getDefaultSharedPreferences(desp.getBaseContext());
	        	  	  String deviceID = getPrefs.getString("deviceID", "19091989");
		        	  String name = getPrefs.getString("name", "Unnamed");
		        	  // This local regkey hides the field of the same name. The push key sent
		        	  // comes from the "push" preference.
		        	  String regkey = getPrefs.getString("push", "Not registered");
		        	  String logindata = deviceID + "#" + name + "#" + regkey;	//Verstuur de profielinformatie van de gebruiker naar de server
		        	  try{
		        		  PrintWriter output = new PrintWriter(s.getOutputStream(),true);
			        	  output.println(logindata);
			        	  msg.obj="Profile sent";
		        	  }
		        	  catch (Exception e){
			        	  Message msg1 = new Message();
			              msg1.obj="Connection lost...";
			              demHandler.sendMessage(msg1);
			              connected = false;
		        	  }
		          }
		          
		          // One Message goes out per non-empty line, after any reply has been written.
		          demHandler.sendMessage(msg);
		          }
			}
		  }     catch (Exception e) {
	          Message msg1 = new Message();
	          msg1.obj="Connection lost...";
	          demHandler.sendMessage(msg1); 
	          connected = false;
	    }
		
		  Log.d("Debug", "Listening loop ending...");
	
	}
}
