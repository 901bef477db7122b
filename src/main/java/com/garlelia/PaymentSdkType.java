/*
 * Integer codes and service names for the payment SDKs. GB_TYPE and DEFAULT share 0; ALIPAY and
 * UNKNOWN have no service name.
 */
package com.garlelia;

public class PaymentSdkType{
	public static final int GB_TYPE = 0;
	public static final int MM_TYPE = 1;
	public static final int HF_TYPE = 2;
	public static final int MDO_TYPE = 3;
	public static final int ALIPAY = 0xff;
	public static final int DEFAULT = 0;
	public static final int UNKNOWN = 0x100;
	
	public static final String GB_SDK_SERVICE = "GB";
	public static final String MM_SDK_SERVICE = "MM";
	public static final String HF_SDK_SERVICE = "HF";
	public static final String MDO_SDK_SERVICE = "MDO";

}
