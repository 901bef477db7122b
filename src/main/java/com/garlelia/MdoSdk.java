/*
 * Handles the do_payment action for the MDO service. It reads the pay fields from the first JSON
 * argument, copies them into a string map and shows MdoPaymentFragment as a dialog built from that
 * map. Every field is read with getString, so a missing key throws JSONException before any dialog
 * appears.
 */
package com.garlelia;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class MdoSdk extends CkSdkPlugin {
	
	private String contentIndex;
	private String contentName;
	private String contentId;
	private String bussinessIndex;
	private String bussinessName;
	private String payNumber;
	private String payCodeIndex;
	private String expenses;
	private String channel;
	private String orderId;
	
	private String item_name;
	private String item_price;
	private String item_number;
	
	@Override
	public void initialize(CkSdkInterface ckinc) {
		super.initialize(ckinc);
	}
	
	@Override
	public boolean execute(String action, CkSdkArgs args) throws JSONException {
		// Any other action does nothing yet still returns true; only a null args returns false.
		if (action.equals("do_payment")) {
			if (args == null) {
				return false;
			}
			JSONObject jo = args.getJSONObject(0);
			contentIndex = jo.getString(PayParams.MDO_CONTENT_INDEX);
			contentName = jo.getString(PayParams.MDO_CONTENT_NAME);
			contentId = jo.getString(PayParams.MDO_CONTENT_ID);
			bussinessIndex = jo.getString(PayParams.MDO_BUSSINESS_INDEX);
			bussinessName = jo.getString(PayParams.MDO_BUSINESS_NAME);
			payNumber = jo.getString(PayParams.MDO_PAY_NUMBER);
			payCodeIndex = jo.getString(PayParams.MDO_PAY_CODE_INDEX);
			expenses = jo.getString(PayParams.MDO_EXPENSES);
			channel = jo.getString(PayParams.MDO_CHANNEL);
			orderId = jo.getString(PayParams.MDO_ORDER_ID);
			
			item_name = jo.getString("itemName");
			item_price = jo.getString("itemPrice");
			item_number = jo.getString("itemNumber");
			
			Map<String, String> map = new HashMap<String, String>();
			map.put(PayParams.MDO_CONTENT_INDEX, contentIndex);
			map.put(PayParams.MDO_CONTENT_NAME, contentName);
			map.put(PayParams.MDO_CONTENT_ID, contentId);
			map.put(PayParams.MDO_BUSSINESS_INDEX, bussinessIndex);
			map.put(PayParams.MDO_BUSINESS_NAME, bussinessName);
			map.put(PayParams.MDO_PAY_NUMBER, payNumber);
			map.put(PayParams.MDO_PAY_CODE_INDEX, payCodeIndex);
			map.put(PayParams.MDO_EXPENSES, expenses);
			map.put(PayParams.MDO_CHANNEL, channel);
			map.put(PayParams.MDO_ORDER_ID, orderId);
			
			map.put("itemName", item_name);
			map.put("itemPrice", item_price);
			map.put("itemNumber", item_number);

			// The type string must equal the fragment's trust type, or the dialog gets no view.
			MdoPaymentFragment dialogFragment = MdoPaymentFragment.newInstance(
					"fragment_dialog_trust", map);
			// Shown on the host activity's fragment manager under the tag pay_dialog.
			dialogFragment.show(ckinc.getActivity().getFragmentManager(),
					"pay_dialog");
		}
		return true;
	}
}
