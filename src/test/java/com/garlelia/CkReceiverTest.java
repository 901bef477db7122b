/*
 * Checks that the receiver logs each of its three actions once, in the order they were sent.
 */
package com.garlelia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CkReceiverTest {

	@Test
	public void logsEachActionItIsDeclaredFor() {
		String[] actions = { CkGlobalSetting.ACTION_EXIT_GAME, CkGlobalSetting.ACTION_INIT_SDK,
				CkGlobalSetting.ACTION_DO_PAYMENT };
		for (String action : actions) {
			// No receiver is registered in the test, so only a receiver declared in the manifest
			// can answer these broadcasts.
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
		}
		// Broadcasts are delivered on the main looper, so it is run before the logs are read.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> logged = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CkReceiver")) {
			logged.add(item.msg);
		}
		assertEquals(List.of("onReceive(): action=exit_game", "onReceive(): action=init_sdk",
				"onReceive(): action=do_payment"), logged);
	}
}
