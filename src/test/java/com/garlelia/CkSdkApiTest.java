/*
 * Drives the public API end to end: starting the game and selecting a type, and paying with GB,
 * MM, MDO and HF both online and offline. It also covers the mismatch dialog for an unknown item
 * code and the exit prompt. calls records the game's callbacks in order. The server requests, pay
 * log uploads and cached files show what the SDK sent.
 */
package com.garlelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;

import cn.cmgame.billing.api.GameInterface;
import mm.sms.purchasesdk.SMSPurchase;
import payserver.PayServer;

@RunWith(RobolectricTestRunner.class)
public class CkSdkApiTest extends SdkTestBase {

	private final Calls calls = new Calls();

	private List<String> switchReports() {
		List<String> list = new ArrayList<>();
		for (PayServer.Request r : server.requests("/switchresult")) {
			list.add(r.params.get("sr"));
		}
		return list;
	}

	/** The pay parts of the payment logs the server got, begin ("" result) first. */
	private List<JSONObject> payLogs() throws Exception {
		List<JSONObject> list = new ArrayList<>();
		for (String log : uploads(5, "log")) {
			list.add(new JSONObject(log).getJSONObject("pay"));
		}
		// Sorting by pay_result puts the begin record first; for example, an empty result sorts
		// before 1.
		list.sort((a, b) -> a.optString("pay_result").compareTo(b.optString("pay_result")));
		return list;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startSelectsTheDefaultTypeThenTheOneTheServerStored() throws Exception {
		serverSdkTypes.put(APP_ID, PaymentSdkType.MM_TYPE);
		startGame();
		// The first start has no stored type, so the default GB payment is selected while the
		// service fetches and stores MM.
		assertSame(GbPayment.getInstance(), PaymentSdkFactory.getInstance().getPaymentSdk());
		waitFor(() -> appInfoColumn("sdk_type") == PaymentSdkType.MM_TYPE);

		startGame();
		// The second start reads the stored MM type, and a switch result is reported.
		assertSame(MmPayment.getInstance(), PaymentSdkFactory.getInstance().getPaymentSdk());
		waitFor(() -> switchReports().contains("1011"));
	}

	@Test
	public void payWithGbReportsTheStandInAnswerAndLogsBeginAndEnd() throws Exception {
		startGame();
		CkSdkApi.getInstance().pay("001", calls);

		// GB reports one failed callback and keeps the item code and reason in the pay result.
		assertEquals(List.of("failed"), calls.calls);
		PaymentResult result = GbPayment.getInstance().getPayResult();
		assertEquals("001", result.getPayCode());
		assertEquals("pay fail", result.getReason());
		waitFor(() -> uploads(5, "log").size() == 2);
		List<JSONObject> logs = payLogs();
		// The begin record has empty result fields; the end record carries result 1, the reason
		// and pay type 0.
		assertEquals("", logs.get(0).getString("pay_result"));
		assertEquals("", logs.get(0).getString("result_time"));
		assertEquals("1", logs.get(1).getString("pay_result"));
		assertEquals("pay fail", logs.get(1).getString("reason"));
		assertEquals("0", logs.get(1).getString("pay_type"));
	}

	@Test
	public void gbResultCodesMapToTheGamesCallbacks() {
		startGame();
		GameInterface.setResultCode(GameInterface.BILLING_SUCCESS);
		CkSdkApi.getInstance().pay("001", calls);
		// The result code is static, so each pay reads whatever was set just before it; 3 maps to
		// canceled.
		GameInterface.setResultCode(3);
		CkSdkApi.getInstance().pay("001", calls);
		assertEquals(List.of("success", "canceled"), calls.calls);
	}

	@Test
	public void payWithMmReportsTheStandInAnswerAndItsSuccessCodes() throws Exception {
		startGameWithType(PaymentSdkType.MM_TYPE);
		SMSPurchase.setOrderCode(SMSPurchase.ORDER_NOT_PAID);
		CkSdkApi.getInstance().pay("002", calls);
		assertEquals("未付费", MmPayment.getInstance().getPayResult().getReason());

		// 1214 is accepted as a success code. The not-paid code is restored afterwards because the
		// setting is static and would carry into other tests.
		SMSPurchase.setOrderCode(1214);
		CkSdkApi.getInstance().pay("002", calls);
		SMSPurchase.setOrderCode(SMSPurchase.ORDER_NOT_PAID);
		assertEquals(List.of("failed", "success"), calls.calls);
	}

	@Test
	public void payWithHfOnlineTakesItsOrderIdFromTheServerAndBeginsOnce() throws Exception {
		startGameWithType(PaymentSdkType.HF_TYPE);
		CkSdkApi.getInstance().pay("002", calls);
		// Waits until the base's running counter reaches zero before expecting the callback.
		while (running.get() > 0) {
			Thread.sleep(10);
		}
		System.gc(); // the answer waits on the main looper, and a GC must not drop it
		waitFor(() -> !calls.calls.isEmpty());

		assertEquals(List.of("failed"), calls.calls);
		PayServer.Request order = server.requests("/order").get(0);
		JSONObject payInfo = new JSONObject(order.params.get("payinfo"));
		// The order request carries the item code in payinfo and this app's id in uapinfo.
		assertEquals("002", payInfo.getString("goodsId"));
		assertEquals("vip", payInfo.getString("merPriv"));
		assertEquals(APP_ID, new JSONObject(order.params.get("uapinfo")).getJSONObject("app")
				.getString("app_id"));
		// Online, the order id in the pay result is the payid the server answered with.
		assertEquals(new JSONObject(order.response).getString("payid"),
				HfPayment.getInstance().getPayResult().getPayCode());
		waitFor(() -> uploads(5, "log").size() >= 2);
		// After two logs arrive, the pause and idle give any further upload time to appear, so the
		// exact count shows the begin record was sent only once.
		Thread.sleep(200);
		idle();
		assertEquals(2, uploads(5, "log").size());
	}

	@Test
	public void payWithHfOfflineMakesItsOrderIdAndCachesTheLogForLater() throws Exception {
		startGameWithType(PaymentSdkType.HF_TYPE);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network, isNetworkConnected is false, so the order id is made locally and
		// both records are cached.
		shadowOf(cm).setActiveNetworkInfo(null);
		CkSdkApi.getInstance().pay("001", calls);

		assertEquals(List.of("failed"), calls.calls);
		String orderId = HfPayment.getInstance().getPayResult().getPayCode();
		assertEquals(32, orderId.length());
		assertTrue(server.requests("/order").isEmpty());
		File[] cached = new File(Environment.getExternalStorageDirectory(),
				"punchbox/log/com.garlelia").listFiles();
		assertEquals(1, cached.length);
		// The cache holds one file with two lines, the begin record and the end record.
		assertEquals(2, Files.readAllLines(cached[0].toPath()).size());

		shadowOf(cm).setActiveNetworkInfo(network);
		// Restoring the network and broadcasting the change makes the service post the cached
		// records and delete the file.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> uploads(5, "log").stream().anyMatch(log -> log.contains(orderId)));
		waitFor(() -> !cached[0].exists());
	}

	@Test
	public void payWithMdoSendsOneSmsAndReportsOneResult() throws Exception {
		TestGame game = startGameWithType(PaymentSdkType.MDO_TYPE);
		CkSdkApi.getInstance().pay("001", calls);
		idle();
		MdoPaymentFragment dialog = (MdoPaymentFragment) game.getFragmentManager()
				.findFragmentByTag("pay_dialog");
		View view = dialog.getView();
		// The dialog's first three views show the texts expected for item 001.
		assertEquals("示例游戏", ((TextView) view.findViewById(0)).getText().toString());
		assertEquals("金币", ((TextView) view.findViewById(1)).getText().toString());
		assertEquals("100分", ((TextView) view.findViewById(2)).getText().toString());

		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		sms.clearLastSentTextMessageParams();
		view.findViewById(3).performClick();
		view.findViewById(3).performClick(); // a quick double tap sends once
		waitFor(() -> sms.getLastSentTextMessageParams() != null);
		assertEquals("10660001", sms.getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("YX,1,1,c001,1,ch001", sms.getLastSentTextMessageParams().getText());
		// Firing the SMS sent intent with RESULT_OK leads to the completion dialog; success is
		// reported only after its positive button is pressed.
		sms.getLastSentTextMessageParams().getSentIntent().send(app, Activity.RESULT_OK, null);
		idle();
		AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("支付已完成", shadowOf(result).getMessage().toString());
		result.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(List.of("success"), calls.calls);

		// closed without a send result
		CkSdkApi.getInstance().pay("002", calls);
		idle();
		((MdoPaymentFragment) game.getFragmentManager().findFragmentByTag("pay_dialog")).dismiss();
		idle();
		assertEquals(List.of("success", "canceled"), calls.calls);
	}

	@Test
	public void payWithAnItemCodeTheMapperLacksShowsTheMismatchDialog() {
		startGame();
		// 999 is not in the mapper, so a dialog appears and the game gets no callback.
		CkSdkApi.getInstance().pay("999", calls);
		assertEquals("支付文件不匹配",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(calls.calls.isEmpty());
	}

	@Test
	public void exitGameAsksAndFinishesOnlyOnConfirm() {
		TestGame game = startGame();
		CkSdkApi.getInstance().exitGame();
		// The negative button leaves the game running; only the positive button finishes it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(game.isFinishing());

		CkSdkApi.getInstance().exitGame();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(game.isFinishing());
	}
}
