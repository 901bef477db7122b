/*
 * Contract for returning a PaymentSdk chosen by an integer type code.
 */
package com.garlelia;

abstract class SdkFactory {
	
	abstract PaymentSdk getPaymentSdk(int sdkType);
	
}
