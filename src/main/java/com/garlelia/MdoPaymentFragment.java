/*
 * Shows a payment confirmation dialog and, when the user taps Pay, sends one text message built
 * from the pay parameters, then turns the SMS send result into a payment result for the SDK.
 * newInstance copies the parameters into static fields and composes the message. onCreate
 * registers two receivers and builds the background sender, and the Pay button runs that sender
 * once. The send broadcast closes the progress dialog and shows an outcome alert, whose button
 * reports the result and dismisses the fragment. onDestroy reports a cancel if nothing was
 * reported, then unregisters the receivers and cancels the sender.
 */
package com.garlelia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.Map;
import java.util.UUID;

public class MdoPaymentFragment extends DialogFragment {

	/**
	 * Argument key for the dialog type; onCreateView builds a view only when the stored type
	 * equals FRAGMENT_DIALOG_TRUST.
	 */
	private static final String TYPE = "type";
	private static final String FRAGMENT_DIALOG_TRUST = "fragment_dialog_trust";
	private TextView mTextContentName;
	private TextView mTextBusinessName;
	private TextView mTextExpenses;
	private Button mPay;

	/**
	 * Both actions are sent with setPackage, and the token extra ties each broadcast to the send
	 * that created it.
	 */
	private static final String ACTION_SMS_SEND = "com.garlelia.sms.send";
	private static final String ACTION_SMS_DELIVERY = "com.garlelia.sms.delivery";
	private static final String EXTRA_SMS_TOKEN = "com.garlelia.sms.token";
	/**
	 * Written by sendSms on the worker thread and read by the receivers on the main thread, hence
	 * volatile. It stays null until a send starts, so any earlier broadcast is dropped.
	 */
	private volatile String smsToken;
	private MdoSmsReceiver sendReceiver;
	private MdoSmsReceiver deliveryReceiver;

	// pay param
	private static String contentIndex;
	private static String contentName;
	private static String contentId;
	private static String bussinessIndex;
	private static String bussinessName;
	private static String payNumber;
	private static String payCodeIndex;
	private static String expenses;
	private static String channel;
	private static String orderId;
	/**
	 * These pay fields are static, so every instance reads the values from the latest newInstance
	 * call that had a non-null map.
	 */
	private static String payCmdMsg;

	private static String item_name;
	private static String item_price;
	private static String item_number;

	/**
	 * Created once in onCreate; an AsyncTask can execute only once, which the Pay button relies
	 * on.
	 */
	private MdoSender mMdoSender;

	// send result
	private int resultCode;
	/**
	 * Set only by the alert's click handler. onDestroy reads it to decide whether a cancel still
	 * has to be reported, and resultCode above holds the last code taken from a matching
	 * broadcast.
	 */
	private boolean payReported;

	/**
	 * Shown by MdoSender before sending and dismissed only by the send receiver.
	 */
	private ProgressDialog dialog;

	/**
	 * Shows a non-cancelable progress dialog on the main thread, then sends on a worker thread.
	 * There is no onPostExecute, so the dialog stays up until the send broadcast arrives.
	 */
	private class MdoSender extends AsyncTask<Void, Void, Void> {
		private String smsAddr;
		private String smsBody;

