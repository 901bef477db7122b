/*
 * Singleton that turns the MM pay code and optional extra data from the item mapping into the JSON
 * argument for the MM plugin. A missing ext_data becomes an empty string, while a missing pay code
 * is put as null, which JSONObject.put treats as removing the key.
 */
package com.garlelia;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class MmPayment extends PaymentSdk {
	private static MmPayment INSTANCE = new MmPayment();

	private MmPayment() {
	}

	static MmPayment getInstance() {
		return INSTANCE;
	}

	@Override
	JSONObject pay(Map<String, String> map) throws JSONException {
		String mmCode = map.get(PayParams.MM_PAY_CODE);
		String extData = map.get(PayParams.MM_EXT_DATA) == null ? ""
				: map.get(PayParams.MM_EXT_DATA);
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("mm_code", mmCode);
		jsonObj.put("ext_data", extData);
		return jsonObj;
	}
}
