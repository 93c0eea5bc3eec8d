package com.jaldedex.jlsdk;

import android.os.Bundle;

/**
 * 第三方登录界面：SDKManager.Login 的 demo "1" 和 "2" 打开它 (extra TypeLogin)。
 * The screen itself is JLMainActivity's (layout fff2, the *thirdparty* views); this class only
 * keeps its own sInstance, through which MobileLoginFragment and RegisterFragment close it after
 * a login or a registration.
 */
public class ThirdpartyLoginActivity extends JLMainActivity {
	public static ThirdpartyLoginActivity sInstance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sInstance = this;
	}
}
