/*
 * Keeps one shared factory that turns an integer type code into a payment SDK instance and reports
 * each choice to a server. A call to getPaymentSdk(int) records the requested type, picks the
 * matching SDK singleton, then builds a report string and posts it. The no-argument getPaymentSdk
 * and getSdkType then return the last choice.
 */
package com.garlelia;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

class PaymentSdkFactory extends SdkFactory{

	private int mSdkType;
	private PaymentSdk mPaymentSdk;
	private static PaymentSdkFactory INSTANCE = new PaymentSdkFactory();
	
	
	private PaymentSdkFactory(){
		
	}
	
	static PaymentSdkFactory getInstance(){
		return INSTANCE;
	}
	
	void setSdkType (int nSdkType){
		mSdkType = nSdkType;
	}
	
	int getSdkType(){
		return mSdkType;
	}
	
	PaymentSdk getPaymentSdk(){
		return mPaymentSdk;
	}
	
	@Override
	PaymentSdk getPaymentSdk(int nRequiredSdkType) {
		// Saved before the overwrite so the report carries the previous type.
		int originSDKType = mSdkType;
		mSdkType = nRequiredSdkType;
		
		switch(nRequiredSdkType){
		case PaymentSdkType.GB_TYPE:
			mPaymentSdk = GbPayment.getInstance();	
			break;
		case PaymentSdkType.MM_TYPE:
			mPaymentSdk = MmPayment.getInstance();
			break;
		case PaymentSdkType.HF_TYPE:
			mPaymentSdk = HfPayment.getInstance();
			break;
		case PaymentSdkType.MDO_TYPE:
			mPaymentSdk = MdoPayment.getInstance();
			break;
		case PaymentSdkType.UNKNOWN:
			mPaymentSdk = null;
			break;
		// Other codes, such as ALIPAY, keep the previous SDK while mSdkType still takes the new
		// code.
		default:
			break;
		}
		
		// Intended and final type are both the request and the result is fixed at 1, so switching
		// from 0 to 2 posts "1022".
		doPostSDKSwitchResult(getSDKSwitchResult(originSDKType, nRequiredSdkType, nRequiredSdkType, 1));
		
		return mPaymentSdk;
	}
	
	// Concatenates the result followed by the origin, intended and final SDK types.
	private String getSDKSwitchResult(int originSDKType, int intentSDKType, int finalSDKType, int switchResult ){
		return new StringBuilder(String.valueOf(switchResult)).append(String.valueOf(originSDKType)).append(String.valueOf(intentSDKType))
				.append(String.valueOf(finalSDKType)).toString();
	}
	
	/**
	  * SDK is changed, post the sdk switch result to server
	 * @param strSDKSwitchResult
	 */
	private void doPostSDKSwitchResult(String strSDKSwitchResult) {
		RequestParams paras = new RequestParams();
		paras.put("sr", strSDKSwitchResult);
		paras.put("uid", CkSdkApi.getInstance().getCkDeviceInfo().getUID());
		// The handler callbacks are empty, so the outcome of the post is ignored.
		CkSdkHttpClient.doCommand(CkGlobalSetting.COMMAND_POST_SDK_SWITCH_RESULT,
				paras, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
					}
					@Override
					public void onFailure(Throwable error, String content) {
					}
					@Override
					public void onFinish() {
						
					}
				});
	}
}
