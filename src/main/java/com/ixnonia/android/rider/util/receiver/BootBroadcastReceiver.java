package com.ixnonia.android.rider.util.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.ixnonia.android.rider.util.ActivityHelper;

/**
 * Receives Boot Completed intents that are THEN broadcasted as soon as the device
 * is done booting.
 */
public class BootBroadcastReceiver extends WakefulBroadcastReceiver {

	/**
	 * Rearms the repeating refresh alarm after boot, since alarms set through AlarmManager do not
	 * survive a reboot.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// context can be one of application, activity, service, or intentReceiver
		Intent alarmReceiverIntent = new Intent(context, AlarmReceiver.class);
		// Request code 0 and no flags return the same PendingIntent each time, so rescheduling
		// replaces the alarm rather than adding one.
		PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, alarmReceiverIntent, 0);
		// first trigger and repeat interval are both twelve hours
		alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				ActivityHelper.TWELVE_HOUR_INTERVAL, ActivityHelper.TWELVE_HOUR_INTERVAL,
				alarmIntent);
	}

}
