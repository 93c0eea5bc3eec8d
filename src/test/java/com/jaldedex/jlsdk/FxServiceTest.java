package com.jaldedex.jlsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.jaldedex.accountserver.AccountServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FxServiceTest {

	/** The login listener's calls: loginType, and the account. */
	static final List<Integer> loginTypes = new ArrayList<Integer>();
	static final List<ServiceController<FxService>> services = new ArrayList<ServiceController<FxService>>();
	AccountServer server;
	Activity game;

	@Before
	public void setUp() throws Exception {
		ShadowSettings.setCanDrawOverlays(true);
		loginTypes.clear();
		game = Robolectric.buildActivity(Activity.class).setup().get();
		server = SdkTestSupport.startServerAndInit(game);
	}

	@After
	public void tearDown() {
		for (ServiceController<FxService> s : services) s.destroy();
		services.clear();
		server.stop();
	}

	/** Quick login through JLMainActivity; returns the FxService the login starts (as Android would create it). */
	static FxService quickLogin(Activity game) throws Exception {
		SdkTestSupport.login(game, "0", new SDKManager.OnLoginProcessListener() {
			public void finishLoginProcess(int loginType, JLAccountInfo info) {
				loginTypes.add(loginType);
			}
		});
		Intent open = shadowOf(game).getNextStartedActivity();
		JLMainActivity main = Robolectric.buildActivity(JLMainActivity.class, open).setup().get();
		main.findViewById(R.id.btn_fff_logon).performClick();
		SdkTestSupport.waitFor(() -> !loginTypes.isEmpty());
		return startedService();
	}

	/** Creates the service that the last startService asked for. */
	static FxService startedService() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = shadowOf(app).getNextStartedService();
		assertNotNull("FxService not started", intent);
		assertEquals(FxService.class.getName(), intent.getComponent().getClassName());
		ServiceController<FxService> c = Robolectric.buildService(FxService.class, intent).create();
		services.add(c);
		return c.get();
	}

	static View floatWindow() {
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
		return views.get(views.size() - 1);
	}

	/** A finger press and release at one point, as a tap reaches the float button. */
	static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		e.setLocation(x, y);
		v.dispatchTouchEvent(e);
	}

	@Test
	public void floatButtonShowsAfterLoginAndTapTogglesMenu() throws Exception {
		FxService fx = quickLogin(game);
		assertEquals(Integer.valueOf(0), loginTypes.get(0));
		View window = floatWindow();
		View button = window.findViewById(R.id.float_id);
		View menu = window.findViewById(R.id.float_right_gone);
		assertEquals(View.VISIBLE, button.getVisibility());
		assertEquals(View.GONE, menu.getVisibility());
		touch(button, MotionEvent.ACTION_DOWN, 10, 10);
		touch(button, MotionEvent.ACTION_UP, 10, 10);
		SdkTestSupport.waitFor(() -> menu.getVisibility() == View.VISIBLE);
		touch(button, MotionEvent.ACTION_DOWN, 10, 10);
		touch(button, MotionEvent.ACTION_UP, 10, 10);
		SdkTestSupport.waitFor(() -> menu.getVisibility() == View.GONE);
	}
}
