/*
 * Drives MdoPayActivity from end to end under Robolectric. A plain caller activity asks MdoManager
 * to pay with a fixed parameter map, and the test catches the intent it starts and builds the
 * screen from it. It then taps pay twice, fires the SMS send result and confirms the dialog. Each
 * test checks the shown texts, the SMS address and body, and the result intent the screen sets
 * before it finishes.
 */
package com.garlelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class MdoPayActivityTest extends SdkTestBase {

	/**
	 * Set by payWithSendResult, so view() and the test assertions only work after that call.
	 */
	private MdoPayActivity screen;

	/**
	 * Looks a view up by its resource name, so no R ids are needed; the result is cast to
	 * TextView, which holds only for the text views the tests name.
	 */
	private TextView view(String name) {
		return screen.findViewById(screen.getResources().getIdentifier(name, "id", screen.getPackageName()));
	}

	/** Opens the screen through MdoManager, pays, and delivers this send result. */
	private ShadowSmsManager.TextSmsParams payWithSendResult(int sendResult) throws Exception {
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		Map<String, String> params = new HashMap<>();
		// The expected SMS body "YX,3,7,c1,2,ch,o9" in the first test comes from these values in
		// this order: content_index 3, pay_code_index 7, content_id c1, bussiness_index 2, channel
		// ch, order_id o9.
		String[][] pairs = { { "content_index", "3" }, { "content_name", "示例游戏" },
				{ "content_id", "c1" }, { "bussiness_index", "2" }, { "pay_number", "10660001" },
				{ "pay_code_index", "7" }, { "channel", "ch" }, { "order_id", "o9" },
				{ "itemName", "金币" }, { "itemPrice", "100" } };
		for (String[] pair : pairs) {
			params.put(pair[0], pair[1]);
		}
		new MdoManager(caller).pay(params);
		// The request code check proves MdoManager started the screen for a result; the captured
		// intent is what the real screen is then built from.
		ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
		assertEquals(MdoManager.REQUEST_CODE_MDO_PAY, started.requestCode);
		screen = Robolectric.buildActivity(MdoPayActivity.class, started.intent).setup().get();

		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		// The default SmsManager shadow is shared, so an earlier send is cleared first; otherwise
		// the wait below could end on an old SMS.
		sms.clearLastSentTextMessageParams();
		View pay = screen.findViewById(screen.getResources().getIdentifier("mdo_btn_pay", "id",
				screen.getPackageName()));
		pay.performClick();
		pay.performClick(); // a quick double tap sends once
		// Runs the main looper until the shadow records a send, failing after ten seconds.
		waitFor(() -> sms.getLastSentTextMessageParams() != null);
		// Fires the sent PendingIntent with the chosen code, as the radio would; this is how the
		// screen learns whether the send worked.
		sms.getLastSentTextMessageParams().getSentIntent().send(screen, sendResult, null);
		// The first idle delivers the send result so the screen can show its dialog; the positive
		// button is then pressed and the looper run again before the result intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return sms.getLastSentTextMessageParams();
	}

	@Test
	public void opensThroughMdoManagerSendsOneSmsAndReturnsItsResult() throws Exception {
		ShadowSmsManager.TextSmsParams sms = payWithSendResult(Activity.RESULT_OK);

		assertEquals("示例游戏", view("content_name").getText().toString());
		assertEquals("金币", view("bussiness_name").getText().toString());
		assertEquals("100分", view("expenses").getText().toString());
		assertEquals("10660001", sms.getDestinationAddress());
		assertEquals("YX,3,7,c1,2,ch,o9", sms.getText());
		assertTrue(screen.isFinishing());
		Intent result = shadowOf(screen).getResultIntent();
		assertEquals(Activity.RESULT_OK, result.getIntExtra(MdoManager.MDO_SEND_RESULT_CODE, 0));
		assertEquals("支付成功", result.getStringExtra(MdoManager.MDO_SEND_RESULT_REASON));
	}

	@Test
	public void aFailedSendReturnsItsCodeAndReason() throws Exception {
		payWithSendResult(SmsManager.RESULT_ERROR_NO_SERVICE);
		assertEquals("支付未完成", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		Intent result = shadowOf(screen).getResultIntent();
		assertEquals(SmsManager.RESULT_ERROR_NO_SERVICE, result.getIntExtra(MdoManager.MDO_SEND_RESULT_CODE, 0));
		assertEquals("支付失败", result.getStringExtra(MdoManager.MDO_SEND_RESULT_REASON));
	}
}
