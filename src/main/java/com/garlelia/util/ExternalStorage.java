/*
 * Reports external storage locations as a map from name to folder; only the primary location is
 * listed.
 */
package com.garlelia.util;

import android.os.Environment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

class ExternalStorage {

	static final String SD_CARD = "sdCard";

	/**
	 * The device's primary external storage, under "sdCard".
	 * @return
	 */
	static Map<String, File> getAllStorageLocations() {
		Map<String, File> map = new HashMap<String, File>();
		map.put(SD_CARD, Environment.getExternalStorageDirectory());
		return map;
	}
}
