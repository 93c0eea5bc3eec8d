/*
 * Each test starts a local account server and a game activity that is created but not started. It
 * then calls SDKModule.init on that activity and registerLua(7), and the server is stopped
 * afterwards. Lua's side is the static Cocos2dxLuaJavaBridge.received list, cleared before each
 * test, whose entries read "<event>:<json>". callLua2Java's first argument picks the call as the
 * tests send it: 0 with app id and key, then 1 for login, 2 for logout and 3 for pay. INIT is sent
 * before LOGIN, as openLoginScreen does.
 */
package com.sdk.sdkmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import com.jaldedex.accountserver.AccountServer;
import com.jaldedex.jlsdk.JLMainActivity;
import com.jaldedex.jlsdk.R;
import com.jaldedex.jlsdk.SDKManager;
import com.jaldedex.jlsdk.SdkTestSupport;
import com.jaldedex.jlsdk.utils.SPUtils;
import com.mq.myjlpay.Mqpay;
import com.mq.myjlpay.PayBean;
import com.payssion.android.sdk.PayssionActivity;
import com.ra.lib.bugly.BCReport;
import com.sdk.module.MainBase;
import com.sdk.sdkmodule.extenal.ApiBridge;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

/** The game's side of the bridge: SDKModule.init, registerLua and callLua2Java, as the game's activity and Lua call them. */
@RunWith(RobolectricTestRunner.class)
public class SDKModuleTest {

	private ActivityController<Activity> game;
	private AccountServer server;
	/**
	 * The same list object as the bridge's static field, so clearing it here clears what Lua
	 * received.
	 */
	private final List<String> lua = Cocos2dxLuaJavaBridge.received;

