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
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldedex.accountserver.AccountServer;
import com.jaldedex.jlsdk.base.UserInfo;
import com.jaldedex.jlsdk.utils.SPUtils;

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

	AccountServer server;
	Activity game;
	FxService fx;

	@Before
	public void setUp() throws Exception {
		ShadowSettings.setCanDrawOverlays(true);
		FxServiceTest.loginTypes.clear();
		game = Robolectric.buildActivity(Activity.class).setup().get();
		server = SdkTestSupport.startServerAndInit(game);
		fx = FxServiceTest.quickLogin(game);
	}

	@After
	public void tearDown() {
		for (org.robolectric.android.controller.ServiceController<FxService> s : FxServiceTest.services) s.destroy();
		FxServiceTest.services.clear();
		server.stop();
	}

	/** The float menu's account button, then the screen it opens. */
	DetailedFragment openPersonal() {
		fx.mFloatLayout.findViewById(R.id.iv_float_account_right).performClick();
		Intent intent = shadowOf(game).getNextStartedActivity();
		DetailedFragment a = Robolectric.buildActivity(DetailedFragment.class, intent).setup().get();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return a;
	}

	/** The view in the topmost screen of the container (screens are added on top of each other). */
	static View find(Activity a, int id) {
		android.view.ViewGroup c = (android.view.ViewGroup) a.findViewById(R.id.container);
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
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** The server's answer to a command sent after the given number of requests. */
	boolean sent(int after, String cmd) {
		for (int i = after; i < server.requests.size(); i++) {
			if (cmd.equals(server.requests.get(i).get("cmd"))) return true;
		}
		return false;
	}

	Map<String, String> last(String cmd) {
		Map<String, String> found = null;
		for (Map<String, String> r : server.requests) {
			if (cmd.equals(r.get("cmd"))) found = r;
		}
		return found;
	}

	void waitToast(String text) throws Exception {
		SdkTestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Bind account (guest -> named account) from the personal centre; returns the finished screen. */
	DetailedFragment bind(String name, String pwd) throws Exception {
		DetailedFragment a = openPersonal();
		tap(a, R.id.rlt_personal_bind);
		type(a, R.id.ed_register_user, name);
		type(a, R.id.ed_register_lock, pwd);
		tap(a, R.id.ed_register_ok);
		SdkTestSupport.waitFor(() -> "1".equals(FxService.getUserInfo().getIsBind()));
		return a;
	}

	void bindEmail(String email) throws Exception {
		DetailedFragment a = openPersonal();
		tap(a, R.id.llt_personaldata_security);
		type(a, R.id.ed_binding_user, email);
		Thread.sleep(1100); // ButtontimeUtil: a second tap within 1 s is dropped
		tap(a, R.id.btn_binding_code);
		SdkTestSupport.waitFor(() -> server.codes.containsKey(email));
		type(a, R.id.ed_binding_code, server.codes.get(email));
		tap(a, R.id.btn_modify_ok);
		SdkTestSupport.waitFor(() -> email.equals(FxService.getUserInfo().getEmail()));
	}

	@Test
	public void showsNicknameHeadAndRowsByAccount() throws Exception {
		// A guest (quick login): only "bind account" applies.
		DetailedFragment a = openPersonal();
		assertEquals(FxService.getUserInfo().getNickName(), ((TextView) a.findViewById(R.id.tv_personal_head)).getText().toString());
		assertTrue(FxService.getUserInfo().getNickName().startsWith("Guest"));
		assertEquals(R.drawable.default_round_head_picture,
				shadowOf(((ImageView) a.findViewById(R.id.iv_personal_head)).getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, a.findViewById(R.id.rlt_personal_bind).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.rlt_personal_personal).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.llt_personaldata_pwd).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.llt_personaldata_security).getVisibility());
		a.finish();
		// A bound account without a security email: profile, password and email rows.
		bind("player01", "secret1");
		a = openPersonal();
		assertEquals("player01", ((TextView) a.findViewById(R.id.tv_personal_head)).getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.rlt_personal_bind).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.rlt_personal_personal).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.llt_personaldata_pwd).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.llt_personaldata_security).getVisibility());
		a.finish();
		// With a security email, its row goes.
		bindEmail("player01@mail.example");
		a = openPersonal();
		assertEquals(View.GONE, a.findViewById(R.id.llt_personaldata_security).getVisibility());
	}

	@Test
	public void bindAccountOpensRegisterInBindMode() throws Exception {
		DetailedFragment a = openPersonal();
		tap(a, R.id.rlt_personal_bind);
		assertEquals(a.getString(R.string.LABEL_SUBTITLE_BIND), ((TextView) a.findViewById(R.id.tv_regidter_herd)).getText().toString());
		assertEquals(a.getString(R.string.LABEL_SUBTITLE_BIND), ((TextView) a.findViewById(R.id.ed_register_ok)).getText().toString());
		String guest = FxService.getUserInfo().getUid();
		type(a, R.id.ed_register_user, "player02");
		type(a, R.id.ed_register_lock, "secret2");
		tap(a, R.id.ed_register_ok);
		SdkTestSupport.waitFor(() -> "1".equals(FxService.getUserInfo().getIsBind()));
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
		assertEquals(Integer.valueOf(-1), FxServiceTest.loginTypes.get(FxServiceTest.loginTypes.size() - 1));
		assertTrue(a.isFinishing());
	}

	@Test
	public void changeAvatarUploadsThenUpdates() throws Exception {
		DetailedFragment a = openPersonal();
		tap(a, R.id.iv_personal_head);
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(a).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap picked = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		picked.eraseColor(0xff3366cc);
		int before = server.requests.size();
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picked));
		SdkTestSupport.waitFor(() -> sent(before, "BI.SDKApi.Update") && FxService.getUserInfo().getImageUrl().contains("/image/"));
		String url = FxService.getUserInfo().getImageUrl();
		assertTrue(url, url.startsWith(SdkTestSupport.serverUrl + "image/" + FxService.getUserInfo().getUid()));
		// Reopened, the personal centre shows the image loaded from that URL.
		a.finish();
		DetailedFragment b = openPersonal();
		ImageView head = (ImageView) b.findViewById(R.id.iv_personal_head);
		SdkTestSupport.waitFor(() -> head.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void editPersonalDataReachesServer() throws Exception {
		bind("player03", "secret3");
		DetailedFragment a = openPersonal();
		tap(a, R.id.rlt_personal_personal);
		type(a, R.id.ed_personaldata_username, "");
		tap(a, R.id.btn_personaldata_ok);
		waitToast(a.getString(R.string.NICKNAME_CANNOT_BE_EMPTY));
		type(a, R.id.ed_personaldata_username, "Hero");
		((DatePicker) a.findViewById(R.id.dp_personaldata)).updateDate(2001, 4, 9);
		tap(a, R.id.llt_personaldata_girl);
		tap(a, R.id.btn_personaldata_ok);
		SdkTestSupport.waitFor(() -> a.isFinishing());
		UserInfo u = FxService.getUserInfo();
		assertEquals("Hero", u.getNickName());
		assertEquals("2001-5-9", u.getBirth());
		assertEquals("0", u.getSex());
		Map<String, String> update = last("BI.SDKApi.Update");
		assertEquals("Hero", update.get("nickname"));
		assertEquals("2001-5-9", update.get("birth"));
		assertEquals("0", update.get("sex"));
	}

	@Test
	public void modifyPasswordChecksFieldsAndNewOneLogsIn() throws Exception {
		bind("player04", "secret4");
		DetailedFragment a = openPersonal();
		tap(a, R.id.llt_personaldata_pwd);
		assertEquals("player04", ((EditText) a.findViewById(R.id.ed_modify_user)).getText().toString());
		tap(a, R.id.btn_modify_ok);
		assertEquals(a.getString(R.string.PLEASE_ENTER_COMPLETE), ShadowToast.getTextOfLatestToast());
		type(a, R.id.ed_modify_pwd, "secret4");
		type(a, R.id.ed_modify_new_pwd1, "newpass1");
		type(a, R.id.ed_modify_new_pwd2, "newpass2");
		tap(a, R.id.btn_modify_ok);
		assertEquals(a.getString(R.string.PASSWORD_INCONSISTENCY), ShadowToast.getTextOfLatestToast());
		type(a, R.id.ed_modify_new_pwd1, "abc");
		type(a, R.id.ed_modify_new_pwd2, "abc");
		tap(a, R.id.btn_modify_ok);
		assertEquals(a.getString(R.string.LABEL_ALERT_MESSAGE_PASSWORD_NULL), ShadowToast.getTextOfLatestToast());
		type(a, R.id.ed_modify_pwd, "wrong99");
		type(a, R.id.ed_modify_new_pwd1, "newpass1");
		type(a, R.id.ed_modify_new_pwd2, "newpass1");
		tap(a, R.id.btn_modify_ok);
		waitToast(a.getString(R.string.USER_PASSWORD_IS_INCORRECT));
		type(a, R.id.ed_modify_pwd, "secret4");
		tap(a, R.id.btn_modify_ok);
		SdkTestSupport.waitFor(() -> a.isFinishing());
		assertEquals("newpass1", SPUtils.getAll(game).get("pwd"));
		// Reopening the login screen logs in with the stored (new) password.
		FxServiceTest.loginTypes.clear();
		SdkTestSupport.login(game, "0", (type, info) -> FxServiceTest.loginTypes.add(type));
		Robolectric.buildActivity(JLMainActivity.class, shadowOf(game).getNextStartedActivity()).setup();
		SdkTestSupport.waitFor(() -> !FxServiceTest.loginTypes.isEmpty());
		assertEquals(Integer.valueOf(0), FxServiceTest.loginTypes.get(0));
		assertEquals("newpass1", last("BI.SDKApi.Login").get("password"));
	}

	@Test
	public void bindSecurityEmailWithCode() throws Exception {
		bind("player05", "secret5");
		DetailedFragment a = openPersonal();
		tap(a, R.id.llt_personaldata_security);
		type(a, R.id.ed_binding_user, "p5@mail.example");
		Thread.sleep(1100);
		tap(a, R.id.btn_binding_code);
		SdkTestSupport.waitFor(() -> server.codes.containsKey("p5@mail.example"));
		String code = server.codes.get("p5@mail.example");
		type(a, R.id.ed_binding_code, code.equals("111111") ? "222222" : "111111");
		tap(a, R.id.btn_modify_ok);
		waitToast(a.getString(R.string.VERIFICATION_CODE_IS_NOT_CORRECT));
		FxServiceTest.loginTypes.clear();
		type(a, R.id.ed_binding_code, code);
		tap(a, R.id.btn_modify_ok);
		SdkTestSupport.waitFor(() -> !FxServiceTest.loginTypes.isEmpty());
		assertEquals("p5@mail.example", FxService.getUserInfo().getEmail());
		assertEquals(Integer.valueOf(0), FxServiceTest.loginTypes.get(0));
	}

	@Test
	public void changeSecurityEmailInTwoSteps() throws Exception {
		bind("player06", "secret6");
		bindEmail("old6@mail.example");
		DetailedFragment a = openPersonal();
		tap(a, R.id.rlt_personal_personal);
		tap(a, R.id.llt_personaldata_security);
		assertEquals("old6@mail.example", ((EditText) a.findViewById(R.id.ed_modify_email)).getText().toString());
		Thread.sleep(1100);
		tap(a, R.id.btn_modify_email_code);
		SdkTestSupport.waitFor(() -> server.codes.containsKey("old6@mail.example"));
		type(a, R.id.ed_modify_email_code, server.codes.get("old6@mail.example"));
		Thread.sleep(1100);
		tap(a, R.id.btn_modify_email_ok);
		SdkTestSupport.waitFor(() -> a.findViewById(R.id.ed_modify_email2) != null);
		type(a, R.id.ed_modify_email2, "new6@mail.example");
		Thread.sleep(1100);
		tap(a, R.id.btn_modify_email_code2);
		SdkTestSupport.waitFor(() -> server.codes.containsKey("new6@mail.example"));
		type(a, R.id.ed_modify_email_code2, server.codes.get("new6@mail.example"));
		tap(a, R.id.btn_modify_email_ok2);
		SdkTestSupport.waitFor(() -> "new6@mail.example".equals(FxService.getUserInfo().getEmail()));
		assertTrue(a.isFinishing());
	}

	@Test
	public void deleteUserShowsAnswerAndAccountIsGone() throws Exception {
		bind("player07", "secret7");
		DetailedFragment a = openPersonal();
		int before = server.requests.size();
		tap(a, R.id.btn_binding_delete);
		SdkTestSupport.waitFor(() -> sent(before, "BI.TestApi.DeleteUser") && ShadowToast.getTextOfLatestToast() != null
				&& ShadowToast.getTextOfLatestToast().contains("\"HResult\":0"));
		// The stored login no longer logs in.
		SdkTestSupport.login(game, "0", (type, info) -> FxServiceTest.loginTypes.add(type));
		Robolectric.buildActivity(JLMainActivity.class, shadowOf(game).getNextStartedActivity()).setup();
		waitToast("User name does not exist");
	}
}
