/*
 * The example game's activity (stand-in for the cocos2d-x game activity and its Lua scripts):
 * it does what the game does at start: SDKModule.init, a Lua handler (registerLua), then INIT
 * and LOGIN through SDKModule.callLua2Java; login(), logout() and pay() send LOGIN, LOGINOUT
 * and PAY (the example order below) as the game's Lua does. What the SDK sends back reaches the
 * Cocos2dxLuaJavaBridge stand-in, which prints it. Extras: "server" (the account server's
 * address, the LOGIN json's server) and "demo" (the LOGIN json's demo, "0" when absent).
 */
package com.sdk.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.sdk.feidou.social.channel.IChannel;
import com.sdk.sdkmodule.SDKModule;

import org.json.JSONException;
import org.json.JSONObject;

public class ExampleGameActivity extends Activity {

	public static final String APP_ID = "1001";
	public static final String APP_KEY = "example-app-key";
	/** The id of the example's Lua handler function. */
	public static final int LUA_HANDLER = 1;
	/** The example game's order, sent by pay(). */
	public static final String PAY_API_KEY = "example-payssion-key";
	public static final String PAY_SECRET_KEY = "example-payssion-secret";
	public static final double PAY_AMOUNT = 0.99;
	public static final String PAY_ORDER = "example-order-1";
	public static final String PAY_CURRENCY = "USD";
	public static final String PAY_EMAIL = "player@example.com";
	public static final String PAY_NAME = "Player";
	public static final String PAY_DESCRIPTION = "100 gems";
	public static final String PAY_SKU = "gems100";
	public static final String PAY_PUBLIC_KEY = "example-google-play-public-key";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView view = new TextView(this);
		view.setText("Example game");
		setContentView(view);

		SDKModule.getInstance().init(this);
		SDKModule.registerLua(LUA_HANDLER);
		try {
			JSONObject init = new JSONObject().put("appId", APP_ID).put("appKey", APP_KEY);
			SDKModule.callLua2Java(IChannel.FUNC_TYPE.INIT.ordinal(), init.toString());
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		login();
	}

	public void login() {
		String demo = getIntent().getStringExtra("demo");
		try {
			JSONObject login = new JSONObject().put("demo", demo == null ? "0" : demo)
					.put("server", getIntent().getStringExtra("server"));
			SDKModule.callLua2Java(IChannel.FUNC_TYPE.LOGIN.ordinal(), login.toString());
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	public void logout() {
		SDKModule.callLua2Java(IChannel.FUNC_TYPE.LOGINOUT.ordinal(), "{}");
	}

	public void pay() {
		try {
			JSONObject pay = new JSONObject().put("mAPIKey", PAY_API_KEY).put("mSecretKey", PAY_SECRET_KEY)
					.put("mamount", PAY_AMOUNT).put("morder", PAY_ORDER).put("mcurrency", PAY_CURRENCY)
					.put("mEmail", PAY_EMAIL).put("mName", PAY_NAME).put("mDescription", PAY_DESCRIPTION)
					.put("sku", PAY_SKU).put("developerPayload", PAY_ORDER).put("base64EncodedPublicKey", PAY_PUBLIC_KEY);
			SDKModule.callLua2Java(IChannel.FUNC_TYPE.PAY.ordinal(), pay.toString());
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
}