	@Before
	public void startGame() throws Exception {
		lua.clear();
		server = new AccountServer(SdkTestSupport.APP_KEY);
		SdkTestSupport.serverUrl = server.start();
		// Only created: the lifecycle test drives start, resume and pause itself.
		game = Robolectric.buildActivity(Activity.class).create();
		SDKModule.getInstance().init(game.get());
		SDKModule.registerLua(7);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void initLoadsMainBaseAndForwardsResumePause() {
		// init set MainBase as the channel and a BCReport as the reporter.
		assertTrue(SDKModule.m_SDKManager instanceof MainBase);
		assertTrue(ApiBridge.raReport instanceof BCReport);
		final List<String> calls = new ArrayList<String>();
		// Replacing the static channel lets the test record what the activity lifecycle forwards
		// to it.
		SDKModule.m_SDKManager = new MainBase() {
			@Override
			public void onResume() {
				calls.add("resume");
			}

			@Override
			public void onPause() {
				calls.add("pause");
			}
		};
		// Only resume and pause are recorded, in that order, once each.
		game.start().resume().pause();
		assertEquals("[resume, pause]", calls.toString());
	}

	@Test
	public void initThenLoginOpensLoginScreenAndQuickLoginReachesLua() throws Exception {
		JSONObject login = quickLogin();
		assertEquals(0, login.getInt("code"));
		// The uid and token are non-empty strings handed over by the account server.
		assertTrue(login.getString("uid").length() > 0);
		assertTrue(login.getString("token").length() > 0);
		// INIT's app id signs the quick login request.
		assertTrue(server.requests.stream().anyMatch(r -> "BI.SDKApi.QuickStart".equals(r.get("cmd"))
				&& SdkTestSupport.APP_ID.equals(r.get("gid"))));
	}

	@Test
	public void loginOutClearsStoredLogin() throws Exception {
		quickLogin();
		// Type 2 with an empty JSON object is the logout call.
		SDKModule.callLua2Java(2, "{}");
		// The stored "login" entry has been removed from SPUtils.
		assertNull(SPUtils.getAll(game.get()).get("login"));
		assertEquals("loginout:{\"code\":0}", lua.get(lua.size() - 1));
		// LOGIN again: the login screen no longer offers to continue the stored login.
		JLMainActivity screen = openLoginScreen();
		// The logon button no longer reads BUTTON_LOGIN_CONTINUE.
		assertNotEquals(screen.getString(R.string.BUTTON_LOGIN_CONTINUE), ((Button) screen.findViewById(R.id.btn_fff_logon)).getText().toString());
	}

	@Test
	public void payOpensMqpayWithBeanValuesAndPayssionResultReachesLua() throws Exception {
		// Type 3 is pay; the JSON keys name the PayBean fields.
		SDKModule.callLua2Java(3, "{\"mAPIKey\":\"api\",\"mSecretKey\":\"secret\",\"mamount\":4.99,\"morder\":\"o-1\","
				+ "\"mcurrency\":\"USD\",\"mEmail\":\"a@b.c\",\"mName\":\"Al\",\"mDescription\":\"gems\",\"sku\":\"gems_1\","
				+ "\"developerPayload\":\"p\",\"base64EncodedPublicKey\":\"key\"}");
		Intent intent = shadowOf(game.get()).getNextStartedActivity();
		assertEquals(Mqpay.class.getName(), intent.getComponent().getClassName());
		PayBean bean = (PayBean) intent.getSerializableExtra("data");
		// Joined with '|' so that one assertion shows every field in order; the amount prints as
		// 4.99.
		assertEquals("api|secret|4.99|o-1|USD|a@b.c|Al|gems|gems_1|p|key", bean.getmAPIKey() + "|" + bean.getmSecretKey()
				+ "|" + bean.getMamount() + "|" + bean.getMorder() + "|" + bean.getMcurrency() + "|" + bean.getmEmail()
				+ "|" + bean.getmName() + "|" + bean.getmDescription() + "|" + bean.getSku() + "|"
				+ bean.getDeveloperPayload() + "|" + bean.getBase64EncodedPublicKey());

		Mqpay mqpay = Robolectric.buildActivity(Mqpay.class, intent).setup().get();
		mqpay.findViewById(com.mq.myjlpay.R.id.iv_payssion).performClick();
		Intent checkout = shadowOf(mqpay).getNextStartedActivity();
		assertEquals(PayssionActivity.class.getName(), checkout.getComponent().getClassName());
		// An unpaid checkout still reaches Lua as a payssion pay event with code 0 and the order
		// id.
		shadowOf(mqpay).receiveResult(checkout, Activity.RESULT_CANCELED, null);
		assertEquals("pay:{\"type\":\"payssion\",\"code\":0,\"order\":\"o-1\"}", lua.get(lua.size() - 1));
	}

	@Test
	public void callsWithoutAChannelDoNothing() {
		// With no channel, none of the four call types sends anything to Lua.
		SDKModule.m_SDKManager = null;
		for (int type = 0; type < 4; type++) SDKModule.callLua2Java(type, "{}");
		assertTrue(lua.isEmpty());
	}

	@Test
	public void loginWithDemoThreeStartsNoScreen() {
		// Starting an activity the manifest lacks now fails, so any stray start would show.
		shadowOf(game.get().getApplication()).checkActivities(true);
		SDKModule.callLua2Java(1, "{\"demo\":\"3\",\"server\":\"\"}");
		// Demo "3" starts no activity at all.
		assertNull(shadowOf(game.get()).getNextStartedActivity());
	}

	@Test
	public void loginAnswerLackingAFieldStillReachesLua() throws Exception {
		SDKModule.callLua2Java(1, "{\"demo\":\"0\",\"server\":\"\"}");
		// A login answer whose Content has only Uid; the missing token reaches Lua as "".
		SDKManager.getInstance().LoginCallback(new JSONObject("{\"HResult\":0,\"Content\":{\"Uid\":\"7\"}}"), "");
		assertTrue(lua.toString(), lua.get(0).startsWith("login:{\"code\":0,\"uid\":\"7\",\"token\":\"\""));
	}

	@Test(expected = ArrayIndexOutOfBoundsException.class)
	public void typeOutsideFuncTypeThrowsBeforeTheSwitch() {
		// Type 4 lies past the end of the type array, which is indexed before any dispatch.
		SDKModule.callLua2Java(4, "{}");
	}

	/** INIT and LOGIN as Lua sends them, then the quick login button; returns the json Lua received. */
	private JSONObject quickLogin() throws Exception {
		// The overlay permission is granted before the login screen opens.
		ShadowSettings.setCanDrawOverlays(true);
		JLMainActivity screen = openLoginScreen();
		screen.findViewById(R.id.btn_fff_logon).performClick();
		// The quick login is answered off the main thread, so the test polls until Lua has
		// received something.
		SdkTestSupport.waitFor(() -> !lua.isEmpty());
		String received = lua.get(0);
		assertTrue(received, received.startsWith("login:{"));
		// Strips the "login:" prefix to leave the JSON.
		return new JSONObject(received.substring("login:".length()));
	}

	private JLMainActivity openLoginScreen() throws Exception {
		SDKModule.callLua2Java(0, new JSONObject().put("appId", SdkTestSupport.APP_ID).put("appKey", SdkTestSupport.APP_KEY).toString());
		// LOGIN with demo "0" and the local server's URL.
		SDKModule.callLua2Java(1, new JSONObject().put("demo", "0").put("server", SdkTestSupport.serverUrl).toString());
		Intent intent = shadowOf(game.get()).getNextStartedActivity();
		assertEquals(JLMainActivity.class.getName(), intent.getComponent().getClassName());
		// The started intent is replayed to build the login screen.
		return Robolectric.buildActivity(JLMainActivity.class, intent).setup().get();
	}
}
