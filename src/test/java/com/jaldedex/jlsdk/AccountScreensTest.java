/*
 * Robolectric tests that drive the SDK's login, register, password-retrieval and agreement screens
 * against a local AccountServer. They check what reaches the server, what SPUtils stores and what
 * the game's listener receives. Each test opens the login screen with openLogin and moves to each
 * started screen with follow. Server answers arrive off the main thread, so waitForLogin and
 * waitForToast poll for the expected result. setUp starts the server and resets ButtontimeUtil's
 * static tap time; tearDown stops the server and checks that no request query carried a password.
 */
package com.jaldedex.jlsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.jaldedex.accountserver.AccountServer;
import com.jaldedex.jlsdk.utils.ButtontimeUtil;
import com.jaldedex.jlsdk.utils.CustomDialog;
import com.jaldedex.jlsdk.utils.MD5;
import com.jaldedex.jlsdk.utils.SPUtils;
import com.jaldedex.jlsdk.view.ShowProgressDialog;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/** The account screens as the game opens them: SDKManager.Login(game, "0", server, listener). */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

	/**
	 * The Robolectric application; its shadow records the activities and services started and the
	 * latest toast.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private AccountServer server;
	private Activity game;
	/**
	 * Null until the listener fires; openLogin resets it so each wait sees only the newest login.
	 */
	private Integer loginType;
	private JLAccountInfo account;

	@Before
	public void setUp() throws Exception {
		// A plain Activity is the game screen the SDK starts its own screens from.
		game = Robolectric.buildActivity(Activity.class).setup().get();
		server = SdkTestSupport.startServerAndInit(game);
		// Overlays are allowed by default, so quick login does not stop at the overlay prompt;
		// overlayPromptOpensSettingsOrIsIgnored turns this off.
		ShadowSettings.setCanDrawOverlays(true);
		// ButtontimeUtil's last tap is static and timed by the real clock: forget one from an earlier test.
		java.lang.reflect.Field lastTap = ButtontimeUtil.class.getDeclaredField("lastClickTime");
		lastTap.setAccessible(true);
		// A null target addresses the static field, and 0 makes any earlier tap look long past, so
		// the first tap in a test is never ignored.
		lastTap.setLong(null, 0);
	}

	@After
	public void tearDown() {
		server.stop();
		// Passwords go in a POST body, never in a URL that servers, proxies and caches log.
		assertTrue(server.queries.stream().noneMatch(q -> q.contains("password=")));
	}

	/**
	 * Starts a login with type "0" and returns the JLMainActivity it launched; the listener writes
	 * the type and account into the fields the waits read.
	 */
	private JLMainActivity openLogin() {
		loginType = null;
		SdkTestSupport.login(game, "0", (type, info) -> {
			loginType = type;
			account = info;
		});
		return follow(JLMainActivity.class);
	}

	/**
	 * Takes the next started Intent, checks that it targets screen, and builds and fully sets up
	 * that activity from it. The queue is consumed, so each started screen can be followed once.
	 */
	private <T extends Activity> T follow(Class<T> screen) {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Polls until the listener has fired, then requires type 0, the value every successful login
	 * here reports.
	 */
	private void waitForLogin() throws Exception {
		SdkTestSupport.waitFor(() -> loginType != null);
		assertEquals(0, (int) loginType);
	}

	/**
	 * Resolves the string resource first, then polls until the latest toast shows exactly that
	 * text.
	 */
	private void waitForToast(int text) throws Exception {
		String expected = app.getString(text);
		SdkTestSupport.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static void tap(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	/**
	 * Counts the recorded server requests whose cmd parameter equals cmd, for example
	 * BI.SDKApi.QuickStart.
	 */
	private long count(String cmd) {
		return server.requests.stream().filter(p -> cmd.equals(p.get("cmd"))).count();
	}

	@Test
	public void loginScreenLabelsFollowStoredLogin() throws Exception {
		JLMainActivity first = openLogin();
		assertEquals("Quick login", ((Button) first.findViewById(R.id.btn_fff_logon)).getText().toString());
		tap(first, R.id.btn_fff_logon);
		waitForLogin();

		// Once a login is stored, reopening changes both button labels and starts the stored login
		// without a tap.
		JLMainActivity again = openLogin();
		assertEquals(app.getString(R.string.BUTTON_LOGIN_CONTINUE),
				((Button) again.findViewById(R.id.btn_fff_logon)).getText().toString());
		assertEquals(app.getString(R.string.BUTTON_LOGIN_CHANGE_ACCOUNT),
				((Button) again.findViewById(R.id.btn_thirdparty_logins)).getText().toString());
		waitForLogin(); // the stored quick login ends before the server stops
	}

	@Test
	public void quickLoginHandsAccountToListenerAndStartsFloatWindow() throws Exception {
		tap(openLogin(), R.id.btn_fff_logon);
		waitForLogin();
		assertFalse(account.getUid().isEmpty());
		assertFalse(account.getToken().isEmpty());
		// A quick login stores login=kuaijie in SPUtils, the value reopeningLogsInWithStoredLogin
		// later puts back to trigger a stored quick login.
		assertEquals("kuaijie", SPUtils.getAll(app).get("login"));
		// Overlays are allowed, so a finished login starts the float window service.
		assertEquals(FxService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void accountLoginSucceedsAndReportsWrongInput() throws Exception {
		SdkTestSupport.register("player1", "secret1");
		tap(openLogin(), R.id.btn_thirdparty_logins);
		DetailedFragment screen = follow(DetailedFragment.class);

		// Empty fields are rejected on the spot: the toast is checked at once, without waiting for
		// a server answer.
		tap(screen, R.id.btn_mobileLogin_logon);
		assertEquals(app.getString(R.string.USERNAME_AND_PASSWORD), ShadowToast.getTextOfLatestToast());
		type(screen, R.id.ed_mobileLogin_user, "nobody1");
		type(screen, R.id.ed_mobileLogin_lock, "secret1");
		tap(screen, R.id.btn_mobileLogin_logon);
		// An unknown user and then a wrong password are both server answers, so their toasts are
		// awaited.
		waitForToast(R.string.USER_NAME_DOES_NOT_EXIST);
		type(screen, R.id.ed_mobileLogin_user, "player1");
		type(screen, R.id.ed_mobileLogin_lock, "wrong11");
		tap(screen, R.id.btn_mobileLogin_logon);
		waitForToast(R.string.USER_PASSWORD_IS_INCORRECT);

		type(screen, R.id.ed_mobileLogin_lock, "secret1");
		tap(screen, R.id.btn_mobileLogin_logon);
		waitForLogin();
		assertEquals("player1", account.getUserName());
		// On success name and pwd keep what was typed, which a later reopening uses to log in
		// again.
		Map<String, ?> stored = SPUtils.getAll(app);
		assertEquals("player1", stored.get("name"));
		assertEquals("secret1", stored.get("pwd"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void registerMakesAccountThatLogsIn() throws Exception {
		SdkTestSupport.register("taken11", "secret1");
		JLMainActivity loginScreen = openLogin();
		tap(loginScreen, R.id.tv_thirdparty_register);
		DetailedFragment screen = follow(DetailedFragment.class);

		type(screen, R.id.ed_register_user, "new@example.com");
		tap(screen, R.id.btn_register_code);
		// The code request reaches the server, which keeps each code under its address in
		// server.codes.
		SdkTestSupport.waitFor(() -> server.codes.containsKey("new@example.com"));

		// "short" fails the account format check and "12345" fails the password check, both before
		// any request, so the toasts are read at once; the taken name needs the server.
		type(screen, R.id.ed_register_user, "short");
		type(screen, R.id.ed_register_lock, "secret1");
		tap(screen, R.id.ed_register_ok);
		assertEquals(app.getString(R.string.ACCOUNT_FORMAT_ERROR), ShadowToast.getTextOfLatestToast());
		type(screen, R.id.ed_register_user, "new@example.com");
		type(screen, R.id.ed_register_lock, "12345");
		tap(screen, R.id.ed_register_ok);
		assertEquals(app.getString(R.string.LABEL_ALERT_MESSAGE_PASSWORD_NULL), ShadowToast.getTextOfLatestToast());
		type(screen, R.id.ed_register_user, "taken11");
		type(screen, R.id.ed_register_lock, "secret1");
		tap(screen, R.id.ed_register_ok);
		waitForToast(R.string.THE_PHONE_NUMBER_IS_REGISTERD);

		// The password field still holds secret1 from the taken11 attempt, so only the user name
		// changes here.
		type(screen, R.id.ed_register_user, "new@example.com");
		tap(screen, R.id.ed_register_ok);
		waitForLogin();
		assertEquals("new@example.com", account.getUserName());
		assertEquals("user", SPUtils.getAll(app).get("login"));
		assertTrue(screen.isFinishing());
		assertTrue(loginScreen.isFinishing()); // the login screen does not stay over the game
	}

	@Test
	public void retrievePasswordWithMailedCode() throws Exception {
		SdkTestSupport.register("mail@example.com", "oldpass");
		tap(openLogin(), R.id.btn_thirdparty_logins);
		DetailedFragment screen = follow(DetailedFragment.class);
		tap(screen, R.id.tv_mobileLogin_password);
		// The forgot-password link swaps in another form; idling the main looper lets that change
		// run before its fields are used.
		shadowOf(android.os.Looper.getMainLooper()).idle();

		type(screen, R.id.ed_registerpwd_user, "mail@example.com");
		tap(screen, R.id.btn_registerpwd_code);
		SdkTestSupport.waitFor(() -> server.codes.containsKey("mail@example.com"));
		type(screen, R.id.ed_registerpwd_lock, "newpass");
		// A wrong code is tried first, then the code the server recorded for the address.
		type(screen, R.id.ed_registerpwd_code, "000000");
		tap(screen, R.id.ed_registerpwd_ok);
		waitForToast(R.string.VERIFICATION_CODE_IS_NOT_CORRECT);
		type(screen, R.id.ed_registerpwd_code, server.codes.get("mail@example.com"));
		tap(screen, R.id.ed_registerpwd_ok);
		waitForToast(R.string.SUCCESS);

		// After success a fresh DetailedFragment is started for logging in, and it accepts the new
		// password.
		DetailedFragment login = follow(DetailedFragment.class);
		type(login, R.id.ed_mobileLogin_user, "mail@example.com");
		type(login, R.id.ed_mobileLogin_lock, "newpass");
		tap(login, R.id.btn_mobileLogin_logon);
		waitForLogin();
		assertEquals("mail@example.com", account.getUserName());
	}

	/** An answer that arrives after the user left the screen changes nothing (no crash, no login). */
	@Test
	public void answersAfterLeavingTheScreenAreDropped() throws Exception {
		SdkTestSupport.register("player3", "secret3");
		tap(openLogin(), R.id.btn_thirdparty_logins);
		// Built by hand to keep the controller, so the screen can be destroyed while its login
		// request is still in flight.
		ActivityController<DetailedFragment> controller = Robolectric.buildActivity(DetailedFragment.class,
				shadowOf(app).getNextStartedActivity()).setup();
		DetailedFragment screen = controller.get();
		type(screen, R.id.ed_mobileLogin_user, "player3");
		type(screen, R.id.ed_mobileLogin_lock, "secret3");
		tap(screen, R.id.btn_mobileLogin_logon);
		// The screen is gone before the answer. Once the progress dialog closes, the answer has
		// been handled, and the listener must not have fired.
		controller.pause().stop().destroy();
		SdkTestSupport.waitFor(() -> !ShowProgressDialog.isDialogShowing());
		assertNull(loginType);

		tap(openLogin(), R.id.btn_thirdparty_logins);
		screen = follow(DetailedFragment.class);
		tap(screen, R.id.tv_mobileLogin_password);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		type(screen, R.id.ed_registerpwd_user, "player3");
		type(screen, R.id.ed_registerpwd_lock, "newpass");
		type(screen, R.id.ed_registerpwd_code, "000000");
		tap(screen, R.id.ed_registerpwd_ok);
		// Leaves the retrieve-password form by popping the back stack while its request is
		// pending; the wait then shows the late answer still closes the dialog.
		screen.getFragmentManager().popBackStackImmediate();
		SdkTestSupport.waitFor(() -> !ShowProgressDialog.isDialogShowing());
	}

	/** A third-party login that UpdateByThird completes binds with the token this login received. */
	@Test
	public void thirdPartyBindUsesTheTokenReceived() throws Exception {
		// Calls the third-party login directly. After UpdateByThird completes, the BindByThird
		// request must carry the same token, vk-token-2, as ptoken.
		openLogin().HttpThirdParty("BI.SDKApi.LoginByThird", "55", "vk-token-2", "VK");
		waitForLogin();
		assertTrue(server.requests.stream().anyMatch(p -> "BI.SDKApi.BindByThird".equals(p.get("cmd")) && "vk-token-2".equals(p.get("ptoken"))));
	}

	/** Without a server setting requests go to the default server over HTTPS. */
	@Test
	public void defaultServerIsHttps() {
		// With no stored server, createSign builds its URL on the default server; an empty
		// parameter map is enough to see the scheme.
		SPUtils.remove(app, "server");
		assertTrue(MD5.createSign(new java.util.HashMap<String, String>()).startsWith("https://"));
	}

	@Test
	public void userAgreementLoadsServerPolicy() throws Exception {
		tap(openLogin(), R.id.tv_thirdparty_agreement);
		DetailedFragment screen = follow(DetailedFragment.class);
		WebView web = screen.findViewById(R.id.webview);
		String url = shadowOf(web).getLastLoadedUrl();
		// The agreement page is policy.txt on the test server; fetching it confirms that its first
		// line is the agreement title.
		assertEquals(SdkTestSupport.serverUrl + "policy.txt", url);
		try (java.util.Scanner page = new java.util.Scanner(new java.net.URL(url).openStream(), "UTF-8")) {
			assertEquals("User Agreement", page.nextLine());
		}
	}

	@Test
	public void reopeningLogsInWithStoredLogin() throws Exception {
		SdkTestSupport.register("player2", "secret2");
		// A stored account login whose password no longer matches the registered secret2.
		SPUtils.put(app, "login", "user");
		SPUtils.put(app, "name", "player2");
		SPUtils.put(app, "pwd", "changed");
		JLMainActivity failed = openLogin();
		// The failed automatic login sends a statistics event for the account login; once that has
		// arrived, its toast and failure data are checked.
		SdkTestSupport.waitFor(() -> server.requests.stream().anyMatch(p -> "账号登录".equals(p.get("name"))));
		assertEquals("Incorrect password", ShadowToast.getTextOfLatestToast());
		assertTrue(server.requests.stream().anyMatch(p -> "失败-11".equals(p.get("data"))));
		// A failed automatic login leaves the login screen open for another try.
		assertFalse(failed.isFinishing());

		SPUtils.put(app, "pwd", "secret2");
		openLogin();
		waitForLogin();
		assertEquals("player2", account.getUserName());

		// With login set to kuaijie, reopening runs a QuickStart request; the count is 1 because
		// the earlier logins here went through the account path.
		SPUtils.put(app, "login", "kuaijie");
		openLogin();
		waitForLogin();
		assertEquals(1, count("BI.SDKApi.QuickStart"));
	}

	@Test
	public void overlayPromptOpensSettingsOrIsIgnored() throws Exception {
		// Without overlay permission, tapping quick login first shows a CustomDialog.
		ShadowSettings.setCanDrawOverlays(false);
		JLMainActivity screen = openLogin();
		tap(screen, R.id.btn_fff_logon);
		CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
		// button1, the positive button, opens the system overlay settings for this package and
		// stores no window choice.
		dialog.findViewById(android.R.id.button1).performClick();
		Intent settings = shadowOf(app).getNextStartedActivity();
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
		assertEquals("package:" + app.getPackageName(), settings.getDataString());
		assertFalse(SPUtils.contains(app, "window"));

		// The second tap takes button2, the negative button: window=off is stored, the login goes
		// on, and no float service is started.
		tap(screen, R.id.btn_fff_logon);
		((CustomDialog) ShadowDialog.getLatestDialog()).findViewById(android.R.id.button2).performClick();
		assertEquals("off", SPUtils.getAll(app).get("window"));
		waitForLogin();
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void eventStatisticsReachServerSigned() throws Exception {
		openLogin();
		// Opening the login screen alone sends one statistics event, and it is the first recorded
		// request, with the app id as gid.
		SdkTestSupport.waitFor(() -> count("BI.SDKApi.Event") == 1);
		Map<String, String> event = server.requests.get(0);
		assertEquals("首页登录", event.get("name"));
		assertEquals("界面初始化完成", event.get("data"));
		assertEquals(SdkTestSupport.APP_ID, event.get("gid"));
	}

	@Test
	public void logOffForgetsLoginAndStopsFloatWindow() throws Exception {
		tap(openLogin(), R.id.btn_fff_logon);
		waitForLogin();
		// LogOff removes the stored login and stops FxService.
		SDKManager.getInstance().LogOff(game);
		assertNull(SPUtils.getAll(app).get("login"));
		assertEquals(FxService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

		// The latest dialog is kept so that a new loading dialog from an automatic login would
		// show up as a different object.
		android.app.Dialog lastDialog = ShadowDialog.getLatestDialog();
		JLMainActivity again = openLogin();
		assertEquals("Quick login", ((Button) again.findViewById(R.id.btn_fff_logon)).getText().toString());
		assertSame(lastDialog, ShadowDialog.getLatestDialog()); // no "loading" dialog: no auto-login
		assertFalse(again.isFinishing());
	}
}
