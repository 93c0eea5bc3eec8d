package com.jaldedex.jlsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.jaldedex.accountserver.AccountServer;
import com.jaldedex.jlsdk.utils.MD5;
import com.jaldedex.jlsdk.utils.SPUtils;
import com.jaldedex.xutils.http.RequestParams;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

/** Shared test set-up: the account-server stand-in, the app's Init and Login, and waiting for HTTP answers. */
public final class SdkTestSupport {

	public static final String APP_ID = "1001";
	public static final String APP_KEY = "test-app-key";
	/** The running stand-in's address, the SDK's `server` setting. */
	public static String serverUrl;

	private SdkTestSupport() {
	}

	/** Starts the account-server stand-in and does the game's INIT (JLAppInfo + SDKManager.Init). */
	public static AccountServer startServerAndInit(Activity activity) throws Exception {
		AccountServer server = new AccountServer(APP_KEY);
		serverUrl = server.start();
		JLAppInfo info = new JLAppInfo();
		info.setAppId(APP_ID);
		info.setAppKey(APP_KEY);
		SDKManager.getInstance().Init(activity, info);
		return server;
	}

	/** Opens the login screen as the game does: SDKManager.Login(activity, demo, server, listener). */
	public static void login(Activity game, String demo, SDKManager.OnLoginProcessListener listener) {
		SDKManager.getInstance().Login(game, demo, serverUrl, listener);
	}

	/** Checks that the intent starts the given screen and opens it. */
	public static <T extends Activity> T open(Class<T> type, Intent intent) {
		if (!type.getName().equals(intent.getComponent().getClassName())) throw new AssertionError("opened " + intent.getComponent());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Runs the main looper until the condition holds (HTTP answers arrive from a background thread). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
			Thread.sleep(20);
		}
	}

	/** Makes an account on the stand-in with a Regist request signed and posted as the SDK does (MD5.createSignPost). */
	public static void register(String name, String password) throws Exception {
		SPUtils.put(Constant.mContext, "server", serverUrl);
		HashMap<String, String> list = new HashMap<String, String>();
		list.put("gid", APP_ID);
		list.put("cmd", "BI.SDKApi.Regist");
		list.put("username", name);
		list.put("password", password);
		list.put("code", "00000000");
		list.put("duid", "other-device");
		RequestParams params = new RequestParams();
		HttpURLConnection conn = (HttpURLConnection) new URL(MD5.createSignPost(list, params)).openConnection();
		conn.setDoOutput(true);
		conn.getOutputStream().write(params.getForm().getBytes("UTF-8"));
		if (conn.getResponseCode() != 200) throw new AssertionError("Regist failed");
		conn.getInputStream().close();
	}
}
