/*
 * Stand-in for the HF billing SDK's Huafubao, with only the members the SDK calls. It reaches no
 * billing service: every request answers "not paid" ("1") for its orderId unless a test sets
 * another result.
 */
package com.umpay.huafubao;

import android.app.Activity;

import java.util.Map;

public class Huafubao {

	public static final String RESULT_NOT_PAID = "1";

	private static String sResult = RESULT_NOT_PAID;

	private final HuafubaoListener mListener;

	public Huafubao(Activity activity, HuafubaoListener listener) {
		mListener = listener;
	}

	/** For tests only: the result that the next requests answer. */
	public static void setResult(String result) {
		sResult = result;
	}

	public void setRequest(Map<String, String> request, boolean netQuery) {
		mListener.onResult(sResult, request.get("orderId"));
	}
}
