/*
 * Turns connectivity broadcasts into handler messages. startListening registers the receiver,
 * registerHandler sets the target and the message code, and each broadcast sends one empty
 * message.
 */
package com.garlelia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;

/**
 * Sends the registered handler its message on every connectivity change broadcast.
 */
class NetworkConnectivityListener {

	private Handler mHandler;
	private int mWhat;

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts that arrive before registerHandler is called are dropped.
			if (mHandler != null) {
				mHandler.sendEmptyMessage(mWhat);
			}
		}
	};

	void startListening(Context context) {
		context.registerReceiver(mReceiver,
				new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	void stopListening(Context context) {
		// This must use the context that registered the receiver, and only after startListening;
		// Android throws IllegalArgumentException for a receiver it does not know.
		context.unregisterReceiver(mReceiver);
	}

	void registerHandler(Handler target, int what) {
		mHandler = target;
		mWhat = what;
	}
}
