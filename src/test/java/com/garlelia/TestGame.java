/*
 * A bare activity whose onCreate initialises CkSdkApi, so a test starts the SDK by launching it.
 */
package com.garlelia;

import android.app.Activity;
import android.os.Bundle;

/** A game's activity as README shows it: it starts the SDK. */
public class TestGame extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CkSdkApi.getInstance().init(this);
	}
}
