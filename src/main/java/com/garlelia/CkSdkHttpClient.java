/*
 * Maps each command number to a request on the payment server through one shared AsyncHttpClient,
 * which delivers the answer to the caller's handler. The four fetch commands go out as GET and the
 * rest as POST.
 */
package com.garlelia;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Sends each command to its path on the payment server. The server address is the ck.server
 * system property when set, else CkGlobalSetting.DEFAULT_SERVER_ADDRESS.
 */
class CkSdkHttpClient {
	private static final String TAG = "CkSdkHttpClient";

	private static AsyncHttpClient client = new AsyncHttpClient();

	static void doCommand(int cmd, RequestParams params, AsyncHttpResponseHandler handler) {
		// The property is read on every call, so setting it changes the server from the next
		// command on.
		String server = System.getProperty("ck.server", CkGlobalSetting.DEFAULT_SERVER_ADDRESS);
		String path;
		boolean isGet = false;
		switch (cmd) {
		case CkGlobalSetting.COMMAND_GET_SDK:
			path = NetConstants.GET_SDK;
			isGet = true;
			break;
		case CkGlobalSetting.COMMAND_GET_PAY_ID:
			path = NetConstants.GET_PAY_ID;
			isGet = true;
			break;
		case CkGlobalSetting.COMMAND_GET_PAY_RESULT:
			path = NetConstants.GET_PAY_RESULT;
			isGet = true;
			break;
		case CkGlobalSetting.COMMAND_GET_SDK_SWITCH_TIME:
			path = NetConstants.GET_SDK_SWITCH_TIME;
			isGet = true;
			break;
		case CkGlobalSetting.COMMAND_POST_SDK_SWITCH_RESULT:
			path = NetConstants.POST_SDK_SWITCH_RESULT;
			break;
		case CkGlobalSetting.COMMAND_POST_LOG:
		case CkGlobalSetting.COMMAND_POST_UID:
		case CkGlobalSetting.COMMAND_POST_ACTIVEUSER:
			path = NetConstants.POST_INFO;
			// These three commands share one path and are told apart by the type parameter, which
			// is set to the command's number; the pay log, for example, goes out with type 5. The
			// caller's params object keeps this extra entry.
			params.put(NetConstants.URL_LOG_TYPE, String.valueOf(cmd));
			break;
		case CkGlobalSetting.COMMAND_POST_SERVICE_UPDATE_RESULT:
			path = NetConstants.POST_SERVICE_UPDATE_RESULT;
			break;
		default:
			Log.w(TAG, "doCommand(): unknown command " + cmd);
			return;
		}
		if (isGet) {
			client.get(server + path, params, handler);
		} else {
			client.post(server + path, params, handler);
		}
	}
}
