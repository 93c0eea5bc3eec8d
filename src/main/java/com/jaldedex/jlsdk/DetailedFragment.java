/*
 * Full-screen host activity that shows one page, chosen by the demo string extra, by adding the
 * matching fragment into R.id.container. Some pages go through the platform fragment manager and
 * others through the support one, so each fragment class must extend the matching Fragment type. A
 * static field exposes the live instance to other code.
 */
package com.jaldedex.jlsdk;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

public class DetailedFragment extends FragmentActivity {

	private String demo = "";
	public static DetailedFragment detailedFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏
		// 隐藏状态栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.fragment_login);
		// The static reference points at the most recently created instance until it is destroyed.
		detailedFragment = this;

		// getStringExtra returns null when the extra is absent, and demo.equals below would then
		// throw NullPointerException.
		demo = getIntent().getStringExtra("demo");
		// After a recreation the fragment managers restore their fragments themselves, so adding
		// only on a fresh start avoids a second copy.
		if (savedInstanceState == null) {

			if(demo.equals("login")){ // 账号登录
				getFragmentManager().beginTransaction().add(R.id.container, new MobileLoginFragment()).commit();
			}else if(demo.equals("register")){ // 注册
				getFragmentManager().beginTransaction().add(R.id.container,
						new RegisterFragment()).commit();
			}else if(demo.equals("Personal")){ // 个人中心
				getSupportFragmentManager().beginTransaction().add(R.id.container,
						new PersonalFragment()).commit();
			}else if(demo.equals("forgetpwd")){ // 忘记密码页面
			}else if(demo.equals("fuxiregister")){ // 游戏已知免填的一键注册
			}else if(demo.equals("UserAgreement")){ // 用户注册协议
				getSupportFragmentManager().beginTransaction().add(R.id.container,
						new UserAgreement()).commit();
			}else if(demo.equals("RetrievePWDFragment")){ // 发送验证码
				getFragmentManager().beginTransaction().add(R.id.container,
						new RetrievePWDFragment()).commit();
			}else if(demo.equals("Suspension_window")){ // 悬浮框close 情况
				// This value shows no page and closes the activity at once.
				finish();
			}else if(demo.equals("modifypwd")){ // 个人中心 修改密码页面
				getSupportFragmentManager().beginTransaction().add(R.id.container,
						new ModifyPWDFragment()).commit();
			}else{

			}


		}

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Each time the activity comes back to the foreground, showFloatView is called again with
		// false.
		FxService.initFxService().showFloatView(this,false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (detailedFragment == this) {
			detailedFragment = null;
		}
	}



}
