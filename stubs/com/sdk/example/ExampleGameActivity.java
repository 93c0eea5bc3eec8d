/*
 * The example game's activity (stand-in for the cocos2d-x game activity and its Lua scripts):
 * it does what the game does at start: SDKModule.init, a Lua handler (registerLua), then INIT
 * and LOGIN through SDKModule.callLua2Java. What the SDK sends back reaches the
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView view = new TextView(this);
		view.setText("Example game");
		setContentView(view);

		SDKModule.getInstance().init(this);
		SDKModule.registerLua(LUA_HANDLER);
		String demo = getIntent().getStringExtra("demo");
		try {
			JSONObject init = new JSONObject().put("appId", APP_ID).put("appKey", APP_KEY);
			JSONObject login = new JSONObject().put("demo", demo == null ? "0" : demo)
					.put("server", getIntent().getStringExtra("server"));
			SDKModule.callLua2Java(IChannel.FUNC_TYPE.INIT.ordinal(), init.toString());
			SDKModule.callLua2Java(IChannel.FUNC_TYPE.LOGIN.ordinal(), login.toString());
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
}
