/*
 * Gives plugins the game's activity and a way to run any service's action.
 */
package com.garlelia;

import android.app.Activity;

/**
 * What a plugin and a PaymentSdk need of the SDK: the game's activity and a way to run an action
 * of a service.
 */
interface CkSdkInterface {

	Activity getActivity();

	void exec(String service, String action, String callbackId, String rawArgs);
}
