/*
 * Checks that denying READ_PHONE_STATE for request code 100 on the SDK's main screen leaves
 * Constant.Idstr holding a random UUID that is also stored under "uuid" in preferences. The test
 * clears Idstr, logs in with demo "0", and opens the started JLMainActivity. It then feeds the
 * denial straight into onRequestPermissionsResult.
 */
package com.jaldedex.jlsdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.jaldedex.accountserver.AccountServer;
import com.jaldedex.jlsdk.utils.SPUtils;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PermissionFailTest {

	@Test
	public void deniedRequest100GivesARandomDeviceId() throws Exception {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		AccountServer server = SdkTestSupport.startServerAndInit(game);
		try {
			Constant.Idstr = "";
			SdkTestSupport.login(game, "0", null);
			JLMainActivity screen = Robolectric.buildActivity(JLMainActivity.class,
					shadowOf(game).getNextStartedActivity()).setup().get();

			screen.onRequestPermissionsResult(100, new String[] {Manifest.permission.READ_PHONE_STATE},
					new int[] {PackageManager.PERMISSION_DENIED});

			// UUID.fromString throws IllegalArgumentException unless the text is in UUID form, so
			// this line alone fails the test for any other value.
			UUID.fromString(Constant.Idstr);
			assertEquals(Constant.Idstr, SPUtils.getAll(screen).get("uuid"));
		} finally {
			server.stop();
		}
	}
}
