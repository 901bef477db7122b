/*
 * Stand-in for the GB billing SDK's GameInterface, with only the members the SDK calls. It reaches
 * no billing service: every billing answers "not paid" unless a test sets another result code.
 */
package cn.cmgame.billing.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class GameInterface {

	public static final int BILLING_SUCCESS = 1;
	public static final int BILLING_NOT_PAID = 2;

	private static int sResultCode = BILLING_NOT_PAID;

	public interface IPayCallback {
		void onResult(int resultCode, String billingIndex, Object reason);
	}

	public interface GameExitCallback {
		void onConfirmExit();

		void onCancelExit();
	}

	/** For tests only: the result code that the next billings answer. */
	public static void setResultCode(int resultCode) {
		sResultCode = resultCode;
	}

	public static void initializeApp(Activity activity) {
	}

	public static void doBilling(Activity activity, boolean useSms, boolean isRepeated,
			String billingIndex, String cpParam, IPayCallback callback) {
		callback.onResult(sResultCode, billingIndex, sResultCode == BILLING_SUCCESS ? "paid" : "not paid");
	}

	/** Asks the player in a plain dialog. */
	public static void exit(Activity activity, final GameExitCallback callback) {
		new AlertDialog.Builder(activity).setMessage("确定退出游戏吗？").setCancelable(false)
				.setPositiveButton("退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onConfirmExit();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onCancelExit();
					}
				}).show();
	}
}
