/*
 * Receives the outcome of a payment; PaymentSdk.setPayResult calls one of these for each result
 * whose code it knows.
 */
package com.garlelia;

public interface PaymentCallback {

	/**
	 * 支付成功回调接口
	 */
	public void paySuccess();

	/**
	 * 支付失败回调接口
	 */
	public void payFailed();

	/**
	 * 放弃支付回调接口
	 */

	public void payCanceled();
}
