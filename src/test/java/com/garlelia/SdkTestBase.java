/*
 * Gives each SDK test the same setup. Before each test it starts a PayServer on a free local port,
 * passes its address in the ck.server system property, gives the shadow TelephonyManager a GSM
 * cell and resets the GB billing result to not paid. It also swaps loopj's thread pool in
 * CkSdkHttpClient for one that counts requests in flight, so stopServer can wait for them and for
 * the main looper before it stops the server. Helpers start TestGame, wait on conditions while
 * running the looper, and read back the database and the uploads the server recorded.
 */
package com.garlelia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.cmgame.billing.api.GameInterface;
import com.loopj.android.http.AsyncHttpClient;
import payserver.PayServer;

/** Starts the server stand-in on 127.0.0.1, points the SDK at it and gives the device a cell. */
abstract class SdkTestBase {
	/**
	 * Passed to each PayServer as its /switchtime answer, in seconds.
	 */
	static final int SWITCH_TIME = 60;
	/**
	 * Matches the app id of the shipped item mapping (StorageTest checks "100001"), so
	 * startGameWithType keys the server's type table with it.
	 */
	static final String APP_ID = "100001";

	/** loopj's requests that have not yet posted their answers to the main looper. */
	final AtomicInteger running = new AtomicInteger();
	PayServer server;
	/**
	 * The server keeps this same map, so entries put in later, as startGameWithType does, change
	 * its next /config answers.
	 */
	Map<String, Integer> serverSdkTypes = new HashMap<>();
	Application app;
	TelephonyManager tm;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which is why the address is read from the
		// server afterwards.
		server = new PayServer(0, SWITCH_TIME, serverSdkTypes);
		System.setProperty("ck.server", server.getAddress());
		app = RuntimeEnvironment.getApplication();
		tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setCellLocation(new GsmCellLocation());
		// The result code is static and outlives a test, so it is reset here before every test.
		GameInterface.setResultCode(GameInterface.BILLING_NOT_PAID);
		// The client is a private static field, so it is reached by reflection and its pool is
		// replaced for the run.
		Field client = CkSdkHttpClient.class.getDeclaredField("client");
		client.setAccessible(true);
		((AsyncHttpClient) client.get(null)).setThreadPool(new ThreadPoolExecutor(0,
				Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue<Runnable>()) {
			@Override
			public void execute(Runnable request) {
				running.incrementAndGet();
				super.execute(request);
			}

			@Override
			protected void afterExecute(Runnable request, Throwable t) {
				// Runs on the worker thread after the request ends, when its answer has already
				// been posted to the main looper; stopServer's idle check covers that posted
				// answer.
				running.decrementAndGet();
			}
		});
	}

	/**
	 * Lets the requests end and their answers run first: the client and the main looper outlive the
	 * test, so a late answer would run this test's callbacks against the next test's server and
	 * database.
	 */
	@After
	public void stopServer() throws InterruptedException {
		// Both conditions are needed: a zero count with a busy looper still has answers queued,
		// and an idle looper with requests running will get more.
		waitFor(() -> running.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
		server.stop();
	}

	/** Runs the main looper until the condition holds; loopj posts its answers there. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The assert fails the test with "timed out" after ten seconds rather than letting it
		// hang.
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			// Idling runs the posted callbacks; the short sleep gives the HTTP threads time to
			// post more.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	static TestGame startGame() {
		return Robolectric.buildActivity(TestGame.class).setup().get();
	}

	/** Lets the server set this app's SDK type, then starts the game again with it. */
	TestGame startGameWithType(int sdkType) throws InterruptedException {
		serverSdkTypes.put(APP_ID, sdkType);
		startGame();
		waitFor(() -> appInfoColumn("sdk_type") == sdkType);
		return startGame();
	}

	/** A column of the first app_info row, -1 when there is none. */
	int appInfoColumn(String column) {
		try (CkDBHelper helper = new CkDBHelper(app);
				Cursor c = helper.query("app_info", null, null, null, null, null, null)) {
			return c.moveToFirst() ? c.getInt(c.getColumnIndex(column)) : -1;
		}
	}

	/** The logs with this uptype that the server got, as sent. */
	List<String> uploads(int type, String param) {
		List<String> list = new ArrayList<>();
		for (PayServer.Request r : server.requests("/upload")) {
			if (String.valueOf(type).equals(r.params.get("uptype"))) {
				list.add(r.params.get(param));
			}
		}
		return list;
	}

	/** Records what the game's PaymentCallback hears. */
	static class Calls implements PaymentCallback {
		final List<String> calls = new ArrayList<>();

		@Override
		public void paySuccess() {
			calls.add("success");
		}

		@Override
		public void payFailed() {
			calls.add("failed");
		}

		@Override
		public void payCanceled() {
			calls.add("canceled");
		}
	}
}
