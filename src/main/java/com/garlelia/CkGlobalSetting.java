/*
 * Collects constants shared across the SDK: storage directory names, the item-mapping asset name,
 * the server address, intent action strings, the uid key, the SDK version and the numeric command
 * codes.
 */
package com.garlelia;

class CkGlobalSetting {

	// file path
	public static final String PUNCHBOX_DATA_DIR = "punchbox/data/";
	public static final String PUNCHBOX_DB_DIR = "punchbox/db/";
	public static final String PUNCHBOX_LOG_DIR = "punchbox/log/";

	/**
	 * CkDeviceInfo's constructor opens this name from the app's assets.
	 */
	public static final String ITEM_MAPPER = "ItemMapper.xml";

	// database name
	public static final String DATABASE_NAME = "punchbox";

	// server address
	public static final String DEFAULT_SERVER_ADDRESS = "http://payment.sdkvendor.example/api/sdk";
	// intent actions
	public static final String ACTION_EXIT_GAME = "exit_game";
	public static final String ACTION_INIT_SDK = "init_sdk";
	public static final String ACTION_DO_PAYMENT = "do_payment";

	// uid key
	public static final String CK_UID = "uid";

	// sdk version
	static final String CK_SDK_VERSION_NAME = "1.2.0";

	/**
	 * The command codes are the consecutive integers 0 to 8, and no two share a value. A new
	 * command needs an unused number.
	 */
	public static final int COMMAND_GET_SDK = 0;
	public static final int COMMAND_GET_PAY_ID = 1;
	public static final int COMMAND_GET_PAY_RESULT = 2;
	public static final int COMMAND_GET_SDK_SWITCH_TIME = 3;
	public static final int COMMAND_POST_SDK_SWITCH_RESULT = 4;
	public static final int COMMAND_POST_LOG = 5;
	public static final int COMMAND_POST_UID = 6;
	public static final int COMMAND_POST_ACTIVEUSER = 7;
    public static final int COMMAND_POST_SERVICE_UPDATE_RESULT = 8;

	/**
	 * CkDBHelper's switch_interval column defaults to 7200000, which is this value times 1000.
	 */
	public static final int DEFAULT_SDK_SWITCH_TIME = 7200;
}
