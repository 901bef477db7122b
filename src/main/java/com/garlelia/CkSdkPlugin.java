/*
 * Base for billing plugins: initialize stores the interface the plugin later calls through,
 * execute handles an action, and activity results are ignored unless a subclass overrides
 * onActivityResult.
 */
package com.garlelia;

import android.content.Intent;

import org.json.JSONException;

/**
 * A billing SDK wrapped as a plugin of one service (GB, MM, HF, MDO).
 */
abstract class CkSdkPlugin {

	CkSdkInterface ckinc;

	public void initialize(CkSdkInterface ckinc) {
		this.ckinc = ckinc;
	}

	public abstract boolean execute(String action, CkSdkArgs args) throws JSONException;

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
