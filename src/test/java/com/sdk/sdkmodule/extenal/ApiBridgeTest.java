package com.sdk.sdkmodule.extenal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jaldedex.jlsdk.SdkTestSupport;
import com.ra.lib.bugly.BCReport;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The side modules ApiBridge.init starts for the game: Firebase analytics and Bugly's crash report. */
@RunWith(RobolectricTestRunner.class)
public class ApiBridgeTest {

	private List<FirebaseAnalytics.LoggedEvent> events;

	@Before
	public void initBridge() {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		ApiBridge.init(game);
		events = FirebaseAnalytics.getInstance(game).events;
		events.clear();
	}

	@Test
	public void purchaseIsLoggedWithStringParametersPriceAndCurrency() throws Exception {
		ApiBridge.gameAnalytics.analytics(new JSONObject(
				"{'kind':'pay','eventLog':'PurchasSucc','mess':{'money':5,'monetType':'USD','role':'r1'}}"));

		assertEquals(1, events.size());
		assertEquals("pay", events.get(0).name);
		Bundle params = events.get(0).params;
		assertEquals("5", params.getString("money"));
		assertEquals("r1", params.getString("role"));
		assertEquals("5", params.getString("price"));
		assertEquals("USD", params.getString("currency"));
	}

	@Test
	public void otherEventsGetNoPriceAndOneWithoutKindIsDroppedAndLogged() throws Exception {
		ApiBridge.gameAnalytics.analytics(new JSONObject("{'kind':'levelUp','eventLog':'Level','mess':{'level':3}}"));
		ApiBridge.gameAnalytics.analytics(new JSONObject("{'eventLog':'Level','mess':{'level':4}}"));

		assertEquals(1, events.size());
		assertEquals("3", events.get(0).params.getString("level"));
		assertFalse(events.get(0).params.containsKey("price"));
		assertTrue(logged("Firebase Log :", "AnalyticsLog异常"));
	}

	@Test
	public void crashReportHasTheGameSettingsAndReportsReachIt() throws Exception {
		assertEquals(BCReport.BUGLY_ID, CrashReport.getAppID());
		assertEquals("102", CrashReport.getAppChannel()); // meta-data game_channelId "A10A2"
		assertEquals("1.0.0", CrashReport.getAppVer());

		ApiBridge.raReport.report("LuaError", "at main.lua:12");
		// Bugly records the exception on its own thread and logs it (debug on) before uploading.
		SdkTestSupport.waitFor(() -> logged("CrashReport", "at main.lua:12"));
		assertTrue(logged("CrashReport", "LuaError"));
		assertTrue(logged("CrashReport", "# PKG NAME: com.jaldedex.jlsdk"));
	}

	private static boolean logged(String tag, String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg != null && item.msg.contains(text)) return true;
		}
		return false;
	}
}
