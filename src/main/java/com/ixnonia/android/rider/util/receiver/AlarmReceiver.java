/*
 * Responds to alarm broadcasts by starting the periodic refresh service under a wake lock,
 * flagging the service intent as alarm-triggered.
 */
package com.ixnonia.android.rider.util.receiver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.ixnonia.android.rider.util.RiderServiceHelper;

/**
 * Persistant broadcast receiver used to respond to {@link android.app.AlarmManager}'s requests to update.
 */
public class AlarmReceiver extends WakefulBroadcastReceiver {

	/**
	 * Extra key put on the service intent with the value true.
	 */
	public static final String FROM_ALARM = "from_alarm";

	@Override
	public void onReceive(Context context, Intent intent) {
		// The received intent's contents are not read.
		Intent serviceIntent = RiderServiceHelper.getPeriodicRefreshIntent(context);
		serviceIntent.putExtra(FROM_ALARM, true);
		// Holds a wake lock until the service calls completeWakefulIntent.
		startWakefulService(context.getApplicationContext(), serviceIntent);
		setResultCode(Activity.RESULT_OK);
	}
}
