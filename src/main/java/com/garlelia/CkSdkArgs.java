/*
 * Parses an action's raw argument string as a JSON array and hands out its objects by index. Input
 * that is not a JSON array fails in the constructor, and exec catches and logs the failure.
 */
package com.garlelia;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The arguments of a plugin action: the JSON array that exec receives as rawArgs.
 */
class CkSdkArgs {

	private final JSONArray mArgs;

	CkSdkArgs(String rawArgs) throws JSONException {
		mArgs = new JSONArray(rawArgs);
	}

	JSONObject getJSONObject(int index) throws JSONException {
		return mArgs.getJSONObject(index);
	}
}
