/*
 * Starts the SMS payment screen for a calling activity. pay copies a fixed set of keys from the
 * caller's map into a Bundle and launches MdoPayActivity for a result. The outcome reaches the
 * caller's onActivityResult under REQUEST_CODE_MDO_PAY, with the result_code and result_reason
 * extras that MdoPayActivity sets.
 */
package com.garlelia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Map;

class MdoManager {
	private Activity mActivity;
	public static final int REQUEST_CODE_MDO_PAY = 1000; 
	public static final String INTENT_DATA = "pay_params";
	public static final String MDO_SEND_RESULT_CODE = "result_code";
	public static final String MDO_SEND_RESULT_REASON = "result_reason";
	
	MdoManager(Activity mActivity) {
		this.mActivity = mActivity;
		
	}
	
	void pay(Map<String, String> para) {
		Intent intent = new Intent(mActivity, MdoPayActivity.class);
    	Bundle b = new Bundle();
    	
		// A key missing from the map stores null. These key names must match the ones
		// MdoPayActivity.onCreate reads back.
		b.putString("content_index", para.get("content_index"));
    	b.putString("content_name", para.get("content_name"));
    	b.putString("content_id", para.get("content_id"));
    	b.putString("bussiness_index",para.get("bussiness_index"));
    	b.putString("bussiness_name", para.get("bussiness_name"));
    	b.putString("pay_number", para.get("pay_number"));
    	b.putString("pay_code_index", para.get("pay_code_index"));
    	b.putString("expenses", para.get("expenses"));

    	b.putString("channel", para.get("channel"));
    	b.putString("order_id", para.get("order_id"));
    	b.putString("itemName", para.get("itemName"));
    	b.putString("itemPrice", para.get("itemPrice"));
    	b.putString("itemNumber", para.get("itemNumber"));
    	
    	intent.putExtra(INTENT_DATA, b);
    	mActivity.startActivityForResult(intent, REQUEST_CODE_MDO_PAY);
		
	}
}
