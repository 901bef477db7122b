/*
 * Bridges the MM SMS purchase library. initialize sets the app id and key from the item mapping
 * and starts the library's init, and onInitFinish marks it ready. execute then places an order
 * with the pay code and extra data. onBillingFinish turns the library's code into a PaymentResult
 * for the MM PaymentSdk.
 */
package com.garlelia;

import android.util.Log;

import java.util.HashMap;

import mm.sms.purchasesdk.OnSMSPurchaseListener;
import mm.sms.purchasesdk.SMSPurchase;

import org.json.JSONException;
import org.json.JSONObject;

class MmSdk extends CkSdkPlugin implements OnSMSPurchaseListener {

	private SMSPurchase mSmsPurchase;
	private PaymentSdk mPaymentSdk;
	/** 判断是否初始化完成 **/
	private boolean isDone;
	/**
	 * Kept from the last order, so the exception path in onBillingFinish can still name the order.
	 */
	private String cmgCode;

	@Override
	public void initialize(CkSdkInterface ckinc) {
		super.initialize(ckinc);
		mPaymentSdk = PaymentSdkFactory.getInstance().getPaymentSdk(PaymentSdkType.MM_TYPE);
		mSmsPurchase = SMSPurchase.getInstance();
		CkItemMapping mapping = CkSdkApi.getInstance().getCkDeviceInfo()
				.getCkItemMapping();
		// Without a mapping, smsInit runs with no app info set.
		if (mapping != null) {
			mSmsPurchase.setAppInfo(mapping.getMMID(), mapping.getMMKey());
		}
		mSmsPurchase.smsInit(ckinc.getActivity(), this);
	}

	
	@Override
	public boolean execute(String action, CkSdkArgs args) throws JSONException {
		if (action.equals("do_payment")) {
			// Orders are refused until onInitFinish has run; the flag is set whatever code init
			// reports.
			if (!isDone) {
				return false;
			}
			if (args == null) {
				return false;
			}
			JSONObject jo = args.getJSONObject(0);
			cmgCode = jo.getString(PayParams.MM_PAY_CODE);
			// getString throws if ext_data is missing, even though MmPayment always writes it.
			String extData = jo.getString(PayParams.MM_EXT_DATA);
			mSmsPurchase
					.smsOrder(ckinc.getActivity(), cmgCode, this, extData);
		}
		return true;
	}

	@Override
	public void onBillingFinish(int code, HashMap billingInfo) {
		try {
			String tradeID = (String) billingInfo.get("TradeID");
			String payCode = (String) billingInfo.get("Paycode");
			String reason = SMSPurchase.getReason(code);
			
			// 1001 and 1214 are the billing success codes
			if (code == 1001 || code == 1214) {
				PaymentResult result = new PaymentResult(
						1, tradeID,
						PaymentResult.PAY_SUCCESS);
				result.setReason(reason);
				mPaymentSdk.setPayResult(result);
			} else {
				PaymentResult result = new PaymentResult(
						1, tradeID,
						PaymentResult.PAY_FAILED);
				result.setReason(reason);
				mPaymentSdk.setPayResult(result);
			}
			
		} catch (Exception e) {
			// Any exception while reading billingInfo, such as a null map or a non-string value,
			// reports a cancel under the stored pay code instead of a trade id.
			PaymentResult result = new PaymentResult(1,
					cmgCode, PaymentResult.PAY_CANCELED);
			mPaymentSdk.setPayResult(result);
		}
	}

	@Override
	public void onInitFinish(int code) {
		Log.i("CkSdkPlugin", "onInitFinish(): " + SMSPurchase.getReason(code));
		isDone = true;
	}

}
