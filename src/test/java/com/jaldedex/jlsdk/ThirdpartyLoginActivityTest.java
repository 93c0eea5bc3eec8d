/*
 * Runs the third-party login screen end to end against a local account server. The game activity
 * starts the SDK, and each LOGIN call starts ThirdpartyLoginActivity. One of the screen's buttons
 * then starts a DetailedFragment form, and submitting that form hands an account to the listener.
 * The listener's account list is the only state the test reads back, and the screen must be
 * finishing once each account has arrived.
 */
package com.jaldedex.jlsdk;

import static com.jaldedex.jlsdk.SdkTestSupport.open;
import static com.jaldedex.jlsdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.jaldedex.accountserver.AccountServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class ThirdpartyLoginActivityTest {

	/** Login demo "2" and "1" open the third-party screen; a register and a login from it close it through sInstance. */
	@Test
	public void demosOpenItAndALoginClosesIt() throws Exception {
		Activity game = Robolectric.setupActivity(Activity.class);
		AccountServer server = SdkTestSupport.startServerAndInit(game);
		// Overlay drawing is allowed before any login, so both logins run with that permission
		// granted.
		ShadowSettings.setCanDrawOverlays(true);
		final List<JLAccountInfo> accounts = new ArrayList<>();
		// Every login result is appended, so the list size counts finished logins: 1 after the
		// register, 2 after the later login.
		SDKManager.OnLoginProcessListener listener = (type, info) -> accounts.add(info);

		SdkTestSupport.login(game, "2", listener);
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals("2", intent.getStringExtra("TypeLogin"));
		ThirdpartyLoginActivity screen = open(ThirdpartyLoginActivity.class, intent);
		screen.findViewById(R.id.tv_thirdparty_register).performClick();
		DetailedFragment form = open(DetailedFragment.class, shadowOf(screen).getNextStartedActivity());
		((EditText) form.findViewById(R.id.ed_register_user)).setText("player1");
		((EditText) form.findViewById(R.id.ed_register_lock)).setText("secret1");
		form.findViewById(R.id.ed_register_ok).performClick();
		// Waits until the listener holds the registered account before checking that the screen
		// closed.
		waitFor(() -> accounts.size() == 1);
		assertTrue(screen.isFinishing());

		// Logs off so that the second LOGIN starts without the account just registered.
		SDKManager.getInstance().LogOff(game);
		SdkTestSupport.login(game, "1", listener);
		intent = shadowOf(game).getNextStartedActivity();
		assertEquals("1", intent.getStringExtra("TypeLogin"));
		screen = open(ThirdpartyLoginActivity.class, intent);
		// sInstance must now be the newly opened screen, not the one finished in the first half.
		assertEquals(screen, ThirdpartyLoginActivity.sInstance);
		screen.findViewById(R.id.btn_thirdparty_logins).performClick();
		form = open(DetailedFragment.class, shadowOf(screen).getNextStartedActivity());
		((EditText) form.findViewById(R.id.ed_mobileLogin_user)).setText("player1");
		((EditText) form.findViewById(R.id.ed_mobileLogin_lock)).setText("secret1");
		form.findViewById(R.id.btn_mobileLogin_logon).performClick();
		waitFor(() -> accounts.size() == 2);
		// Index 1 is the second result; it carries the name registered in the first half.
		assertEquals("player1", accounts.get(1).getUserName());
		assertTrue(screen.isFinishing());
		// The server is only stopped after both logins have been answered.
		server.stop();
	}
}
