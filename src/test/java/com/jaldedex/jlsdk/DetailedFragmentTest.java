/*
 * Checks that DetailedFragment, started with the extra demo=login, shows the account login form
 * with its user field and login button visible. No server or login flow is involved, and setup()
 * runs the full create, start and resume cycle before the views are read.
 */
package com.jaldedex.jlsdk;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DetailedFragmentTest {

	@Test
	public void loginDemoShowsAccountLoginForm() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailedFragment.class)
				.putExtra("demo", "login");
		DetailedFragment activity = Robolectric.buildActivity(DetailedFragment.class, intent).setup().get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ed_mobileLogin_user).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_mobileLogin_logon).getVisibility());
	}
}
