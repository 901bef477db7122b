/*
 * Holds the string keys shared by item mapping maps, JSON plugin arguments and the payment
 * fragment, grouped by payment service. The MDO keys are written by MdoSdk and read back by
 * MdoPaymentFragment.newInstance, so changing a value here changes both sides at once. MM_PAY_CODE
 * and MM_EXT_DATA are read both by MmPayment from the mapping map and by MmSdk from the JSON
 * argument.
 */
package com.garlelia;

/**
 * Billing pay parameters type
 */
class PayParams {

	/** Generic billing pay param */
	static final String GB_USE_SMS = "use_sms";
	static final String GB_IS_REPEATED = "is_repeated";
	static final String GB_PROPS_TYPE = "props_type";
	public static final String GB_BILLING_INDEX = "billing_index";
	static final String GB_CP_PARAM = "cp_param";

	/**
	 * Mm sdk pay code <br>
	 * Mm sdk need these param <br>
	 * {@link #MM_APP_ID} <br>
	 * {@link #MM_APP_KEY}
	 */
	static final String MM_APP_ID = "mm_app_id";
	static final String MM_APP_KEY = "mm_app_key";
	static final String MM_LEASE_PAYCODE = "lease_paycode";

	// 方式一专属特定支付参数
	public static final String MM_PAY_CODE = "mm_code";

	// 方式二专属特定支付参数
	static final String CK_APP_ID = "ck_app_id";
	static final String APP_CHANNEL = "app_channel";
	static final String GAME_VERSION = "game_version";
	/**
	 * Also matches the ext_data key MmPayment writes into its JSON argument.
	 */
	static final String MM_EXT_DATA = "ext_data";

	/**
	 * SDK 合付宝支付 (HfLayout 中的字段)
	 * 
	 */
	public static final String HF_MERID = "merId";
	public static final String HF_GOODSID = "goodsId";
	static final String HF_ORDERID = "orderId";
	static final String HF_MERDATE = "merDate";
	public static final String HF_AMOUNT = "amount";
	static final String HF_MERPRIV = "merPriv";
	static final String HF_EXPAND = "expand";
	static final String HF_GOODSINF = "goodsInf";

	/**
	 * SDK MDO 支付 (MdoLayout 中的字段)
	 * 
	 */
	static final String MDO_CONTENT_INDEX = "content_index";
	static final String MDO_CONTENT_NAME = "content_name";
	static final String MDO_CONTENT_ID = "content_id";
	static final String MDO_BUSSINESS_INDEX = "bussiness_index";
	static final String MDO_PAY_NUMBER = "pay_number";
	static final String MDO_PAY_CODE_INDEX = "pay_code_index";
	static final String MDO_BUSINESS_NAME = "bussiness_name";
	static final String MDO_EXPENSES = "expenses";
	static final String MDO_CHANNEL = "channel";
	static final String MDO_ORDER_ID = "order_id";

}
