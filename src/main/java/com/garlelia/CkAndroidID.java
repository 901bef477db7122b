/*
 * Resolves the Android ID once at construction through AndroidID's factory and returns that cached
 * value afterwards.
 */
package com.garlelia;

import android.content.Context;

public class CkAndroidID extends AndroidID {

    private String androidId = "";
    
	public CkAndroidID(Context context) {
        androidId = newInstance(context).getAndroidID();
	}

	@Override
	public String getAndroidID() {
		return androidId;
	}

}
