/*
 * Stand-in for the MM billing SDK's SMSPurchase, with only the members the SDK calls. It sends no
 * SMS and reaches no billing service: every order answers "not paid" unless a test sets another
 * code.
 */
package mm.sms.purchasesdk;

import android.content.Context;

import java.util.HashMap;
import java.util.UUID;

public class SMSPurchase {

	public static final int INIT_OK = 100;
	public static final int ORDER_OK = 1001;
	public static final int ORDER_NOT_PAID = 1202;

	private static final SMSPurchase INSTANCE = new SMSPurchase();
	private static int sOrderCode = ORDER_NOT_PAID;

	public static SMSPurchase getInstance() {
		return INSTANCE;
	}

	/** For tests only: the code that the next orders answer. */
	public static void setOrderCode(int code) {
		sOrderCode = code;
	}

	public void setAppInfo(String appId, String appKey) {
	}

	public void smsInit(Context context, OnSMSPurchaseListener listener) {
		listener.onInitFinish(INIT_OK);
	}

	public void smsOrder(Context context, String payCode, OnSMSPurchaseListener listener,
			String extData) {
		HashMap<String, String> info = new HashMap<String, String>();
		info.put("TradeID", UUID.randomUUID().toString());
		info.put("Paycode", payCode);
		listener.onBillingFinish(sOrderCode, info);
	}

	public static String getReason(int code) {
		switch (code) {
		case INIT_OK:
			return "初始化成功";
		case ORDER_OK:
			return "订购成功";
		case ORDER_NOT_PAID:
			return "未付费";
		default:
			return "code " + code;
		}
	}
}
