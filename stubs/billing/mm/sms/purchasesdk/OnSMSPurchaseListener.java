/*
 * Stand-in for the MM billing SDK's listener, as MmSdk implements it.
 */
package mm.sms.purchasesdk;

import java.util.HashMap;

public interface OnSMSPurchaseListener {

	void onBillingFinish(int code, HashMap billingInfo);

	void onInitFinish(int code);
}
