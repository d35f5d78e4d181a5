/*
 * Whenever this receiver gets a broadcast, it prints a message and starts the wxcs activity.
 */
package com.lorvaren;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver  extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("\u93c0\u8dfa\u57cc\u9a9e\u630e\u6331");
		Intent mainIntent = new Intent(context, wxcs.class);
		// Starting an activity from a receiver's Context, which is not an Activity, requires
		// FLAG_ACTIVITY_NEW_TASK.
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(mainIntent);
	}

}
