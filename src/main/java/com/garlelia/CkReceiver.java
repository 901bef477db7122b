/*
 * Receives any broadcast it is registered for and only logs the intent's action at debug level,
 * changing no state.
 */
package com.garlelia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CkReceiver extends BroadcastReceiver {
	private static final String TAG = "CkReceiver";

	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.d(TAG, "onReceive(): action=" + action);
	}
}
