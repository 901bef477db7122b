/*
 * Carries one payment outcome from a plugin to PaymentSdk.setPayResult: the sdk type, a pay code
 * or order id, one of three result codes, and an optional reason and monthly value set afterwards.
 */
package com.garlelia;

public class PaymentResult {
	static final int PAY_SUCCESS = 0;
	static final int PAY_FAILED = 1;
	static final int PAY_CANCELED = 2;

	static final String PAY_SUCCESS_STRING = "PaySuccess";
	static final String PAY_FAILED_STRING = "PayFailed";
	static final String PAY_CANCELED_STRING = "PayCanceled";

	/**
	 * The only constructor always overwrites this default.
	 */
	private int sdkType = PaymentSdkType.UNKNOWN;
	private String payCode;

	private String reason;

	private int monthly;

	private int result;

	public final static String FEED_BACK_ITEM_NAME = "feedbackItemName";
	public final static String FEED_BACK_ITEM_CODE = "feedbackItemCode";
	public final static String FEED_BACK_ITEM_NUMBER = "feedbackItemNumber";

	PaymentResult(int sdkType, String payCode, int result) {
		this.sdkType = sdkType;
		this.payCode = payCode;
		this.result = result;
	}

	String getPayCode() {
		return this.payCode;
	}

	/**
	 * Maps the argument, not this object's own result, to its name, and returns an empty string
	 * for any other code.
	 */
	String getPayResultString(int payResult) {
		switch (payResult) {
		case PAY_SUCCESS:
			return PAY_SUCCESS_STRING;
		case PAY_FAILED:
			return PAY_FAILED_STRING;
		case PAY_CANCELED:
			return PAY_CANCELED_STRING;
		default:
			return "";
		}
	}

	void setMonthly(int monthly) {
		this.monthly = monthly;
	}

	int getMonthly() {
		return this.monthly;
	}

	void setReason(String reason) {
		this.reason = reason;
	}

	public String getReason() {
		return this.reason;
	}

	protected int getPayResult() {
		return this.result;
	}

	protected int getSdkType() {
		return sdkType;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("PayCode: " + payCode);
		return builder.toString();
	}

}
