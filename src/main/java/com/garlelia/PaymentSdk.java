/*
 * Base for each payment service. pay looks up the service's pay info for a pay code in the item
 * mapping, converts it through the subclass's pay(Map) into JSON, and hands it as a one-element
 * array to the plugin chosen by the current sdk type under the action do_payment. The plugin later
 * calls setPayResult, which fills a default reason, calls the matching callback and stamps the end
 * time. callback and ckApi are set only in pay, so setPayResult and the timing methods depend on
 * pay having run first.
 */
package com.garlelia;

import android.app.AlertDialog;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Payment sdk abstract interface
 */
abstract class PaymentSdk {

	static final String TAG = "PaymentSdk";

	CkSdkApi ckApi;

	private PaymentCallback callback;

	private PaymentResult result;

	private CkSdkInterface ckinc;

	CkItemMapping mapping;

	private long beginPayment = 0;

	private long endPayment = 0;

	private boolean payDone;

	void pay(CkSdkInterface ckinc, String payCode, PaymentCallback callback)
			throws JSONException {
		// ckinc has to be a CkSdkApi; any other implementation throws.
		if (CkSdkApi.class.isInstance(ckinc)) {
			this.ckinc = ckinc;
			this.ckApi = (CkSdkApi) ckinc;
			this.callback = callback;
			mapping = ckApi.getCkDeviceInfo().getCkItemMapping();
			// With no mapping nothing is sent and no callback fires.
			if (mapping != null) {
				Map<String, String> map = mapping.getPaySDKInfo(payCode,
						PaymentSdkFactory.getInstance().getSdkType());
				if (map != null) {
					JSONObject jo = pay(map);
					execPayment(jo);
				} else {
					// Shown when the mapping has no pay info for this code and sdk type.
					new AlertDialog.Builder(ckinc.getActivity())
							.setTitle("提示").setCancelable(false)
							.setMessage("支付文件不匹配")
							.setIcon(android.R.drawable.ic_dialog_info)
							.setPositiveButton("确定", null).create().show();
				}
			}
		} else {
			throw new RuntimeException(
					"Your CkSdkApi must implement CkSdkInterface to work");
		}
	}

	/**
	 * Convert pay info map to plugin arguments <br>
	 * Notice: The different distributed service have different keys.
	 * 
	 * @param map
	 * @return json object prepare to call plugin
	 * @throws JSONException
	 */
	abstract JSONObject pay(Map<String, String> map) throws JSONException;

	private void exec(String service, String action, String callbackId,
			String rawArgs) {
		// A null service comes from an unrecognised sdk type, and the call is then skipped
		// silently.
		if (service == null) {
			return;
		}
		ckinc.exec(service, action, callbackId, rawArgs);
	}

	void execPayment(JSONObject jo) {
		if (jo == null) {
			return;
		}
		JSONArray jsonArray = new JSONArray();
		jsonArray.put(jo);
		// For example, {"mm_code":"X"} is sent as [{"mm_code":"X"}], which the plugins read with
		// getJSONObject(0).
		exec(getService(), "do_payment", null, jsonArray.toString());
	}

	static String getService() {
		String service = null;
		int sdkType = PaymentSdkFactory.getInstance().getSdkType();
		// The service follows the factory's current sdk type, not the subclass this is called on.
		switch (sdkType) {
		case PaymentSdkType.GB_TYPE:
			service = "GB";
			break;
		case PaymentSdkType.MM_TYPE:
			service = "MM";
			break;
		case PaymentSdkType.HF_TYPE:
			service = "HF";
			break;
		case PaymentSdkType.MDO_TYPE:
			service = "MDO";
			break;
		}
		return service;
	}

	PaymentCallback getCallback() {
		return this.callback;
	}

	void setPayResult(PaymentResult result) {
		if (result == null) {
			return;
		}
		// Stored before the callback, so a callback can read it through getPayResult.
		this.result = result;
		// An unknown result code fires no callback, but the end time is still stamped.
		switch (result.getPayResult()) {
		case PaymentResult.PAY_SUCCESS:
			if (result.getReason() == null) {
				result.setReason("pay success");
			}
			callback.paySuccess();
			break;
		case PaymentResult.PAY_FAILED:
			if (result.getReason() == null) {
				result.setReason("pay fail");
			}
			callback.payFailed();
			break;
		case PaymentResult.PAY_CANCELED:
			if (result.getReason() == null) {
				result.setReason("pay cancel");
			}
			callback.payCanceled();
			break;
		}
		setEndPaymentTime();
	}

	PaymentResult getPayResult() {
		return result;
	}

	/**
	 * Clears payDone, records the network timestamp and uploads the log through ckApi, which only
	 * pay sets.
	 */
	void setBeginPaymentTime() {
		payDone =false;
		beginPayment = CkSdkApi.getInstance().getNetworkTS();
		ckApi.uploadLog();
	}

	long getBeginPaymentTime() {
		return beginPayment;
	}

	void setEndPaymentTime() {
		// Marks the payment finished so isPayDone returns true until the next setBeginPaymentTime.
		payDone = true;
		endPayment = CkSdkApi.getInstance().getNetworkTS();
		ckApi.uploadLog();
	}

	long getEndPaymentTime() {
		return endPayment;
	}

	boolean isPayDone() {
		return payDone;
	}
}
