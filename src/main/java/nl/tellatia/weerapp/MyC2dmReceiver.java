/*
 * Receives cloud-to-device messaging broadcasts and turns them into saved settings, UDP datagrams
 * and status-bar notifications. A registration result is stored in the default shared preferences
 * and, once a device ID is set, sent to a configured server as "deviceID#name#registrationID". A
 * pushed message is read through its "payload" text. Keywords in the payload pick a fixed
 * notification id, and the "alerts" preference decides whether an "Alarm" stays on screen.
 * alarmCancel then schedules a ClearNoti broadcast for that id. handleMessage stores the context
 * in thecontext, which checkPersistent and alarmCancel read, so on a given instance they depend on
 * handleMessage having run first.
 */
package nl.tellatia.weerapp;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Calendar;
import java.util.Locale;

public class MyC2dmReceiver extends BroadcastReceiver{
	/**
	 * Set only by handleMessage and null until then; checkPersistent and alarmCancel both read it
	 * to reach preferences, PendingIntents and the alarm service.
	 */
	Context thecontext;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Only the registration-result and message-received actions are acted on; a broadcast with
		// any other action passes through without effect.
		if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
			
			// The Notification is for the registration of this applicaton
			
			handleRegistration(context, intent);
				
		} else if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
			
			// The notification is a push message of alert types
	        
			handleMessage(context, intent);
			
		}
	}
	
	/**
	 * The three outcomes are tested in a fixed order (error, then unregistered, then a new ID), so
	 * an intent carrying an error is never treated as a registration even if it also holds an ID.
	 */
	private void handleRegistration(Context context, Intent intent) {
		String registrationID = intent.getStringExtra("registration_id");
		
		// Notification is Registration ONLY
		
		if (intent.getStringExtra("error") != null) {

			// Registration failed
			
			notifyUser(context,"Registration failed");
			// A known error code gets a second, specific toast after the generic one, for example
			// "Registration failed" then "Invalid sender"; an unrecognised code gets only the
			// generic toast.
			String error = intent.getStringExtra("error");
			if ("SERVICE_NOT_AVAILABLE".equals(error)) {
				notifyUser(context,"Service not available");
			} else if ("ACCOUNT_MISSING".equals(error)) {
				notifyUser(context,"Account missing");
			} else if ("AUTHENTICATION_FAILED".equals(error)) {
				notifyUser(context,"Authentication failed");
			} else if ("TOO_MANY_REGISTRATIONS".equals(error)) {
				notifyUser(context,"Too many registrations");
			} else if ("INVALID_SENDER".equals(error)) {
				notifyUser(context,"Invalid sender");
			} else if ("PHONE_REGISTRATION_ERROR".equals(error)) {
				notifyUser(context,"Phone registration error");
			}
		} else if (intent.getStringExtra("unregistered") != null) {

			// Unregistration done
			
			notifyUser(context,"Unregistration complete");
		} else if (registrationID != null) {

			// Send this registrationID to SOCKETSERVER

			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			// The new registration ID is saved under "push" before any network step, so it is kept
			// even when the datagram below cannot be sent.
			Editor edit = prefs.edit();
			// Registration ID for this device
			edit.putString("push", registrationID);
			// commit() writes synchronously, so the value is on disk before the receiver carries
			// on.
			edit.commit();

			// "none" is the default used when no device ID has been stored; in that case the ID is
			// only saved locally and nothing is sent.
			if (!prefs.getString("deviceID", "none").equals("none")) {
			// Fields are joined with '#'; with deviceID "A1" and no saved name the message becomes
			// "A1#Unnamed#" followed by the registration ID.
			String information = prefs.getString("deviceID", "none")
					+ "#" + prefs.getString("name", "Unnamed") + "#"
					+ registrationID;
			// Protocol DeviceID#Name#Registration-ID
			
			String ipaddress = prefs.getString("ip", "203.0.113.10");
			
			// Socket Sending
			
			DatagramSocket Csocket = null;
			// UDP is fire-and-forget: one datagram is sent, no reply is read, and any exception
			// from the lookup or the send ends the attempt at the catch.
			try {
				Csocket = new DatagramSocket();
				InetAddress IPAddress = InetAddress
						.getByName(ipaddress);

				// getBytes() with no argument encodes using the platform default charset.
				byte[] send_data = information.getBytes();

				// The server address comes from the "ip" preference, while the destination port is
				// fixed at 10250.
				DatagramPacket send_packet = new DatagramPacket(
						send_data, send_data.length, IPAddress, 10250);
				// Socketport
				
				Csocket.send(send_packet);
			} catch (Exception ex) {

			} finally {
				// Closing in finally releases the socket whether the send succeeded or threw.
				if (Csocket != null) {
					Csocket.close();
				}
			}
			}
		}
	}
	
	/**
	 * Shows msg as a long toast; it is used for registration outcomes only, not for pushed
	 * messages.
	 */
	protected void notifyUser(Context ctx, String msg) {
		CharSequence text = msg;
		int duration = Toast.LENGTH_LONG;

		Toast toast = Toast.makeText(ctx, text, duration);
		toast.show();
	}
	
	/**
	 * The "alerts" preference holds '#'-separated entries, each split on '%' with the third field
	 * read as the persistence flag. The first entry containing the alert name decides. With "High
	 * Temperature%a%false#Fog%b%true" and alert "Fog", the first entry does not match, the second
	 * does and its third field "true" gives true. When nothing matches, including an empty
	 * preference (split yields one empty entry), the result stays true. A matching entry needs at
	 * least three '%' fields, and thecontext must already be set.
	 */
	public boolean checkPersistent(String alert) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(thecontext);
		String alerts[] = prefs.getString("alerts", "").split("#");
		boolean persistent = true;
		for (int i = 0; i < alerts.length; i++) {
			String specAlert[] = alerts[i].split("%");
			// The alert name is searched in the whole entry, not just its first field, so a name
			// that also appears inside another entry's text can match that entry first.
			if (alerts[i].contains(alert)) {
				if (specAlert[2].equals("true")) {
					persistent = true;
				} else {
					persistent = false;
				}
				break;
			}
		}
		return persistent;
	}
	
	private void handleMessage(Context context, Intent intent) {
		// Kept so checkPersistent and alarmCancel, which take no context parameter, can reach
		// preferences and system services.
		thecontext = context;
		
		String action = intent.getAction();
		// Only the receive action is processed; onReceive already routes only that action here.
		if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {

			// The "payload" extra must be present, since contains() is called on it right away.
			String payload = intent.getStringExtra("payload");
			Boolean alertpush = true;
			Boolean alertVibrate = true;
			// "UPDATE" is stripped from the text shown. alertpush=false then suppresses vibration
			// and lights only on the "Alarm" paths; the end-of-alarm paths test alertVibrate
			// alone.
			if (payload.contains("UPDATE")) {
				
				// Special payload, notify without vibration
				
				payload = payload.replace("UPDATE", "");
				alertpush = false;
			}
			
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			
			// "checkVibrate" defaults to true, so vibration stays on until the user turns it off.
			if (!prefs.getBoolean("checkVibrate", true)) {
				alertVibrate = false;
			}
			

	        // One Notification object serves every keyword block below, and flags and defaults are
	        // only ever OR-ed in. A payload matching two keywords therefore carries the first
	        // block's flags into the second block's notification.
	        NotificationManager notificationManager = (NotificationManager) context
	        .getSystemService(Context.NOTIFICATION_SERVICE);

	        // Weather alert notification
	        Notification weatherNotification = 
		    		new Notification(R.drawable.android_icon, payload, 
		    				System.currentTimeMillis());

		    // The port is read as everything after the first five characters, so the code expects
		    // the payload to start with "CHECK". "CHECK4000" sends the text "4000" to port 4000 on
		    // the "ip" server. A non-numeric remainder makes Integer.valueOf throw, which the
		    // catch absorbs before any datagram is sent.
		    if (payload.contains("CHECK")) {
		    	
		    	// Server is checking if we're still here?
		    	
		    	// Answer the server on the port given in the payload
				
				DatagramSocket Csocket = null;
				try {
					Csocket = new DatagramSocket();
					InetAddress IPAddress = InetAddress
							.getByName(prefs.getString("ip", "203.0.113.10"));
					
					// The same remainder serves as both the datagram body and the destination
					// port.
					String sendport = payload.substring(5);
					byte[] send_data = sendport.getBytes();

					DatagramPacket send_packet = new DatagramPacket(
							send_data, send_data.length, IPAddress,
							Integer.valueOf(payload
									.substring(5)));
					
					Csocket.send(send_packet);

				} catch (Exception ex) {

				} finally {
					if (Csocket != null) {
						Csocket.close();
					}
				}
				
				// Refresh the registration
				
				Intent registrationIntent = 
						new Intent("com.google.android.c2dm.intent.REGISTER");
			    // Re-registration asks for a new ID. The "app" extra carries a PendingIntent
			    // identifying this package, "sender" names the push account, and setPackage
			    // directs the request to the services package. The result arrives later as a
			    // registration broadcast handled by handleRegistration. Execution then continues
			    // into the keyword checks below.
			    registrationIntent.putExtra("app", PendingIntent.getBroadcast
			    		(thecontext, 0, new Intent(), 0));
	                
			    registrationIntent.putExtra("sender", "alerts@mail.example");
			    registrationIntent.setPackage("com.google.android.gsf");
			        
			    context.startService(registrationIntent);
		    }
			
		    // Title Allocation
			
			String title = "Weather Alert";
			// getDisplayLanguage() names the language in the default locale's own language, so a
			// Dutch default locale yields "Nederlands" and switches the title; every other
			// language keeps the English title.
			String locale = Locale.getDefault().getDisplayLanguage();
			if (locale.equals("Nederlands")) {
				title = "Weer Alarm";
			}
        	
        	// New weather push OK.. let's see what's comin!
			
        	if (payload.contains("Hoge temperatuur")) {
				if (payload.contains("Alarm")) {
					// The English name here must appear in the user's "alerts" entry for this
					// alert, otherwise checkPersistent falls back to true.
					if (checkPersistent("High Temperature")) {
						
						// Temperature above THRESHOLD
						
						Intent intent2 = new Intent(context, startingPoint.class);
						// ONGOING_EVENT and NO_CLEAR together keep the alert from being swiped
						// away or removed by "clear all"; only a cancel by id, such as the
						// scheduled one, takes it down.
						weatherNotification.flags |= Notification.FLAG_ONGOING_EVENT;
							weatherNotification.flags |= Notification.FLAG_NO_CLEAR;
							PendingIntent launchIntent2 = PendingIntent.getActivity(context, 0, intent2,
									0);
							weatherNotification.setLatestEventInfo(context, title, payload,
									launchIntent2);
							// '&' on two Booleans unboxes both; vibration and lights are added
							// only when the message is not an UPDATE and the user allows
							// vibration.
							if (alertpush & alertVibrate) {
							weatherNotification.defaults |= Notification.DEFAULT_VIBRATE;
							
							weatherNotification.ledARGB = 0xff00ff00;
							weatherNotification.ledOnMS = 300;
							weatherNotification.ledOffMS = 1000;
							weatherNotification.flags |= Notification.FLAG_SHOW_LIGHTS;

							}
							notificationManager.notify(11, weatherNotification);
							// Schedules removal of id 11 sixty minutes from now; a later
							// alarmCancel for the same id replaces this timer.
							alarmCancel(11, 60);
					} else {
						// The dismissible variant sets AUTO_CANCEL so a tap removes it; no timed
						// clear is scheduled here.
						Intent intent2 = new Intent(context, startingPoint.class);
						weatherNotification.flags |= Notification.FLAG_AUTO_CANCEL;
						PendingIntent launchIntent2 = PendingIntent.getActivity(context, 0, intent2,
								0);
						weatherNotification.setLatestEventInfo(context, title, payload,
								launchIntent2);
						if (alertpush & alertVibrate) {
								weatherNotification.defaults |= Notification.DEFAULT_VIBRATE;
								weatherNotification.ledARGB = 0xff00ff00;
								weatherNotification.ledOnMS = 300;
								weatherNotification.ledOffMS = 1000;
								weatherNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
						}
						notificationManager.notify(11, weatherNotification);
					}
					
				} else {
					
					Intent intent2 = new Intent(context, startingPoint.class);
					weatherNotification.flags |= Notification.FLAG_AUTO_CANCEL;
					// Any earlier alert under id 11, possibly ongoing, is removed before the end
					// notice is posted under the same id.
					notificationManager.cancel(11);
					PendingIntent launchIntent2 = PendingIntent.getActivity(context, 0, intent2,
							0);
					weatherNotification.setLatestEventInfo(context, title, payload,
							launchIntent2);
					// Here only the user's vibrate setting applies, while the lights below are set
					// unconditionally, even for an UPDATE payload.
					if (alertVibrate) {
					weatherNotification.defaults |= Notification.DEFAULT_VIBRATE;
					}
					weatherNotification.ledARGB = 0xff00ff00;
					weatherNotification.ledOnMS = 300;
					weatherNotification.ledOffMS = 1000;
					weatherNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
					
					// No alarm anymore: replace the persistent notification
					
					notificationManager.notify(11, weatherNotification);
					// With time=1 the end notice disappears about a minute later and replaces any
					// pending 60-minute clear for id 11.
					alarmCancel(11, 1);
				}
			}
        	
        	// Same pattern as the high-temperature block, using id 12 and the "Low Temperature"
        	// alerts entry.
        	if (payload.contains("Lage temperatuur")) {
				if (payload.contains("Alarm")) {
					if (checkPersistent("Low Temperature")) {
						
						// Temperature below THRESHOLD
						
						Intent intent2 = new Intent(context, startingPoint.class);
						weatherNotification.flags |= Notification.FLAG_ONGOING_EVENT;
							weatherNotification.flags |= Notification.FLAG_NO_CLEAR;
							PendingIntent launchIntent2 = PendingIntent.getActivity(context, 0, intent2,
									0);
							weatherNotification.setLatestEventInfo(context, title, payload,
									launchIntent2);
							if (alertpush & alertVibrate) {
							weatherNotification.defaults |= Notification.DEFAULT_VIBRATE;
							
							weatherNotification.ledARGB = 0xff00ff00;
							weatherNotification.ledOnMS = 300;
							weatherNotification.ledOffMS = 1000;
							weatherNotification.flags |= Notification.FLAG_SHOW_LIGHTS;

							}
							notificationManager.notify(12, weatherNotification);
							alarmCancel(12, 60);
					} else {
						Intent intent2 = new Intent(context, startingPoint.class);
						weatherNotification.flags |= Notification.FLAG_AUTO_CANCEL;
						PendingIntent launchIntent2 = PendingIntent.getActivity(context, 0, intent2,
								0);
						weatherNotification.setLatestEventInfo(context, title, payload,
								launchIntent2);
						if (alertpush & alertVibrate) {
								weatherNotification.defaults |= Notification.DEFAULT_VIBRATE;
								weatherNotification.ledARGB = 0xff00ff00;
								weatherNotification.ledOnMS = 300;
								weatherNotification.ledOffMS = 1000;
								weatherNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
						}
						notificationManager.notify(12, weatherNotification);
					}
					
				} else {
					
					Intent intent2 = new Intent(context, startingPoint.class);
					weatherNotification.flags |= Notification.FLAG_AUTO_CANCEL;
					notificationManager.cancel(12);
					PendingIntent launchIntent2 = PendingIntent.getActivity(context, 0, intent2,
							0);
					weatherNotification.setLatestEventInfo(context, title, payload,
							launchIntent2);
					if (alertVibrate) {
					weatherNotification.defaults |= Notification.DEFAULT_VIBRATE;
					}
					weatherNotification.ledARGB = 0xff00ff00;
					weatherNotification.ledOnMS = 300;
					weatherNotification.ledOffMS = 1000;
					weatherNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
					
					// No alarm anymore: replace the persistent notification
					
					notificationManager.notify(12, weatherNotification);
					alarmCancel(12, 1);
				}
			}
			
        	// Either keyword selects id 18 and the "Raining" entry.
        	if (payload.contains("regent") || payload.contains("sneeuw")) {
				if (payload.contains("Alarm")) {
					if (checkPersistent("Raining")) {
						
						// New rain/snow, persistent notification
						
						Intent intent2 = new Intent(context, startingPoint.class);
						weatherNotification.flags |= Notification.FLAG_ONGOING_EVENT;
							weatherNotification.flags |= Notification.FLAG_NO_CLEAR;
							PendingIntent launchIntent2 = PendingIntent.getActivity(context, 0, intent2,
									0);
							weatherNotification.setLatestEventInfo(context, title, payload,
									launchIntent2);
							if (alertpush & alertVibrate) {
							weatherNotification.defaults |= Notification.DEFAULT_VIBRATE;
							weatherNotification.ledARGB = 0xff00ff00;
							weatherNotification.ledOnMS = 300;
							weatherNotification.ledOffMS = 1000;
							weatherNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
							}
							notificationManager.notify(18, weatherNotification);
							alarmCancel(18, 60);
					} else {
						
						// Raining, notification that can be dismissed
						
						Intent intent2 = new Intent(context, LightningStart.class);
						weatherNotification.flags |= Notification.FLAG_AUTO_CANCEL;
						PendingIntent launchIntent2 = PendingIntent.getActivity(context, 0, intent2,
								0);
						weatherNotification.setLatestEventInfo(context, title, payload,
								launchIntent2);
						if (alertpush & alertVibrate) {
								weatherNotification.defaults |= Notification.DEFAULT_VIBRATE;
								weatherNotification.ledARGB = 0xff00ff00;
								weatherNotification.ledOnMS = 300;
								weatherNotification.ledOffMS = 1000;
								weatherNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
						}
						notificationManager.notify(18, weatherNotification);
					}
					
				} else {
					
					Intent intent2 = new Intent(context, startingPoint.class);
					weatherNotification.flags |= Notification.FLAG_AUTO_CANCEL;
					notificationManager.cancel(18);
					PendingIntent launchIntent2 = PendingIntent.getActivity(context, 0, intent2,
							0);
					weatherNotification.setLatestEventInfo(context, title, payload,
							launchIntent2);
					if (alertVibrate) {
					weatherNotification.defaults |= Notification.DEFAULT_VIBRATE;
					}
					weatherNotification.ledARGB = 0xff00ff00;
					weatherNotification.ledOnMS = 300;
					weatherNotification.ledOffMS = 1000;
					weatherNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
					
					// No alarm anymore: replace the persistent notification
					
					notificationManager.notify(18, weatherNotification);
					alarmCancel(18, 1);
				}
			}
        	
        	// Uses id 13; both "Alarm" variants open LightningStart, while the end notice opens
        	// startingPoint.
        	if (payload.contains("Onweersbuien gedetecteerd")) {
				if (payload.contains("Alarm")) {
					if (checkPersistent("Thunderstorms Detected")) {
						
						// Onweer gedetecteerd?
						
						Intent intent2 = new Intent(context, LightningStart.class);
						weatherNotification.flags |= Notification.FLAG_ONGOING_EVENT;
							weatherNotification.flags |= Notification.FLAG_NO_CLEAR;
							PendingIntent launchIntent2 = PendingIntent.getActivity(context, 0, intent2,
									0);
							weatherNotification.setLatestEventInfo(context, title, payload,
									launchIntent2);
							if (alertpush & alertVibrate) {
							weatherNotification.defaults |= Notification.DEFAULT_VIBRATE;
							
							weatherNotification.ledARGB = 0xff00ff00;
							weatherNotification.ledOnMS = 300;
							weatherNotification.ledOffMS = 1000;
							weatherNotification.flags |= Notification.FLAG_SHOW_LIGHTS;

							}
							notificationManager.notify(13, weatherNotification);
							alarmCancel(13, 60);
					} else {
						Intent intent2 = new Intent(context, LightningStart.class);
						weatherNotification.flags |= Notification.FLAG_AUTO_CANCEL;
						PendingIntent launchIntent2 = PendingIntent.getActivity(context, 0, intent2,
								0);
						weatherNotification.setLatestEventInfo(context, title, payload,
								launchIntent2);
						if (alertpush & alertVibrate) {
								weatherNotification.defaults |= Notification.DEFAULT_VIBRATE;
								weatherNotification.ledARGB = 0xff00ff00;
								weatherNotification.ledOnMS = 300;
								weatherNotification.ledOffMS = 1000;
								weatherNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
						}
						notificationManager.notify(13, weatherNotification);
					}
					
				} else {
					
					Intent intent2 = new Intent(context, startingPoint.class);
					weatherNotification.flags |= Notification.FLAG_AUTO_CANCEL;
					notificationManager.cancel(13);
					PendingIntent launchIntent2 = PendingIntent.getActivity(context, 0, intent2,
							0);
					weatherNotification.setLatestEventInfo(context, title, payload,
							launchIntent2);
					if (alertVibrate) {
					weatherNotification.defaults |= Notification.DEFAULT_VIBRATE;
					}
					weatherNotification.ledARGB = 0xff00ff00;
					weatherNotification.ledOnMS = 300;
					weatherNotification.ledOffMS = 1000;
					weatherNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
					
					// No alarm anymore: replace the persistent notification
					
					notificationManager.notify(13, weatherNotification);
					alarmCancel(13, 1);
				}
			}
        	
        	// Same pattern with id 14 and the "High Windspeed" entry.
        	if (payload.contains("Hoge windsnelheid")) {
				if (payload.contains("Alarm")) {
					if (checkPersistent("High Windspeed")) {
						
						// Windspeed above THRESHOLD
						
						Intent intent2 = new Intent(context, startingPoint.class);
						weatherNotification.flags |= Notification.FLAG_ONGOING_EVENT;
							weatherNotification.flags |= Notification.FLAG_NO_CLEAR;
							PendingIntent launchIntent2 = PendingIntent.getActivity(context, 0, intent2,
									0);
							weatherNotification.setLatestEventInfo(context, title, payload,
									launchIntent2);
							if (alertpush & alertVibrate) {
							weatherNotification.defaults |= Notification.DEFAULT_VIBRATE;
							
							weatherNotification.ledARGB = 0xff00ff00;
							weatherNotification.ledOnMS = 300;
							weatherNotification.ledOffMS = 1000;
							weatherNotification.flags |= Notification.FLAG_SHOW_LIGHTS;

							}
							notificationManager.notify(14, weatherNotification);
							alarmCancel(14, 60);
					} else {
						Intent intent2 = new Intent(context, startingPoint.class);
						weatherNotification.flags |= Notification.FLAG_AUTO_CANCEL;
						PendingIntent launchIntent2 = PendingIntent.getActivity(context, 0, intent2,
								0);
						weatherNotification.setLatestEventInfo(context, title, payload,
								launchIntent2);
						if (alertpush & alertVibrate) {
								weatherNotification.defaults |= Notification.DEFAULT_VIBRATE;
								weatherNotification.ledARGB = 0xff00ff00;
								weatherNotification.ledOnMS = 300;
								weatherNotification.ledOffMS = 1000;
								weatherNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
						}
						notificationManager.notify(14, weatherNotification);
					}
					
				} else {
					
					Intent intent2 = new Intent(context, startingPoint.class);
					weatherNotification.flags |= Notification.FLAG_AUTO_CANCEL;
					notificationManager.cancel(14);
					PendingIntent launchIntent2 = PendingIntent.getActivity(context, 0, intent2,
							0);
					weatherNotification.setLatestEventInfo(context, title, payload,
							launchIntent2);
					if (alertVibrate) {
					weatherNotification.defaults |= Notification.DEFAULT_VIBRATE;
					}
					weatherNotification.ledARGB = 0xff00ff00;
					weatherNotification.ledOnMS = 300;
					weatherNotification.ledOffMS = 1000;
					weatherNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
					
					// No alarm anymore: replace the persistent notification
					
					notificationManager.notify(14, weatherNotification);
					alarmCancel(14, 1);
				}
			}
        	
        	// Same pattern with id 15 and the "High Rainrate" entry.
        	if (payload.contains("Hoge regenintensiteit")) {
				if (payload.contains("Alarm")) {
					if (checkPersistent("High Rainrate")) {
						
						// Rainrate above THRESHOLD
						
						Intent intent2 = new Intent(context, startingPoint.class);
						weatherNotification.flags |= Notification.FLAG_ONGOING_EVENT;
							weatherNotification.flags |= Notification.FLAG_NO_CLEAR;
							PendingIntent launchIntent2 = PendingIntent.getActivity(context, 0, intent2,
									0);
							weatherNotification.setLatestEventInfo(context, title, payload,
									launchIntent2);
							if (alertpush & alertVibrate) {
							weatherNotification.defaults |= Notification.DEFAULT_VIBRATE;
							
							weatherNotification.ledARGB = 0xff00ff00;
							weatherNotification.ledOnMS = 300;
							weatherNotification.ledOffMS = 1000;
							weatherNotification.flags |= Notification.FLAG_SHOW_LIGHTS;

							}
							notificationManager.notify(15, weatherNotification);
							alarmCancel(15, 60);
					} else {
						Intent intent2 = new Intent(context, startingPoint.class);
						weatherNotification.flags |= Notification.FLAG_AUTO_CANCEL;
						PendingIntent launchIntent2 = PendingIntent.getActivity(context, 0, intent2,
								0);
						weatherNotification.setLatestEventInfo(context, title, payload,
								launchIntent2);
						if (alertpush & alertVibrate) {
								weatherNotification.defaults |= Notification.DEFAULT_VIBRATE;
								weatherNotification.ledARGB = 0xff00ff00;
								weatherNotification.ledOnMS = 300;
								weatherNotification.ledOffMS = 1000;
								weatherNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
						}
						notificationManager.notify(15, weatherNotification);
					}
					
				} else {
					
					Intent intent2 = new Intent(context, startingPoint.class);
					weatherNotification.flags |= Notification.FLAG_AUTO_CANCEL;
					notificationManager.cancel(15);
					PendingIntent launchIntent2 = PendingIntent.getActivity(context, 0, intent2,
							0);
					weatherNotification.setLatestEventInfo(context, title, payload,
							launchIntent2);
					if (alertVibrate) {
					weatherNotification.defaults |= Notification.DEFAULT_VIBRATE;
					}
					weatherNotification.ledARGB = 0xff00ff00;
					weatherNotification.ledOnMS = 300;
					weatherNotification.ledOffMS = 1000;
					weatherNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
					
					// No alarm anymore: replace the persistent notification
					
					notificationManager.notify(15, weatherNotification);
					alarmCancel(15, 1);
				}
			}
        	
        	// Same pattern with id 16 and the "High UV" entry.
        	if (payload.contains("UV straling")) {
				if (payload.contains("Alarm")) {
					if (checkPersistent("High UV")) {
						
						// UV above THRESHOLD
						
						Intent intent2 = new Intent(context, startingPoint.class);
						weatherNotification.flags |= Notification.FLAG_ONGOING_EVENT;
							weatherNotification.flags |= Notification.FLAG_NO_CLEAR;
							PendingIntent launchIntent2 = PendingIntent.getActivity(context, 0, intent2,
									0);
							weatherNotification.setLatestEventInfo(context, title, payload,
									launchIntent2);
							if (alertpush & alertVibrate) {
							weatherNotification.defaults |= Notification.DEFAULT_VIBRATE;
							
							weatherNotification.ledARGB = 0xff00ff00;
							weatherNotification.ledOnMS = 300;
							weatherNotification.ledOffMS = 1000;
							weatherNotification.flags |= Notification.FLAG_SHOW_LIGHTS;

							}
							notificationManager.notify(16, weatherNotification);
							alarmCancel(16, 60);
					} else {
						Intent intent2 = new Intent(context, startingPoint.class);
						weatherNotification.flags |= Notification.FLAG_AUTO_CANCEL;
						PendingIntent launchIntent2 = PendingIntent.getActivity(context, 0, intent2,
								0);
						weatherNotification.setLatestEventInfo(context, title, payload,
								launchIntent2);
						if (alertpush & alertVibrate) {
								weatherNotification.defaults |= Notification.DEFAULT_VIBRATE;
								weatherNotification.ledARGB = 0xff00ff00;
								weatherNotification.ledOnMS = 300;
								weatherNotification.ledOffMS = 1000;
								weatherNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
						}
						notificationManager.notify(16, weatherNotification);
					}
					
				} else {
					
					Intent intent2 = new Intent(context, startingPoint.class);
					weatherNotification.flags |= Notification.FLAG_AUTO_CANCEL;
					notificationManager.cancel(16);
					PendingIntent launchIntent2 = PendingIntent.getActivity(context, 0, intent2,
							0);
					weatherNotification.setLatestEventInfo(context, title, payload,
							launchIntent2);
					if (alertVibrate) {
					weatherNotification.defaults |= Notification.DEFAULT_VIBRATE;
					}
					weatherNotification.ledARGB = 0xff00ff00;
					weatherNotification.ledOnMS = 300;
					weatherNotification.ledOffMS = 1000;
					weatherNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
					
					// No alarm anymore: replace the persistent notification
					
					notificationManager.notify(16, weatherNotification);
					alarmCancel(16, 1);
				}
			}
        	
        	// Same pattern with id 21 and the "Fog" entry.
        	if (payload.contains("mistig")) {
				if (payload.contains("Alarm")) {
					if (checkPersistent("Fog")) {
						
						// Onmiddelijk mistbankwaarschuwing.
						
						notificationManager.cancel(21);
						Intent intent2 = new Intent(context, startingPoint.class);
						weatherNotification.flags |= Notification.FLAG_ONGOING_EVENT;
							weatherNotification.flags |= Notification.FLAG_NO_CLEAR;
							PendingIntent launchIntent2 = PendingIntent.getActivity(context, 0, intent2,
									0);
							weatherNotification.setLatestEventInfo(context, title, payload,
									launchIntent2);
							if (alertpush & alertVibrate) {
							weatherNotification.defaults |= Notification.DEFAULT_VIBRATE;
							
							weatherNotification.ledARGB = 0xff00ff00;
							weatherNotification.ledOnMS = 300;
							weatherNotification.ledOffMS = 1000;
							weatherNotification.flags |= Notification.FLAG_SHOW_LIGHTS;

							}
							notificationManager.notify(21, weatherNotification);
							alarmCancel(21, 60);
					} else {
						Intent intent2 = new Intent(context, startingPoint.class);
						weatherNotification.flags |= Notification.FLAG_AUTO_CANCEL;
						PendingIntent launchIntent2 = PendingIntent.getActivity(context, 0, intent2,
								0);
						weatherNotification.setLatestEventInfo(context, title, payload,
								launchIntent2);
						if (alertpush & alertVibrate) {
								weatherNotification.defaults |= Notification.DEFAULT_VIBRATE;
								weatherNotification.ledARGB = 0xff00ff00;
								weatherNotification.ledOnMS = 300;
								weatherNotification.ledOffMS = 1000;
								weatherNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
						}
						notificationManager.notify(21, weatherNotification);
					}
					
				} else {
					
					Intent intent2 = new Intent(context, startingPoint.class);
					weatherNotification.flags |= Notification.FLAG_AUTO_CANCEL;
					notificationManager.cancel(21);
					PendingIntent launchIntent2 = PendingIntent.getActivity(context, 0, intent2,
							0);
					weatherNotification.setLatestEventInfo(context, title, payload,
							launchIntent2);
					if (alertVibrate) {
					weatherNotification.defaults |= Notification.DEFAULT_VIBRATE;
					}
					weatherNotification.ledARGB = 0xff00ff00;
					weatherNotification.ledOnMS = 300;
					weatherNotification.ledOffMS = 1000;
					weatherNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
					
					// No alarm anymore: replace the persistent notification
					
					notificationManager.notify(21, weatherNotification);
					alarmCancel(21, 1);
				}
			}
        	
        	// Resets "closer" to false and starts the activity that handles the custom PROXIMITY
        	// action, passing the whole payload as "prox". NEW_TASK is needed because a receiver's
        	// context is not an activity. "PROXCANCEL" does not contain "PROXIMITY", so the two
        	// blocks never both run for the same message.
        	if (payload.contains("PROXIMITY")) {
				Editor editor = prefs.edit();
				editor.putBoolean("closer", false);
				editor.commit();
				Intent intent2 = 
				new Intent("nl.tellatia.weerapp.PROXIMITY");
				intent2.putExtra("prox", payload);
				intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent2.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
				
    			context.startActivity(intent2);
				// Et voila
				Log.d("Debug", "Prox activity started!");
    			
			 }
        	
        	
        	// Sets "proxvib" to true and zeroes "mapstormcount", then replaces id 19 with a fixed
        	// cancellation notice that alarmCancel clears a minute later.
        	if (payload.contains("PROXCANCEL")) {
				Editor editor = prefs.edit();
				// Vibrate
				editor.putBoolean("proxvib", true);
				editor.putInt("mapstormcount", 0);
				editor.commit();
				
				// Cancel
				Intent intent2 = new Intent(context, LightningStart.class);
				weatherNotification.flags |= Notification.FLAG_AUTO_CANCEL;
				notificationManager.cancel(19);
				// A fresh Notification object, so flags accumulated on the shared object by
				// earlier blocks do not reach this notice.
				Notification weatherNotification2 = 
			    		new Notification(R.drawable.android_icon, 
			    				"Geannulleerd: Geen onweerscellen dichtbij", 
			    				System.currentTimeMillis());
				PendingIntent launchIntent2 = 
				PendingIntent.getActivity(context, 0, intent2,0);
				weatherNotification2.setLatestEventInfo(context, title, 
						"Geannulleerd: Geen onweerscellen dichtbij",launchIntent2);
				
				
				if (alertVibrate) {
					weatherNotification2.defaults |= Notification.DEFAULT_VIBRATE;
					}
				weatherNotification2.ledARGB = 0xff00ff00;
				weatherNotification2.ledOnMS = 300;
				weatherNotification2.ledOffMS = 1000;
				weatherNotification2.flags |= Notification.FLAG_SHOW_LIGHTS;
				
				notificationManager.notify(19, weatherNotification2);
				alarmCancel(19, 1);
    			
			 }
			

		} 
		
			
	}
	
	// Alarm for cancellation of new pushs
	
	private void alarmCancel(int num, int time)
	{
		// The clear fires "time" minutes from now in wall-clock time, and RTC_WAKEUP lets it fire
		// while the device sleeps.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.MINUTE, time);
		// The notification id travels as the "num" extra so ClearNoti knows which notification the
		// broadcast is for.
		Intent intent2 = new Intent(thecontext, ClearNoti.class);
		intent2.putExtra("num", num);
		// The id doubles as the request code, giving each notification its own PendingIntent;
		// FLAG_UPDATE_CURRENT refreshes the extra. An alert posted at 10:00 with 60 minutes and
		// ended at 10:20 with 1 minute leaves a single alarm for 10:21, because setting an alarm
		// with an equal PendingIntent replaces the earlier one.
		PendingIntent sender = PendingIntent.getBroadcast
				(thecontext, num, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
		
		AlarmManager am = (AlarmManager) thecontext.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, 
				cal.getTimeInMillis(), sender);
	}

}
