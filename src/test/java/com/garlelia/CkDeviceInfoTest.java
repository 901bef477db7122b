/*
 * Checks that CkDeviceInfo's SIM, device and province values reach the device info upload and the
 * config request, using a shadowed TelephonyManager. The helpers change one shadow value and then
 * build a new CkDeviceInfo to read it.
 */
package com.garlelia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CkDeviceInfoTest extends SdkTestBase {

	private String province(String iccid) {
		shadowOf(tm).setSimSerialNumber(iccid);
		return new CkDeviceInfo(app).getProvinceCode();
	}

	private String simType(String operator) {
		shadowOf(tm).setSimOperator(operator);
		return new CkDeviceInfo(app).getSimType();
	}

	@Test
	public void uploadsCarryTheSimFieldsAndTheRowItsProvince() throws Exception {
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
		shadowOf(tm).setSimOperator("46001");
		shadowOf(tm).setSimSerialNumber("89860111811000000000");
		shadowOf(tm).setSubscriberId("460011234567890");
		shadowOf(tm).setSimCountryIso("cn");
		shadowOf(tm).setIsNetworkRoaming(true);
		shadowOf(tm).setDeviceId("860000000000001");
		shadowOf(tm).setCellLocation(null);
		startGame();

		// Waits for both the first type 6 device info upload and the first config request, because
		// the province is compared in each.
		waitFor(() -> uploads(6, "deviceinfo").size() == 1 && !server.requests("/config").isEmpty());
		// The sim section holds the values set above, with roaming given as 1 and a null cell
		// location as 0.
		JSONObject sim = new JSONObject(uploads(6, "deviceinfo").get(0)).getJSONObject("sim");
		assertEquals("1", sim.getString("sim_type"));
		assertEquals("GSM", sim.getString("net_type"));
		assertEquals("89860111811000000000", sim.getString("iccid"));
		assertEquals("460011234567890", sim.getString("imsi"));
		assertEquals("1", sim.getString("roam"));
		assertEquals("cn", sim.getString("country"));
		assertEquals("01", sim.getString("province"));
		assertEquals("0", sim.getString("cell"));
		assertEquals("860000000000001", new JSONObject(uploads(6, "deviceinfo").get(0))
				.getJSONObject("device").getString("imei"));
		JSONObject row = new JSONObject(server.requests("/config").get(0).params.get("appinfo"));
		// The same ICCID gives province 01 in the appinfo row of the config request, because
		// onServiceConnected fills the app province from getProvinceCode.
		assertEquals("01", row.getString("province"));
	}

	@Test
	public void provinceFollowsEachCarriersIccidRules() {
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
		assertEquals("05", province("89860012053000000000"));
		assertEquals("04", province("89860111101900000000"));
		assertEquals("05", province("89860300048000000000"));
		assertEquals("00", province("89869900000000000000"));
		// An unrecognised ICCID and a null ICCID both give -1.
		assertEquals("-1", province("12345678901234567890"));
		assertEquals("-1", province(null));
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		// With no SIM, the province is empty rather than -1, whatever the ICCID.
		assertEquals("", province("89860012053000000000"));
	}

	@Test
	public void simTypeFollowsTheOperatorCode() {
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
		assertEquals("0", simType("46007"));
		assertEquals("2", simType("46003"));
		// An operator code outside the known ones gives -1.
		assertEquals("-1", simType("46099"));
	}
}