		public MdoSender(String addr, String msg) {
			this.smsAddr = addr;
			this.smsBody = msg;
		}

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(getActivity());
			dialog.setMessage("执行支付，请等待...");
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			sendSms(smsAddr, smsBody);
			return null;
		}
			
	}

	// Send result broadcast receiver
	public class MdoSmsReceiver extends BroadcastReceiver {
		/**
		 * Both receivers run this code, but only the send action closes the progress dialog and
		 * shows an alert.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String actionName = intent.getAction();
			String token = intent.getStringExtra(EXTRA_SMS_TOKEN);
			// Drops broadcasts whose token is not the one from the latest sendSms, such as
			// leftovers from an earlier send.
			if (smsToken == null || !smsToken.equals(token)) {
				return;
			}
			// Stored before the action check, so a matching delivery broadcast also overwrites the
			// code that the alert's click handler reads later.
			resultCode = getResultCode();
			if (actionName.equals(ACTION_SMS_SEND)) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}

				// Each known outcome shows a non-cancelable alert whose only button runs
				// onClickListener. An unknown code only logs, so no result is reported until the
				// fragment is destroyed.
				switch (resultCode) {
				case Activity.RESULT_OK:
					new AlertDialog.Builder(getActivity())
							.setTitle("提示")
							.setCancelable(false)
							.setMessage("支付已完成")
							.setIcon(android.R.drawable.ic_dialog_info)
							.setPositiveButton("确定", onClickListener)
							.create().show();
					break;
				case Activity.RESULT_CANCELED:
					new AlertDialog.Builder(getActivity())
							.setTitle("提示")
							.setCancelable(false)
							.setMessage("支付已取消")
							.setIcon(android.R.drawable.ic_dialog_info)
							.setPositiveButton("确定", onClickListener)
							.create().show();
					break;
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE: // 普通错误
				case SmsManager.RESULT_ERROR_RADIO_OFF: // 无线广播被明确地关闭
				case SmsManager.RESULT_ERROR_NULL_PDU: // 没有提供PDU
				case SmsManager.RESULT_ERROR_NO_SERVICE: // 服务不可用
					new AlertDialog.Builder(getActivity())
							.setTitle("提示")
							.setCancelable(false)
							.setMessage("支付未完成")
							.setIcon(android.R.drawable.ic_dialog_info)
							.setPositiveButton("确定", onClickListener)
							.create().show();
					break;
				default:
					Log.d("MDO", "Mdo send sms failed, unkown ResultCode!");
				}
			}
		}
	}

	/**
	 * RESULT_OK maps to success and the four SmsManager errors map to failure. RESULT_CANCELED
	 * matches no case here, so result stays null and onDestroy later reports a cancel.
	 */
	DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			PaymentResult result = null;
			PaymentSdk sdk = PaymentSdkFactory.getInstance().getPaymentSdk(3);

			switch (resultCode) {
			case Activity.RESULT_OK:
				result = new PaymentResult(3,
						orderId, PaymentResult.PAY_SUCCESS);
				sdk.setPayResult(result);
				break;
			case SmsManager.RESULT_ERROR_GENERIC_FAILURE: // 普通错误
			case SmsManager.RESULT_ERROR_RADIO_OFF: // 无线广播被明确地关闭
			case SmsManager.RESULT_ERROR_NULL_PDU: // 没有提供PDU
			case SmsManager.RESULT_ERROR_NO_SERVICE: // 服务不可用
				result = new PaymentResult(3,
						orderId, PaymentResult.PAY_FAILED);
				sdk.setPayResult(result);
				break;
			}
			// Keeps onDestroy from sending a second result after one has gone out here.
			payReported = result != null;
			if (isVisible()) {
				dismiss();
			}
		}
	};


	/**
	 * Runs on the MdoSender worker thread. A fresh UUID is published as smsToken before the
	 * pending intents carry it, so the receivers accept only this send's broadcasts.
	 */
	private void sendSms(String smsAddress, String smsBody) {
		Log.i(PaymentSdk.TAG, "sendSms(): smsAddress=" + smsAddress
				+ ", smsBody=" + smsBody);
		SmsManager smsManager = SmsManager.getDefault();

		String token = UUID.randomUUID().toString();
		smsToken = token;
		String packageName = getActivity().getPackageName();

		Intent sendIntent = new Intent(ACTION_SMS_SEND);
		sendIntent.setPackage(packageName);
		sendIntent.putExtra(EXTRA_SMS_TOKEN, token);
		// Both pending intents use request code 0 but differ by action, so they stay distinct;
		// FLAG_UPDATE_CURRENT replaces any older token extra with the new one.
		PendingIntent sendPI = PendingIntent.getBroadcast(getActivity(), 0,
				sendIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		Intent deliveryIntent = new Intent(ACTION_SMS_DELIVERY);
		deliveryIntent.setPackage(packageName);
		deliveryIntent.putExtra(EXTRA_SMS_TOKEN, token);
		PendingIntent deliveryPI = PendingIntent.getBroadcast(getActivity(), 0,
				deliveryIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// A null service center address lets the platform use its default.
		smsManager.sendTextMessage(smsAddress, null, smsBody, sendPI, deliveryPI);
	}

	/**
	 * Create a new instance of MdoPaymentFragment
	 */
	public static MdoPaymentFragment newInstance(String type,
			Map<String, String> map) {
		MdoPaymentFragment f = new MdoPaymentFragment();
		Bundle args = new Bundle();
		args.putString(TYPE, type);
		f.setArguments(args);

		// With a null map the static fields keep whatever the previous call stored.
		if (map != null) {
			contentIndex = map.get(PayParams.MDO_CONTENT_INDEX);
			contentName = map.get(PayParams.MDO_CONTENT_NAME);
			contentId = map.get(PayParams.MDO_CONTENT_ID);
			bussinessIndex = map.get(PayParams.MDO_BUSSINESS_INDEX);
			bussinessName = map.get(PayParams.MDO_BUSINESS_NAME);
			payNumber = map.get(PayParams.MDO_PAY_NUMBER);
			payCodeIndex = map.get(PayParams.MDO_PAY_CODE_INDEX);
			expenses = map.get(PayParams.MDO_EXPENSES);
			channel = map.get(PayParams.MDO_CHANNEL);
			orderId = map.get(PayParams.MDO_ORDER_ID);

			item_name = map.get("itemName");
			item_price = map.get("itemPrice");
			item_number = map.get("itemNumber");

			// For example, content index 1, pay code index 2, content id A, business index 3 and
			// channel C give YX,1,2,A,3,C. A null field appears as the text null.
			payCmdMsg = "YX," + contentIndex + "," + payCodeIndex + ","
					+ contentId + "," + bussinessIndex + "," + channel;
		}

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		setCancelable(true);

		// Registered on the activity rather than the fragment, so onDestroy has to unregister
		// both.
		sendReceiver = new MdoSmsReceiver();
		IntentFilter sendFilter = new IntentFilter(ACTION_SMS_SEND);
		getActivity().registerReceiver(sendReceiver, sendFilter);

		deliveryReceiver = new MdoSmsReceiver();
		IntentFilter deliveryFilter = new IntentFilter(ACTION_SMS_DELIVERY);
		getActivity().registerReceiver(deliveryReceiver, deliveryFilter);

		// Built from the static fields, so newInstance must have run before this fragment is
		// created.
		mMdoSender = new MdoSender(payNumber, payCmdMsg);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = null;
		Bundle args = getArguments();
		// Any other type returns a null view, leaving the dialog without content or a Pay button.
		if (FRAGMENT_DIALOG_TRUST.equals(args.getString(TYPE))) {
			v = new MdoLayout(getActivity());
			findView(v);
		}
		return v;
	}

	private void findView(View v) {
		// The casts rely on MdoLayout holding a TextView under ids 0 to 2 and a Button under id 3.
		mTextContentName = (TextView) v.findViewById(0);
		mTextBusinessName = (TextView) v.findViewById(1);
		mTextExpenses = (TextView) v.findViewById(2);
		mPay = (Button) v.findViewById(3);
		mPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The task runs once, so a second tap sends nothing.
				if (mMdoSender != null && mMdoSender.getStatus() == AsyncTask.Status.PENDING) {
					mMdoSender.execute();
				}
			}
		});

		mTextContentName.setText(contentName);
		// The business line shows item_name, not bussinessName.
		mTextBusinessName.setText(item_name);

		// The price is shown with 分 appended, so a price of 100 reads 100分.
		mTextExpenses.setText(item_price + "分");

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// closed without a send result: the payment is canceled
		if (!payReported) {
			PaymentResult result = new PaymentResult(3,
					orderId, PaymentResult.PAY_CANCELED);
			PaymentSdk sdk = PaymentSdkFactory.getInstance().getPaymentSdk(3);
			sdk.setPayResult(result);
		}
		// Unregistered only after the cancel report, matching the two registrations in onCreate.
		getActivity().unregisterReceiver(sendReceiver);
		getActivity().unregisterReceiver(deliveryReceiver);
		
		if (mMdoSender != null) {
			// cancel(true) interrupts the worker if a send is still running; a finished task
			// ignores it.
			mMdoSender.cancel(true);
		}
	}
}
