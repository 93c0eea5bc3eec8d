/*
 * Exercises the personal centre screen (DetailedFragment), reached from FxService's float menu
 * after a quick guest login against a local AccountServer. Each test drives views by id through
 * helpers that type, click and idle the main looper, then polls with SdkTestSupport.waitFor until
 * the HTTP answer has been handled. The helpers stack in a fixed order: bind then register,
 * bindEmail through sendBindCode and sendCode, and openChangeEmail through bind and bindEmail.
 * Results are checked in FxService.getUserInfo, in stored preferences via SPUtils, and in the
 * requests and codes the server recorded.
 */
package com.jaldedex.jlsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldedex.accountserver.AccountServer;
import com.jaldedex.jlsdk.base.UserInfo;
import com.jaldedex.jlsdk.utils.SPUtils;
import com.jaldedex.jlsdk.view.ShowProgressDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PersonalCentreTest {

	/**
	 * Started anew in setUp for each test and stopped in tearDown; its requests, queries and codes
	 * lists record what the SDK sent and which verification code went to which address.
	 */
	AccountServer server;
	Activity game;
	/**
	 * The float service from the quick login; its mFloatLayout holds the account button that
	 * openPersonal clicks.
	 */
	FxService fx;

	@Before
	public void setUp() throws Exception {
		// Reports overlay permission as granted so the float service is allowed to draw its
		// window.
		ShadowSettings.setCanDrawOverlays(true);
		// loginTypes is static on FxServiceTest and so outlives each test; it is emptied before
		// the quick login adds its entry.
		FxServiceTest.loginTypes.clear();
		game = Robolectric.buildActivity(Activity.class).setup().get();
		server = SdkTestSupport.startServerAndInit(game);
		fx = FxServiceTest.quickLogin(game);
	}

	@After
	public void tearDown() {
		FxServiceTest.stopServices(server);
		// Passwords go in a POST body, never in a URL that servers, proxies and caches log.
		assertTrue(server.queries.stream().noneMatch(q -> q.contains("password=")));
	}

	/** The float menu's account button, then the screen it opens. */
	DetailedFragment openPersonal() {
		fx.mFloatLayout.findViewById(R.id.iv_float_account_right).performClick();
		Intent intent = shadowOf(game).getNextStartedActivity();
		DetailedFragment a = Robolectric.buildActivity(DetailedFragment.class, intent).setup().get();
		// Runs work posted during creation so the screen's first fragment is in the container
		// before any view is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/** The view in the topmost screen of the container (screens are added on top of each other). */
	static View find(Activity a, int id) {
		ViewGroup c = (ViewGroup) a.findViewById(R.id.container);
		// Walks from the last-added child down so that an id also present in an older screen
		// underneath is not matched; with no match it returns null, and tap then fails with a
		// NullPointerException.
		for (int i = c.getChildCount() - 1; i >= 0; i--) {
			View v = c.getChildAt(i).findViewById(id);
			if (v != null) return v;
		}
		return null;
	}

	static void type(Activity a, int id, String text) {
		((EditText) find(a, id)).setText(text);
	}

	static void tap(Activity a, int id) {
		find(a, id).performClick();
		// Idling after the click lets posted work, such as fragment transactions and toasts,
		// finish before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Scans every recorded request and keeps the last one whose cmd matches, so with two
	 * BI.SDKApi.Update calls the second wins; null when none matches.
	 */
	Map<String, String> last(String cmd) {
		Map<String, String> found = null;
		for (Map<String, String> r : server.requests) {
			if (cmd.equals(r.get("cmd"))) found = r;
		}
		return found;
	}

	void waitToast(String text) throws Exception {
		// Equality with the whole latest toast text, so a toast that only contains the text does
		// not end the wait.
		SdkTestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Bind account (guest -> named account) from the personal centre. */
	void bind(String name, String pwd) throws Exception {
		DetailedFragment a = openPersonal();
		tap(a, R.id.rlt_personal_bind);
		register(a, name, pwd);
	}

	void register(Activity a, String name, String pwd) throws Exception {
		type(a, R.id.ed_register_user, name);
		type(a, R.id.ed_register_lock, pwd);
		tap(a, R.id.ed_register_ok);
		// Returns only once getIsBind reads "1", so later steps see the account as bound.
		SdkTestSupport.waitFor(() -> "1".equals(FxService.getUserInfo().getIsBind()));
	}

	/** Personal centre -> bind security email, the address typed and a code sent to it. */
	DetailedFragment sendBindCode(String email) throws Exception {
		DetailedFragment a = openPersonal();
		tap(a, R.id.llt_personaldata_security);
		type(a, R.id.ed_binding_user, email);
		sendCode(a, R.id.btn_binding_code, email);
		return a;
	}

	void sendCode(Activity a, int button, String to) throws Exception {
		Thread.sleep(1100); // ButtontimeUtil drops a second tap within 1 s
		tap(a, button);
		// The wait ends when the server has recorded a code keyed by that address.
		SdkTestSupport.waitFor(() -> server.codes.containsKey(to));
	}

	void bindEmail(String email) throws Exception {
		DetailedFragment a = sendBindCode(email);
		// Enters the code the server recorded for this address.
		type(a, R.id.ed_binding_code, server.codes.get(email));
		tap(a, R.id.btn_modify_ok);
		SdkTestSupport.waitFor(() -> email.equals(FxService.getUserInfo().getEmail()));
	}

	/** A named account with a security email, on the first page of changing that email. */
	DetailedFragment openChangeEmail(String name, String email) throws Exception {
		bind(name, "secret1");
		bindEmail(email);
		DetailedFragment a = openPersonal();
		// The personal row first, then the security row on that page, which for an account with an
		// email opens the change-email page read by changeSecurityEmailInTwoSteps.
		tap(a, R.id.rlt_personal_personal);
		tap(a, R.id.llt_personaldata_security);
		return a;
	}

	/**
	 * Each expected value is a View visibility constant such as VISIBLE or GONE, checked on the
	 * activity's own views rather than through find.
	 */
	void assertRows(Activity a, int bind, int personal, int pwd, int security) {
		assertEquals(bind, a.findViewById(R.id.rlt_personal_bind).getVisibility());
		assertEquals(personal, a.findViewById(R.id.rlt_personal_personal).getVisibility());
		assertEquals(pwd, a.findViewById(R.id.llt_personaldata_pwd).getVisibility());
		assertEquals(security, a.findViewById(R.id.llt_personaldata_security).getVisibility());
	}

	/** Opens the login screen again: it logs in with the stored login. */
	void reopenLogin() {
		// Cleared first so that index 0 afterwards holds the type from this login's listener.
		FxServiceTest.loginTypes.clear();
		SdkTestSupport.login(game, "0", (type, info) -> FxServiceTest.loginTypes.add(type));
		// Building JLMainActivity from the started intent is what runs the stored login; nothing
		// is typed.
		Robolectric.buildActivity(JLMainActivity.class, shadowOf(game).getNextStartedActivity()).setup();
	}

	@Test
	public void showsNicknameHeadAndRowsByAccount() throws Exception {
		DetailedFragment a = openPersonal(); // a guest (quick login)
		assertEquals(FxService.getUserInfo().getNickName(), ((TextView) a.findViewById(R.id.tv_personal_head)).getText().toString());
		assertTrue(FxService.getUserInfo().getNickName().startsWith("Guest"));
		assertEquals(R.drawable.default_round_head_picture,
				shadowOf(((ImageView) a.findViewById(R.id.iv_personal_head)).getDrawable()).getCreatedFromResId());
		// A guest sees only the bind row; after binding, the other three rows show; once an email
		// is bound, the security row hides again.
		assertRows(a, View.VISIBLE, View.GONE, View.GONE, View.GONE);
		bind("player01", "secret1");
		a = openPersonal();
		assertEquals("player01", ((TextView) a.findViewById(R.id.tv_personal_head)).getText().toString());
		assertRows(a, View.GONE, View.VISIBLE, View.VISIBLE, View.VISIBLE);
		bindEmail("player01@mail.example");
		assertRows(openPersonal(), View.GONE, View.VISIBLE, View.VISIBLE, View.GONE);
	}

	@Test
	public void bindAccountOpensRegisterInBindMode() throws Exception {
		DetailedFragment a = openPersonal();
		tap(a, R.id.rlt_personal_bind);
		String label = a.getString(R.string.LABEL_SUBTITLE_BIND);
		assertEquals(label, ((TextView) find(a, R.id.tv_regidter_herd)).getText().toString());
		assertEquals(label, ((TextView) find(a, R.id.ed_register_ok)).getText().toString());
		String guest = FxService.getUserInfo().getUid();
		register(a, "player02", "secret2");
		// The guest's uid survives binding, so binding turns the guest into the named account
		// instead of making a new one.
		assertEquals(guest, FxService.getUserInfo().getUid());
		assertEquals("player02", FxService.getUserInfo().getUserName());
	}

	@Test
	public void logOutRemovesLoginStopsServiceAndTellsGame() throws Exception {
		DetailedFragment a = openPersonal();
		assertNotNull(SPUtils.getAll(game).get("login"));
		tap(a, R.id.btn_personal_ok);
		assertNull(SPUtils.getAll(game).get("login"));
		Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		assertEquals(FxService.class.getName(), stopped.getComponent().getClassName());
		// -1 is the last login type recorded, the one the game's listener got when the user logged
		// out.
		assertEquals(Integer.valueOf(-1), FxServiceTest.loginTypes.get(FxServiceTest.loginTypes.size() - 1));
		assertTrue(a.isFinishing());
	}

	@Test
	public void changeAvatarUploadsThenUpdates() throws Exception {
		DetailedFragment a = openPersonal();
		tap(a, R.id.iv_personal_head);
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The gallery result with an image URI makes the screen start a crop intent next.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(a).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap picked = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		// The crop result carries a 200x200 bitmap in the "data" extra; the screen uploads it and
		// then sends BI.SDKApi.Update with the new image URL.
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picked));
		SdkTestSupport.waitFor(() -> last("BI.SDKApi.Update") != null && FxService.getUserInfo().getImageUrl().contains("/image/"));
		String url = FxService.getUserInfo().getImageUrl();
		assertTrue(url, url.startsWith(SdkTestSupport.serverUrl + "image/" + FxService.getUserInfo().getUid()));
		ImageView head = (ImageView) openPersonal().findViewById(R.id.iv_personal_head); // loaded from the URL
		SdkTestSupport.waitFor(() -> head.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void avatarUploadFailureClosesDialogAndSaysSo() throws Exception {
		DetailedFragment a = openPersonal();
		tap(a, R.id.iv_personal_head);
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/7")));
		// Set after the pick and before the crop result, so only the upload goes to the dead
		// address.
		SPUtils.put(game, "server", "http://127.0.0.1:1/"); // nothing answers there
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
		// The progress dialog is already up when the crop result returns, before the failed upload
		// is reported.
		assertTrue(ShowProgressDialog.isDialogShowing());
		SdkTestSupport.waitFor(() -> !ShowProgressDialog.isDialogShowing());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Connect"));
	}

	@Test
	public void editPersonalDataReachesServer() throws Exception {
		bind("player03", "secret3");
		DetailedFragment a = openPersonal();
		tap(a, R.id.rlt_personal_personal);
		// An empty nickname is refused with a toast and the page stays open for the retry below.
		type(a, R.id.ed_personaldata_username, "");
		tap(a, R.id.btn_personaldata_ok);
		waitToast(a.getString(R.string.NICKNAME_CANNOT_BE_EMPTY));
		type(a, R.id.ed_personaldata_username, "Hero");
		((DatePicker) find(a, R.id.dp_personaldata)).updateDate(2001, 4, 9);
		// Choosing the girl row gives sex "0" in both the user info and the Update request.
		tap(a, R.id.llt_personaldata_girl);
		tap(a, R.id.btn_personaldata_ok);
		SdkTestSupport.waitFor(() -> a.isFinishing());
		UserInfo u = FxService.getUserInfo();
		assertEquals("Hero 2001-5-9 0", u.getNickName() + " " + u.getBirth() + " " + u.getSex());
		Map<String, String> update = last("BI.SDKApi.Update");
		assertEquals("Hero 2001-5-9 0", update.get("nickname") + " " + update.get("birth") + " " + update.get("sex"));
	}

	/**
	 * Fills old, new and repeated passwords and taps OK; a null toast means nothing is awaited, as
	 * on the success path.
	 */
	void modify(Activity a, String old, String new1, String new2, String toast) throws Exception {
		type(a, R.id.ed_modify_pwd, old);
		type(a, R.id.ed_modify_new_pwd1, new1);
		type(a, R.id.ed_modify_new_pwd2, new2);
		tap(a, R.id.btn_modify_ok);
		if (toast != null) waitToast(toast);
	}

	@Test
	public void modifyPasswordChecksFieldsAndNewOneLogsIn() throws Exception {
		bind("player04", "secret4");
		DetailedFragment a = openPersonal();
		tap(a, R.id.llt_personaldata_pwd);
		assertEquals("player04", ((EditText) find(a, R.id.ed_modify_user)).getText().toString());
		// The checks run in this order: empty fields, mismatched new passwords, the three-letter
		// "abc", then a wrong old password; only the last call goes through.
		modify(a, "", "", "", a.getString(R.string.PLEASE_ENTER_COMPLETE));
		modify(a, "secret4", "newpass1", "newpass2", a.getString(R.string.PASSWORD_INCONSISTENCY));
		modify(a, "secret4", "abc", "abc", a.getString(R.string.LABEL_ALERT_MESSAGE_PASSWORD_NULL));
		modify(a, "wrong99", "newpass1", "newpass1", a.getString(R.string.USER_PASSWORD_IS_INCORRECT));
		modify(a, "secret4", "newpass1", "newpass1", null);
		SdkTestSupport.waitFor(() -> a.isFinishing());
		// The new password replaces the stored "pwd", which reopenLogin's stored login then sends.
		assertEquals("newpass1", SPUtils.getAll(game).get("pwd"));
		reopenLogin();
		SdkTestSupport.waitFor(() -> !FxServiceTest.loginTypes.isEmpty());
		assertEquals(Integer.valueOf(0), FxServiceTest.loginTypes.get(0));
		// Login type 0 was reported, and the login request carried newpass1 in its body.
		assertEquals("newpass1", last("BI.SDKApi.Login").get("password"));
	}

	@Test
	public void bindSecurityEmailWithCode() throws Exception {
		bind("player05", "secret5");
		DetailedFragment a = sendBindCode("p5@mail.example");
		String code = server.codes.get("p5@mail.example");
		// Picks a six-digit code that differs from the real one, so the server rejects it.
		type(a, R.id.ed_binding_code, code.equals("111111") ? "222222" : "111111");
		tap(a, R.id.btn_modify_ok);
		waitToast(a.getString(R.string.VERIFICATION_CODE_IS_NOT_CORRECT));
		// Cleared so that the wait below ends on the listener call that follows the accepted code.
		FxServiceTest.loginTypes.clear();
		type(a, R.id.ed_binding_code, code);
		tap(a, R.id.btn_modify_ok);
		SdkTestSupport.waitFor(() -> !FxServiceTest.loginTypes.isEmpty());
		assertEquals("p5@mail.example", FxService.getUserInfo().getEmail());
		assertEquals(Integer.valueOf(0), FxServiceTest.loginTypes.get(0));
	}

	/** Leaving the page before the bind answer arrives: the answer changes nothing and nothing crashes. */
	@Test
	public void bindAnswerAfterLeavingIsDropped() throws Exception {
		bind("player08", "secret8");
		DetailedFragment a = sendBindCode("p8@mail.example");
		type(a, R.id.ed_binding_code, "000000");
		find(a, R.id.btn_modify_ok).performClick();
		// Leaves the bind page at once, while the request is still in flight; the wait then lets
		// its answer arrive.
		a.getSupportFragmentManager().popBackStackImmediate();
		SdkTestSupport.waitFor(() -> !ShowProgressDialog.isDialogShowing());
		assertEquals("", FxService.getUserInfo().getEmail());
	}

	/** An answer code the page does not list shows the server's own message. */
	@Test
	public void unlistedAnswerShowsServerMessage() throws Exception {
		DetailedFragment a = openChangeEmail("player09", "p9@mail.example");
		Constant.swb.setAppKey("another-game-key"); // the server answers -1, "Invalid signature"
		// Waits out the one-second guard on repeated taps, for the same reason as in sendCode.
		Thread.sleep(1100);
		tap(a, R.id.btn_modify_email_code);
		waitToast("Invalid signature");
	}

	@Test
	public void changeSecurityEmailInTwoSteps() throws Exception {
		DetailedFragment a = openChangeEmail("player06", "old6@mail.example");
		assertEquals("old6@mail.example", ((EditText) find(a, R.id.ed_modify_email)).getText().toString());
		// Clearing codes means sendCode's wait ends only on a newly sent code for the old address,
		// not the one left over from bindEmail.
		server.codes.clear();
		sendCode(a, R.id.btn_modify_email_code, "old6@mail.example");
		type(a, R.id.ed_modify_email_code, server.codes.get("old6@mail.example"));
		// Lets a second pass since the code tap, as sendCode does before each tap.
		Thread.sleep(1100);
		tap(a, R.id.btn_modify_email_ok);
		// The second page is added on top in the container, and find returns null until it is
		// there.
		SdkTestSupport.waitFor(() -> find(a, R.id.ed_modify_email2) != null);
		type(a, R.id.ed_modify_email2, "new6@mail.example");
		sendCode(a, R.id.btn_modify_email_code2, "new6@mail.example");
		type(a, R.id.ed_modify_email_code2, server.codes.get("new6@mail.example"));
		tap(a, R.id.btn_modify_email_ok2);
		SdkTestSupport.waitFor(() -> "new6@mail.example".equals(FxService.getUserInfo().getEmail()));
		assertTrue(a.isFinishing());
	}

	@Test
	public void deleteUserShowsAnswerAndAccountIsGone() throws Exception {
		bind("player07", "secret7");
		DetailedFragment a = openPersonal();
		tap(a, R.id.btn_binding_delete);
		// The delete answer is shown raw as a toast, and "HResult":0 in it marks success.
		SdkTestSupport.waitFor(() -> last("BI.TestApi.DeleteUser") != null && ShadowToast.getTextOfLatestToast() != null
				&& ShadowToast.getTextOfLatestToast().contains("\"HResult\":0"));
		reopenLogin(); // the stored login no longer logs in
		waitToast(a.getString(R.string.USER_NAME_DOES_NOT_EXIST));
	}
}
