/*
 * Robolectric tests of FxService, the float window added after a quick login. They cover its
 * button and menu, menu entries that follow SDKManager settings, hiding and showing again on a
 * shake, removal of the shake listener, drag docking and the Track request. quickLogin logs in
 * through JLMainActivity; startedService then creates the service from the started Intent, because
 * Robolectric only records startService. Every controller created goes into services, and tearDown
 * destroys them before stopping the server. floatWindow reads the last view added to the window
 * manager.
 */
package com.jaldedex.jlsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;

import com.jaldedex.accountserver.AccountServer;
import com.jaldedex.jlsdk.MQVKFacebook.VKInviteActivity;
import com.jaldedex.jlsdk.utils.SPUtils;
import com.jaldedex.jlsdk.view.JLWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FxServiceTest {

	/** The login listener's loginType values. */
	static final List<Integer> loginTypes = new ArrayList<Integer>();
	/**
	 * Controllers for every service startedService created; stopServices destroys and clears them.
	 */
	static final List<ServiceController<FxService>> services = new ArrayList<ServiceController<FxService>>();
	AccountServer server;
	Activity game;

	@Before
	public void setUp() throws Exception {
		ShadowSettings.setCanDrawOverlays(true);
		// loginTypes is static, so it is cleared here; otherwise the wait in quickLogin could pass
		// on an earlier test's entry.
		loginTypes.clear();
		game = Robolectric.buildActivity(Activity.class).setup().get();
		server = SdkTestSupport.startServerAndInit(game);
	}

	@After
	public void tearDown() {
		stopServices(server);
	}

	/**
	 * Destroying each service runs its onDestroy, which removes the shake listener, as
	 * destroyUnregistersShakeListener checks.
	 */
	static void stopServices(AccountServer server) {
		for (ServiceController<FxService> s : services) s.destroy();
		services.clear();
		server.stop();
	}

	/** Quick login through JLMainActivity; returns the FxService the login starts (as Android would create it). */
	static FxService quickLogin(Activity game) throws Exception {
		SdkTestSupport.login(game, "0", (type, info) -> loginTypes.add(type));
		// Follows the Intent the game started into JLMainActivity and taps its quick login button.
		JLMainActivity main = Robolectric.buildActivity(JLMainActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
		main.findViewById(R.id.btn_fff_logon).performClick();
		SdkTestSupport.waitFor(() -> !loginTypes.isEmpty());
		return startedService();
	}

	/** Creates the service that the last startService asked for. */
	static FxService startedService() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(FxService.class.getName(), intent.getComponent().getClassName());
		// create() runs only onCreate; no onStartCommand is delivered to the service.
		ServiceController<FxService> c = Robolectric.buildService(FxService.class, intent).create();
		services.add(c);
		return c.get();
	}

	static View floatWindow() {
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
		// The last view added is used, so after a service is created again it is the new service's
		// layout.
		return views.get(views.size() - 1);
	}

	/** A finger press and release at one point, as a tap reaches the float button. */
	static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are both now; the final 0 is the meta state.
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
		// A DOWN and an UP at the same point count as a tap; each tap flips the menu, and the
		// change is awaited.
		touch(button, MotionEvent.ACTION_DOWN, 10, 10);
		touch(button, MotionEvent.ACTION_UP, 10, 10);
		SdkTestSupport.waitFor(() -> menu.getVisibility() == View.VISIBLE);
		touch(button, MotionEvent.ACTION_DOWN, 10, 10);
		touch(button, MotionEvent.ACTION_UP, 10, 10);
		SdkTestSupport.waitFor(() -> menu.getVisibility() == View.GONE);
	}

	@Test
	public void menuButtonsFollowSettingsAndOpenTheirScreens() throws Exception {
		quickLogin(game);
		View window = floatWindow();
		// With no community, FAQ or invite settings, those menu entries stay hidden.
		assertEquals(View.GONE, window.findViewById(R.id.iv_float_community_right).getVisibility());
		assertEquals(View.GONE, window.findViewById(R.id.iv_float_faq_right).getVisibility());
		assertEquals(View.GONE, window.findViewById(R.id.iv_float_invite_right).getVisibility());
		window.findViewById(R.id.iv_float_account_right).performClick();
		Intent personal = shadowOf(game).getNextStartedActivity();
		assertEquals(DetailedFragment.class.getName(), personal.getComponent().getClassName());
		// The account entry opens DetailedFragment with demo=Personal.
		assertEquals("Personal", personal.getStringExtra("demo"));

		// The game's settings, and a stored VK login (as JLMainActivity keeps it), then the service again.
		services.remove(0).destroy();
		// The first service is destroyed so that a new one is created after these settings are in
		// place.
		SDKManager sdk = SDKManager.getInstance();
		sdk.setCommunityUrl("http://community.example/");
		sdk.setFAQUrl("http://faq.example/");
		sdk.setLogoImage(R.drawable.sex1);
		sdk.setVKInvite(true);
		SPUtils.put(game, "login", "BindByThird");
		SPUtils.put(game, "pid", "VK");
		// Constant.startFxservice asks for the service again, and startedService creates it from
		// that request.
		Constant.startFxservice(game);
		window = startedService().mFloatLayout;
		// The float button now shows the drawable passed to setLogoImage.
		assertEquals(R.drawable.sex1, shadowOf(((ImageView) window.findViewById(R.id.float_id)).getDrawable()).getCreatedFromResId());
		window.findViewById(R.id.iv_float_community_right).performClick();
		assertEquals("http://community.example/", shadowOf(game).getNextStartedActivity().getStringExtra("weburl"));
		window.findViewById(R.id.iv_float_faq_right).performClick();
		Intent faq = shadowOf(game).getNextStartedActivity();
		assertEquals(JLWebView.class.getName(), faq.getComponent().getClassName());
		assertEquals("http://faq.example/", faq.getStringExtra("weburl"));
		View invite = window.findViewById(R.id.iv_float_invite_right);
		// With VK invite enabled and pid=VK stored, the invite entry is shown, and it opens
		// VKInviteActivity.
		assertEquals(View.VISIBLE, invite.getVisibility());
		invite.performClick();
		assertEquals(VKInviteActivity.class.getName(),
				shadowOf(game).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void hideShowsShakeToastAndShakeShowsWindowAgain() throws Exception {
		// The game's process is listed as foreground and an accelerometer is added before login,
		// so both exist when the service is created.
		RunningAppProcessInfo p = new RunningAppProcessInfo();
		p.processName = game.getPackageName();
		p.importance = RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(p));
		SensorManager sm = (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);
		Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(accel);
		FxService fx = quickLogin(game);
		View window = floatWindow();
		// The hide entry hides the whole window and shows the shake hint toast.
		window.findViewById(R.id.iv_float_gone_right).performClick();
		SdkTestSupport.waitFor(() -> window.getVisibility() == View.GONE);
		assertEquals(game.getString(R.string.SHAKE), ShadowToast.getTextOfLatestToast());
		// Four samples alternate x between 0 and 40, each after the 500 ms read interval, giving
		// large swings between readings.
		for (float x : new float[] { 0, 40, 0, 40 }) {
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(accel).setValues(new float[] { x, 0, 0 }).build());
			Thread.sleep(550); // the listener reads one sample per 500 ms
		}
		SdkTestSupport.waitFor(() -> window.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, fx.mFloatView.getVisibility());
	}

	@Test
	public void destroyUnregistersShakeListener() throws Exception {
		SensorManager sm = (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		quickLogin(game);
		// After login exactly one sensor listener is registered; destroying the service must leave
		// none.
		assertEquals(1, shadowOf(sm).getListeners().size());
		services.remove(0).destroy();
		assertTrue(shadowOf(sm).getListeners().isEmpty());
	}

	@Test
	public void dragPast100pxDocksToNearerEdge() throws Exception {
		FxService fx = quickLogin(game);
		// mFloatView is the button, and wmParams holds the window position that drags change.
		View button = fx.mFloatView;
		int width = game.getResources().getDisplayMetrics().widthPixels;
		// Dropped left of the middle: slides to the left edge.
		touch(button, MotionEvent.ACTION_DOWN, 300, 300);
		touch(button, MotionEvent.ACTION_MOVE, 120, 420);
		touch(button, MotionEvent.ACTION_UP, 120, 420);
		// idleFor runs two seconds of queued main-looper work, letting the slide to the edge
		// finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// A left dock puts x at 0 or below; a right dock puts it at or past the screen width.
		assertTrue(fx.wmParams.x <= 0);
		// Dropped right of the middle: slides to the right edge.
		touch(button, MotionEvent.ACTION_DOWN, 60, 420);
		touch(button, MotionEvent.ACTION_MOVE, width - 40, 300);
		touch(button, MotionEvent.ACTION_UP, width - 40, 300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(fx.wmParams.x >= width);
		// A move under 100 px is a tap: no docking.
		touch(button, MotionEvent.ACTION_DOWN, 100, 100);
		touch(button, MotionEvent.ACTION_UP, 150, 150);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Without docking the window stays where the finger lifted, less the button width: x = 150
		// - measured width.
		assertEquals(150 - button.getMeasuredWidth(), fx.wmParams.x);
	}

	@Test
	public void trackReachesServerWhenServiceStarts() throws Exception {
		quickLogin(game);
		SdkTestSupport.waitFor(() -> track() != null);
		Map<String, String> t = track();
		DisplayMetrics dm = game.getResources().getDisplayMetrics();
		// Track carries the app id, an empty cid, version 1.0, the LANG string, and the screen's
		// density and size. Joining the seven fields compares them in one string, such as
		// APP_ID,,1.0,lang,dpi,w,h.
		assertEquals(SdkTestSupport.APP_ID + ",,1.0," + game.getString(R.string.LANG) + "," + dm.densityDpi + "," + dm.widthPixels + "," + dm.heightPixels,
				String.join(",", t.get("gid"), t.get("cid"), t.get("ver"), t.get("lang"), t.get("dpi"), t.get("w"), t.get("h")));
	}

	/**
	 * Returns the first recorded Track request, or null while none has arrived; the wait polls
	 * this.
	 */
	private Map<String, String> track() {
		for (Map<String, String> r : server.requests) {
			if ("BI.SDKApi.Track".equals(r.get("cmd"))) return r;
		}
		return null;
	}
}
