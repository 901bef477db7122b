/*
 * Shows a payment confirmation screen and, when the user taps pay, sends one SMS carrying the
 * payment command to the given number. onCreate unpacks the Bundle from MdoManager, builds the
 * command text, registers two receivers and prepares a one-shot AsyncTask. The tap runs that task,
 * which shows a progress dialog and calls sendSms off the main thread. The send-status broadcast
 * closes the progress dialog and shows a result dialog, whose button returns the code and reason
 * to the caller and finishes. resultCode, dialog and isSending are shared across these callbacks.
 */
package com.garlelia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.security.SecureRandom;

public class MdoPayActivity extends Activity { 
    private String contentIndex;
    private String contentName;
    private String contentId; 
    private String bussinessIndex;
	private String bussinessName;
	private String payNumber;
	private String payCodeIndex;
	private String expenses;
	private String channel;
	private String orderId;
	private String item_name;
	private String item_price;
	private String item_number;
	private String payCmdMsg;
	
	private TextView mTextContentName;
	private TextView mTextBusinessName;
	private TextView mTextExpenses;
	private Button mPay;
	private MdoSender mMdoSender;
	private MdoSmsReceiver sendReceiver;
	private MdoSmsReceiver deliveryReceiver;
	/**
	 * Last result code seen by either receiver. The result dialog's button reads it later, so a
	 * delivery report arriving after the send report overwrites it.
	 */
	private int resultCode;
	
	private ProgressDialog dialog;
	/**
	 * True from the pay tap until a result dialog button is pressed. While true, onBackPressed
	 * ignores the back key.
	 */
	private boolean isSending;
	private Resources res;
	private static final String ACTION_SMS_SEND = "com.garlelia.sms.send";
	private static final String ACTION_SMS_DELIVERY = "com.garlelia.sms.delivery";
	private static final String EXTRA_SMS_TOKEN = "sms_token";
	/**
	 * Random per-instance token placed in both PendingIntents. The receivers drop any broadcast
	 * whose token does not match, so reports meant for other instances are ignored.
	 */
	private final String smsToken = Long.toHexString(new SecureRandom().nextLong());

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		res = this.getResources();
		// The layout and views are found by name at runtime, so the app must provide
		// mdo_payment_layout and the ids content_name, bussiness_name, expenses and mdo_btn_pay.
		setContentView(res.getIdentifier("mdo_payment_layout", "layout", getPackageName()));
		Intent intent = getIntent();
		// The Bundle is required. Without it, b is null and the first getString throws
		// NullPointerException.
		Bundle b = intent.getBundleExtra(MdoManager.INTENT_DATA);
		contentIndex = b.getString("content_index");
		contentName = b.getString("content_name");
		contentId = b.getString("content_id");
		bussinessIndex = b.getString("bussiness_index");
		bussinessName = b.getString("bussiness_name");
		payNumber = b.getString("pay_number");
		payCodeIndex = b.getString("pay_code_index");
		expenses = b.getString("expenses");
		channel = b.getString("channel");
		orderId = b.getString("order_id");
		item_name = b.getString("itemName");
		item_price = b.getString("itemPrice");
		item_number = b.getString("itemNumber");
		// Example: content_index 1, pay_code_index 2, content_id 3, bussiness_index 4, channel 5
		// and order_id 6 give YX,1,2,3,4,5,6. A missing field appears as the text null.
		payCmdMsg = "YX," + contentIndex + "," + payCodeIndex + "," + contentId + "," + bussinessIndex + "," + channel + "," + orderId;
	
		// Both receivers are registered before the sender can run and are unregistered in
		// onDestroy.
		sendReceiver = new MdoSmsReceiver();
		IntentFilter smsFilter = new IntentFilter(ACTION_SMS_SEND);
		registerReceiver(sendReceiver, smsFilter);
		
		deliveryReceiver = new MdoSmsReceiver();
		smsFilter = new IntentFilter(ACTION_SMS_DELIVERY);
		registerReceiver(deliveryReceiver, smsFilter);
		
