/*
 * Checks that each static JLappsFlyer wrapper passes its arguments to the AppsFlyerLib singleton.
 * The test reads them back from the fields and the events list that the singleton records.
 */
package com.jaldedex.jlsdk.appsFlyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.appsflyer.AppsFlyerLib;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JLappsFlyerTest {

	@Test
	public void wrappersHandTheirValuesToAppsFlyer() {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		AppsFlyerLib af = AppsFlyerLib.getInstance();
		// The singleton and its event list outlive a test, so the list is emptied first; that way
		// indexes 0 and 1 are this test's two events.
		af.events.clear();

		JLappsFlyer.startTracking(game, "imei-1", "dev-key");
		assertEquals("imei-1", af.imeiData);
		assertEquals("dev-key", af.devKey);
		assertSame(game.getApplication(), af.trackingApplication);
		// These setters overwrite what startTracking stored: imei-1 becomes imei-2.
		JLappsFlyer.setImeiData("imei-2");
		JLappsFlyer.setAndroidIdData("android-id");
		JLappsFlyer.setCurrencyCode("USD");
		JLappsFlyer.setCustomerUserId("uid-7");
		assertEquals("imei-2", af.imeiData);
		assertEquals("android-id", af.androidIdData);
		assertEquals("USD", af.currencyCode);
		assertEquals("uid-7", af.customerUserId);
		assertEquals(af.getAppsFlyerUID(game), JLappsFlyer.getappsFlyerId(game));
		JLappsFlyer.sendDeepLinkData(game);
		assertSame(game, af.deepLinkActivity);

		// EventsPay sends one af_purchase event. It puts the amount, content type, content id and
		// currency under the af_ keys checked below.
		JLappsFlyer.EventsPay(game, 5, "USD", "gems", "pack-1");
		Map<String, Object> level = Collections.<String, Object>singletonMap("level", 3);
		JLappsFlyer.EventsObj(game, "level_up", level);
		assertEquals(2, af.events.size());
		assertEquals("af_purchase", af.events.get(0).name);
		Map<String, Object> pay = af.events.get(0).values;
		assertEquals(5, pay.get("af_revenue"));
		assertEquals("gems", pay.get("af_content_type"));
		assertEquals("pack-1", pay.get("af_content_id"));
		assertEquals("USD", pay.get("af_currency"));
		assertEquals("level_up", af.events.get(1).name);
		// assertSame: EventsObj hands AppsFlyer the caller's map object itself.
		assertSame(level, af.events.get(1).values);
	}
}
