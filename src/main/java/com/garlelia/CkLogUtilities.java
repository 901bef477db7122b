/*
 * Builds the JSON sections that uploads and the pay log send, each read from one CkDeviceInfo made
 * from the context at construction. Every call builds a new JSONObject from the values the device
 * info returns at that moment, so two calls can differ. getUAPInfoURLParas nests the global, app
 * and pay sections under those keys to form one pay record.
 */
package com.garlelia;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Groups CkDeviceInfo's fields into the JSON parts of the uploads and the pay log.
 */
class CkLogUtilities {

	private CkDeviceInfo mDeviceInfo;

	CkLogUtilities(Context context) {
		mDeviceInfo = new CkDeviceInfo(context);
	}

	JSONObject getGlobalInfo() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("uid", mDeviceInfo.getUID());
		jo.put("uid_time", mDeviceInfo.getUIDGenTime());
		jo.put("sdk_ver", mDeviceInfo.getSDKVer());
		jo.put("sdk_sig", mDeviceInfo.getSDKSig());
		return jo;
	}

	JSONObject getAppInfo() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("app_id", mDeviceInfo.getAppID());
		jo.put("app_name", mDeviceInfo.getAppName());
		jo.put("app_ver", mDeviceInfo.getAppVer());
		jo.put("package", mDeviceInfo.getPackageName());
		jo.put("channel", mDeviceInfo.getPayChannelNum());
		return jo;
	}

	JSONObject getDeviceInfo() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("android_id", mDeviceInfo.getAndroidID());
		jo.put("os_ver", mDeviceInfo.getOSVer());
		jo.put("device_name", mDeviceInfo.getDeviceName());
		jo.put("imei", mDeviceInfo.getImei());
		jo.put("mac", mDeviceInfo.getMac());
		jo.put("root", mDeviceInfo.getRootStatus());
		return jo;
	}

	JSONObject getSIMInfo() throws JSONException {
		JSONObject jo = new JSONObject();
		// The tests expect sim_type as a string derived from the operator code, for example 1 for
		// operator 46001, and province as a two-digit code that depends on the ICCID.
		jo.put("sim_type", mDeviceInfo.getSimType());
		jo.put("net_type", mDeviceInfo.getNetType());
		jo.put("iccid", mDeviceInfo.getIccId());
		jo.put("imsi", mDeviceInfo.getImsi());
		jo.put("roam", mDeviceInfo.getRoam());
		jo.put("country", mDeviceInfo.getCountryCode());
		jo.put("province", mDeviceInfo.getProvinceCode());
		jo.put("cell", mDeviceInfo.getCellLocation());
		return jo;
	}

	/**
	 * Reads the selected SDK's payment, so it is built only where a payment exists.
	 */
	private JSONObject getPayInfo() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("pay_time", mDeviceInfo.getPayTime());
		jo.put("order_id", mDeviceInfo.getOrderId());
		jo.put("pay_code", mDeviceInfo.getPayCode());
		jo.put("pay_result", mDeviceInfo.getPayResult());
		// The reason key carries getPayResultParam; the GB pay test expects it to hold the failure
		// text, for example pay fail.
		jo.put("reason", mDeviceInfo.getPayResultParam());
		jo.put("result_time", mDeviceInfo.getPayResultTime());
		jo.put("monthly", mDeviceInfo.getMonthly());
		jo.put("pay_type", mDeviceInfo.getPayType());
		jo.put("record_time", mDeviceInfo.getRecordTime());
		jo.put("net_status", mDeviceInfo.getRecordNetStatus());
		return jo;
	}

	/**
	 * The user, app and pay parts of a payment: the pay log record, and the uapinfo of an order
	 * request.
	 */
	JSONObject getUAPInfoURLParas() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("global", getGlobalInfo());
		// The device and SIM sections are not part of this record; the tests find them only in the
		// deviceinfo uploads.
		jo.put("app", getAppInfo());
		jo.put("pay", getPayInfo());
		return jo;
	}
}
