/*
 * Covers CkService in several parts. Registration posts the device info and cached logs. The
 * update cycle fetches and stores the SDK type and switch interval, and stops and restarts on
 * connectivity changes. A daemon thread starts the service, and the binder keeps an app info
 * table. Timers run on the main looper, while HTTP answers arrive from elsewhere.
 */
package com.garlelia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Set;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class CkServiceTest extends SdkTestBase {

	private int configRequests() {
		return server.requests("/config").size();
	}

	/** Runs the timers due within this time, then the answers they bring. */
	private static void advance(Duration duration) throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(duration);
		// The sleep lets requests started by those timers get their answers, which the second idle
		// then delivers.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void registerKeepsTheUidPostsDeviceInfoAndCachedLogsAndStartsTheCycle() throws Exception {
		// A log cached before start must be posted as a type 5 upload, and its file deleted.
		File cached = new File(Environment.getExternalStorageDirectory(), "punchbox/log/com.garlelia/old");
		cached.getParentFile().mkdirs();
		Files.writeString(cached.toPath(), "{\"pay\":\"cached\"}");
		startGame();

		waitFor(() -> uploads(6, "deviceinfo").size() == 1 && uploads(7, "deviceinfo").size() == 1
				&& uploads(5, "log").contains("{\"pay\":\"cached\"}") && configRequests() == 1);
		waitFor(() -> !cached.exists());
		JSONObject info = new JSONObject(uploads(6, "deviceinfo").get(0));
		String uid = info.getJSONObject("global").getString("uid");
		// generateUID returns the stored UID, so the equality shows that the upload used the UID
		// kept on the device.
		assertEquals(uid, GUID.generateUID(app));
		assertEquals(APP_ID, info.getJSONObject("app").getString("app_id"));
		// Config is fetched with GET and uploads are posted, matching how CkSdkHttpClient splits
		// its commands.
		assertEquals("GET", server.requests("/config").get(0).method);
		assertEquals("POST", server.requests("/upload").get(0).method);
	}

	@Test
	public void updateCycleStoresTypeAndIntervalConfirmsAndRepeats() throws Exception {
		serverSdkTypes.put(APP_ID, PaymentSdkType.HF_TYPE);
		startGame();
		waitFor(() -> appInfoColumn("sdk_type") == PaymentSdkType.HF_TYPE
				&& appInfoColumn("switch_interval") == SWITCH_TIME
				&& server.requests("/updateresult").size() == 2);
		// Only one config request has gone out so far; the later ones come only from the timer.
		assertEquals(1, configRequests());

		// the first interval was read before the server answered
		advance(Duration.ofSeconds(CkGlobalSetting.DEFAULT_SDK_SWITCH_TIME));
		waitFor(() -> configRequests() == 2);
		// The second wait uses the interval the server stored.
		advance(Duration.ofSeconds(SWITCH_TIME));
		waitFor(() -> configRequests() == 3);
	}

	@Test
	public void connectivityLossStopsTheCycleAndItsReturnRestartsIt() throws Exception {
		startGame();
		waitFor(() -> configRequests() == 1);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		// The network is restored without a broadcast, so only the loss was seen. With the cycle
		// stopped, no config request follows the default interval.
		shadowOf(cm).setActiveNetworkInfo(network);

		advance(Duration.ofSeconds(CkGlobalSetting.DEFAULT_SDK_SWITCH_TIME));
		assertEquals(1, configRequests());
		// The broadcast of the network's return restarts the cycle at once.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> configRequests() == 2);
	}

	private static Set<Thread> daemons() {
		return Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.getName().equals("CkDaemonThread")).collect(Collectors.toSet());
	}

	@Test
	public void daemonStartsTheServiceWithAnIntentLimitedToThisPackageAndEndsWithIt() throws Exception {
		// Daemons left from earlier tests are recorded first, so that only the one this service
		// starts is counted.
		Set<Thread> others = daemons();
		ServiceController<CkService> service = Robolectric.buildService(CkService.class).create();
		waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(ICkService.class.getName(), started.getAction());
		// The start intent names ICkService as its action and is limited to this package.
		assertEquals(app.getPackageName(), started.getPackage());

		Set<Thread> daemon = daemons();
		daemon.removeAll(others);
		assertEquals(1, daemon.size());
		service.destroy();
		// Destroying the service must end its daemon thread.
		waitFor(() -> !daemon.iterator().next().isAlive());
	}

	@Test
	public void appInfoRowsAreUniqueAndUnknownEntriesAnswer256() throws Exception {
		CkService service = Robolectric.setupService(CkService.class);
		AppInfo info = new AppInfo();
		info.setAppId("a1");
		info.setAppChannel("c1");
		info.setAppVersion("1");
		info.setAppProvince("01");
		// as the framework unparcels it from an intent's extras
		Bundle extras = new Bundle();
		extras.putParcelable("info", info);
		// The parcel round trip checks that the province survives being written and read.
		Parcel parcel = Parcel.obtain();
		extras.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		extras = parcel.readBundle(AppInfo.class.getClassLoader());
		info = extras.getParcelable("info");
		assertEquals("01", info.getAppProvince());
		service.mBinder.addAppInfo(info);
		// Adding the same details twice leaves one row, still with the unknown type.
		service.mBinder.addAppInfo(info);
		assertEquals(PaymentSdkType.UNKNOWN, appInfoColumn("sdk_type"));
		assertEquals(1, new CkDBHelper(app).query("app_info", null, null, null, null, null, null).getCount());

		ContentValues values = new ContentValues();
		values.put("sdk_type", PaymentSdkType.MDO_TYPE);
		new CkDBHelper(app).update("app_info", values, null, null);
		assertEquals(PaymentSdkType.MDO_TYPE, service.mBinder.getPaymentSdkType(info));
		info.setAppProvince("02");
		// The lookup also matches the province: a different province finds no row and answers
		// unknown.
		assertEquals(PaymentSdkType.UNKNOWN, service.mBinder.getPaymentSdkType(info));

		// doPost sends the body under the given parameter with the given command's type.
		service.mBinder.doPost("deviceinfo", CkGlobalSetting.COMMAND_POST_ACTIVEUSER, "{\"k\":1}");
		waitFor(() -> uploads(7, "deviceinfo").contains("{\"k\":1}"));
	}
}
