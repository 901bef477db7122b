/*
 * Holds the server base addresses, the request path suffixes, the response field names and the
 * names of the request parameters used by the network calls.
 */
package com.garlelia;

/*
 * Network request url params
 */
class NetConstants {

	public static final String SERVER_IP = "http://pay-server.example/api/sdk";
	public static final String TEST_SERVER_IP = "http://203.0.113.10:8089/api/sdk";

	/**
	 * Every path constant begins with a slash; the RESPONSE_ constants are bare names.
	 */
	public static final String GET_SDK = "/config";
	public static final String RESPONSE_GET_SDK = "sdk";

	public static final String GET_PAY_ID = "/order";
	public static final String RESPONSE_GET_PAY_ID = "payid";

	public static final String GET_PAY_RESULT = "/status";

	public static final String GET_SDK_SWITCH_TIME = "/switchtime";
	public static final String RESPONSE_GET_SDK_SWITCH_TIME = "switchtime";

	public static final String POST_SDK_SWITCH_RESULT = "/switchresult";

	public static final String POST_INFO = "/upload";

	public static final String POST_SERVICE_UPDATE_RESULT = "/updateresult";

	// url params that route to server
	public static final String URL_SDK_INFO_PARA = "sdk";
	public static final String URL_APP_INFO_PARA = "appinfo";
	public static final String URL_PAY_PARA = "payinfo";
	public static final String URL_UAP_PARA = "uapinfo";
	public static final String URL_PAY_ID_PARA = "payid";
	public static final String URL_UID_PARA = "uid";
	/**
	 * Parameter names are short literal strings and must match what the server expects exactly.
	 */
	public static final String URL_SWITCH_SDK_PARA = "sr";
	public static final String URL_LOG_PARA = "log";
	public static final String URL_LOG_TYPE = "uptype";
	public static final String URL_DEVICE_INFO_PARA = "deviceinfo";
	public static final String URL_UPDATE_SERVICE_PARA = "result";

}
