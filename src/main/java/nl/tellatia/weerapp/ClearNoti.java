/*
 * Cancels the notification whose id arrives as the integer extra "num"; any exception, such as an
 * intent without extras, is printed and ignored.
 */
package nl.tellatia.weerapp;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ClearNoti extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager mNotificationManager;
		try {
			mNotificationManager =(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			int num=intent.getExtras().getInt("num");
			mNotificationManager.cancel(num);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
