/*
 * Returns the stored UID, making and storing one only when none is stored yet.
 */
package com.garlelia;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

/**
 * The device's UID: made once from its ANDROID_ID and the time, kept in uid_info.xml.
 */
class GUID {

	static synchronized String generateUID(Context context) {
		CkXmlParser parser = new CkXmlParser(context);
		String uid = parser.getUid();
		if (TextUtils.isEmpty(uid)) {
			String time = String.valueOf(System.currentTimeMillis());
			String androidId = new CkAndroidID(context).getAndroidID();
			// A name-based UUID of the ANDROID_ID joined with the time, with its hyphens removed,
			// gives 32 hex digits. The same time is stored beside it.
			uid = UUID.nameUUIDFromBytes((androidId + time).getBytes()).toString()
					.replace("-", "");
			parser.buildXml(uid, time);
		}
		return uid;
	}
}