		// Created once per activity. An AsyncTask can execute only once, which makes the pay
		// button single-use.
		mMdoSender = new MdoSender(payNumber, payCmdMsg);
		findView(); 
		
	}
    
    private void findView() {
    	mTextContentName = (TextView)findViewById(res.getIdentifier("content_name", "id", getPackageName()));
    	mTextBusinessName = (TextView)findViewById(res.getIdentifier("bussiness_name", "id", getPackageName()));
    	mTextExpenses = (TextView)findViewById(res.getIdentifier("expenses", "id", getPackageName()));
    	mPay = (Button)findViewById(res.getIdentifier("mdo_btn_pay", "id", getPackageName()));
    	
    	mPay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// isSending blocks the back button from this tap until a result dialog is
				// dismissed. The task runs once, so a second tap sends nothing.
				if (mMdoSender != null && mMdoSender.getStatus() == AsyncTask.Status.PENDING)
				{
					mMdoSender.execute();
					isSending = true;
				}
				
			}
		});
    	
    	mTextContentName.setText(contentName);
    	// The business label shows item_name rather than bussinessName, and the price gets the 分
    	// suffix.
    	mTextBusinessName.setText(item_name);
    	mTextExpenses.setText(item_price+"分");
    	
    }
    
	/**
	 * onPreExecute runs on the main thread before the background send. With no onPostExecute,
	 * closing the progress dialog is left to the send receiver.
	 */
	private class MdoSender extends AsyncTask<Void, Void, Void>
	{
		private String smsAddr;
		private String smsBody;
		
		public MdoSender(String addr, String msg)
		{
			smsAddr = addr;
			smsBody = msg;
		}
		
		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(MdoPayActivity.this);
			dialog.setMessage("执行支付，请等待...");
			dialog.show();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			sendSms(smsAddr, smsBody);
			return null;
		}	
	}
    
    /**
     * Both intents are limited to this package and carry smsToken. With request code 0 and
     * FLAG_UPDATE_CURRENT, a later call reuses the same PendingIntent and replaces its extras.
     */
    private void sendSms(String smsAddress, String smsBody) {
    	SmsManager smsManager = SmsManager.getDefault();
    	Intent sendIntent = new Intent(ACTION_SMS_SEND);
    	sendIntent.setPackage(getPackageName());
    	sendIntent.putExtra(EXTRA_SMS_TOKEN, smsToken);
    	PendingIntent sendPI = PendingIntent.getBroadcast(this, 0, sendIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    	Intent deliveryIntent = new Intent(ACTION_SMS_DELIVERY);
    	deliveryIntent.setPackage(getPackageName());
    	deliveryIntent.putExtra(EXTRA_SMS_TOKEN, smsToken);
    	PendingIntent deliveryPI = PendingIntent.getBroadcast(this, 0, deliveryIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    	smsManager.sendTextMessage(smsAddress, null, smsBody, sendPI, deliveryPI);
    }
    
	
	public class MdoSmsReceiver extends BroadcastReceiver
	{
		public void onReceive(Context context, Intent intent) {
			String actionName = intent.getAction();
			// Ignores broadcasts whose token does not match this instance's smsToken.
			if (!smsToken.equals(intent.getStringExtra(EXTRA_SMS_TOKEN)))
				return;
			// Stored before the action check, so a delivery report also updates resultCode even
			// though it shows nothing.
			resultCode = getResultCode();
			
			// Only the send report drives the UI.
			if (!actionName.equals(ACTION_SMS_SEND))
				return;
			// This is the ProgressDialog field from onPreExecute. The dialog locals below shadow
			// it.
			if (dialog.isShowing())
				dialog.dismiss();
			
			switch (resultCode)
			{
				case Activity.RESULT_OK:
				{
					AlertDialog dialog = new AlertDialog.Builder(MdoPayActivity.this)
	    					.setTitle("提示")
				    		.setMessage("支付已完成")
				    		.setIcon(android.R.drawable.ic_dialog_info)
				    		.setPositiveButton("确定", onClickListener)
	    					.create();
					dialog.show();
	 		        break;				
				}
				case Activity.RESULT_CANCELED:
				{
					AlertDialog dialog = new AlertDialog.Builder(MdoPayActivity.this)
	    					.setTitle("提示")
				    		.setMessage("支付已取消")
				    		.setIcon(android.R.drawable.ic_dialog_info)
				    		.setPositiveButton("确定", onClickListener)
	    					.create();
					dialog.show();
    				break;
				}
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
				case SmsManager.RESULT_ERROR_RADIO_OFF:
				case SmsManager.RESULT_ERROR_NULL_PDU:
				case SmsManager.RESULT_ERROR_NO_SERVICE:
				{
					AlertDialog dialog = new AlertDialog.Builder(MdoPayActivity.this)
	    					.setTitle("提示")
				    		.setMessage("支付未完成")
				    		.setIcon(android.R.drawable.ic_dialog_info)
				    		.setPositiveButton("确定", onClickListener)
	    					.create();
					dialog.show();
    				break;
				}
				// Unknown codes only log. The progress dialog is already gone, no result dialog
				// appears and isSending stays true, so the back key stays blocked.
				default:
				{
					Log.d("MDO", "Mdo send sms failed, unkown ResultCode!");
				}
			}
		}
				
		
	}
	
	 /**
	  * Shared by all three result dialogs. It always returns RESULT_OK to the caller, with the
	  * real outcome in the result_code extra. Example: RESULT_CANCELED (0) gives result_code 0 and
	  * an empty reason.
	  */
	 DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener()
	 {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			isSending = false;
			String reason = "";
			switch (resultCode)
			{
				case Activity.RESULT_OK:
				{
					reason = "支付成功";
	 		        break;				
				}
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
				case SmsManager.RESULT_ERROR_RADIO_OFF:
				case SmsManager.RESULT_ERROR_NULL_PDU:
				case SmsManager.RESULT_ERROR_NO_SERVICE:
				{
					reason = "支付失败";
    				break;
				}
				default:
				{
					break;
				}
			}
			
			Intent i = new Intent();
			i.putExtra(MdoManager.MDO_SEND_RESULT_CODE, resultCode);
			i.putExtra(MdoManager.MDO_SEND_RESULT_REASON, reason);
			setResult(RESULT_OK, i);
			finish();
			
		}
	};

	/**
	 * Back is swallowed while isSending is true.
	 */
	@Override
	public void onBackPressed() {
		if (isSending)
		{
			return;
		}
		else
			super.onBackPressed();
	}
	
	/**
	 * cancel(true) interrupts a send still in progress. Reports arriving after the receivers are
	 * unregistered are no longer handled here.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(sendReceiver);
		unregisterReceiver(deliveryReceiver);
		if (mMdoSender != null)
			mMdoSender.cancel(true);
	}
}
