/*
 * Stand-in for the HF billing SDK's listener, as HfSdk implements it.
 */
package com.umpay.huafubao;

public interface HuafubaoListener {

	boolean onError(int code, String msg);

	void onResult(String result, String orderId);
}
