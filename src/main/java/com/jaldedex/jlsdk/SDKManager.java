/*
 * Gives a game one entry point to set up and drive the SDK. It stores app credentials, opens the
 * login screen chosen by a mode string, and passes results back to the game's listeners.
 * getAppInfo returns null until Init has run, and LoginCallback and loginback only reach a
 * listener that Login stored. The image and link setters write straight through to Constant.swb.
 * LogOff clears the saved login keys, resets the user held by FxService, stops that service and
 * logs out of VK.
 */
package com.jaldedex.jlsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.jaldedex.jlsdk.base.UserInfo;
import com.jaldedex.jlsdk.utils.SPUtils;
import com.vk.sdk.VKSdk;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKManager implements Serializable {
	/**
	 * This field is static, so Init called through any instance sets it for all callers.
	 */
	private static JLAppInfo appInfo = null;

	public static JLAppInfo getAppInfo() {
		return appInfo;
	}
	
	private SDKManager() {
	}

	/**
	 * Holder idiom: INSTANCE is created on the first getInstance call, and class initialization
	 * ensures only one copy is built.
	 */
	private static class SingletonHolder {
		static final SDKManager INSTANCE = new SDKManager();
	}

	public static SDKManager getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * Makes deserialization return the existing singleton instead of a new object.
	 */
	private Object readResolve() {
		return getInstance();
	}

	public SQLiteDatabase db = null;
	private static SDKManager _instace = null;

	private OnLoginProcessListener listener = null;
	private OnVkInviteListener vkInviteLinstener = null;

	public void Init(Context context, JLAppInfo appInfo) {
		this.appInfo = appInfo;
		// The app id and key are saved through SPUtils under the keys appid and appkey.
		SPUtils.put(context, "appid", appInfo.getAppId());
		SPUtils.put(context, "appkey", appInfo.getAppKey());
	}

	/**
	 * 登录，demo 参数选择登录方式
	 */
	public void Login(Context gameActivity, String demo, String server,
			OnLoginProcessListener handler) {
		SPUtils.put(gameActivity, "server", server);
		SPUtils.put(gameActivity, "logindemo", demo);
		this.listener = handler;
		Intent intent = new Intent();
		// demo must not be null. "0" opens JLMainActivity; "1" and "2" both open
		// ThirdpartyLoginActivity and pass the mode as TypeLogin. The server, mode and listener
		// are stored whatever the mode.
		if (demo.equals("0")) {
			intent.setClass(gameActivity, JLMainActivity.class);
		} else if (demo.equals("1")) {
			intent.putExtra("TypeLogin", demo);
			intent.setClass(gameActivity, ThirdpartyLoginActivity.class);
		} else if (demo.equals("2")) {
			intent.putExtra("TypeLogin", demo);
			intent.setClass(gameActivity, ThirdpartyLoginActivity.class);
		} else if (demo.equals("3")) {
		}
		// demo "3" 及其他值没有登录界面可打开
		if (intent.getComponent() != null) {
			gameActivity.startActivity(intent);
		}
	}

	public void VKInvite(Activity activity, OnVkInviteListener Linstener) {
		// Only stores the listener; VKInviteCallback invokes it later.
		this.vkInviteLinstener = Linstener;
	}

	public void setLogoImage(int LogoImageId) {
		Constant.swb.setLogoImage(LogoImageId);
	}

	public void setPersonalImage(int personalImageId) {
		Constant.swb.setAccountImage(personalImageId);
	}

	public void setCommunityImage(int CommunityId) {
		Constant.swb.setCommunityImage(CommunityId);
	}

	public void setFAQImage(int FAQImage) {
		Constant.swb.setFaqImage(FAQImage);
	}
	
	public void setGoneImage(int GoneImage){
		Constant.swb.setGoneImage(GoneImage);
	}
	
	public void setVKInviteImage(int  InviteImage){
		Constant.swb.setVKInvite(InviteImage);
	}

	/***
	 * 设置社区连接
	 * 
	 * @param url
	 */
	public void setCommunityUrl(String url) {
		Constant.swb.setCommunityUrl(url);
	}

	/***
	 * 设置常见问题连接
	 * 
	 * @param url
	 */
	public void setFAQUrl(String url) {
		Constant.swb.setFaqUrl(url);
	}

	/**
	 * 设置VK 是否显示邀请按键
	 * */
	public void setVKInvite(Boolean b) {
		Constant.swb.setVKInvite(b);
	}

	public void LogOff(Activity activity) {
		SPUtils.remove(activity, "login");
		SPUtils.remove(activity, "name");
		SPUtils.remove(activity, "pwd");
		SPUtils.remove(activity, "pid");
		FxService.setUserInfo(new UserInfo());
		Constant.stopFxservice(activity);
		VKSdk.logout();
	}

	public static void Suspension_window(Context gameActivity) {
		Intent intent = new Intent(gameActivity, DetailedFragment.class);
		intent.putExtra("demo", "Suspension_window");
		gameActivity.startActivity(intent);
	}

	public static interface OnLoginProcessListener {
		void finishLoginProcess(int loginType, JLAccountInfo loginAccountInfo);
	}

	public static interface OnVkInviteListener {
		void process(String info);
	}

	public void LoginCallback(JSONObject json, String imageUrl) {
		JLAccountInfo jlinfo = new JLAccountInfo();
		try {
			// Content holds a JSON string rather than an object, so it is parsed a second time,
			// and optString gives an empty string for absent fields. If Content or HResult is
			// missing, the JSONException is only printed and the listener is not called.
			String data = json.getString("Content");
			JSONObject ObjData = new JSONObject(data);
			jlinfo.setUid(ObjData.optString("Uid"));
			jlinfo.setToken(ObjData.optString("Token"));
			jlinfo.setNickName(ObjData.optString("NickName"));
			jlinfo.setBirth(ObjData.optString("Birth"));
			jlinfo.setSex(ObjData.optString("Sex"));
			jlinfo.setPartnerId(ObjData.optString("PartnerId"));
			jlinfo.setPartnerUid(ObjData.optString("PartnerUid"));
			jlinfo.setPartnerToken(ObjData.optString("PartnerToken"));
			jlinfo.setPhone(ObjData.optString("Phone"));
			jlinfo.setEmail(ObjData.optString("Email"));
			jlinfo.setUserName(ObjData.optString("UserName"));
			jlinfo.setImageUrl(ObjData.optString("ImageUrl"));
			jlinfo.setIsBind(ObjData.optString("IsBind"));
			jlinfo.setIsUpdate(ObjData.optString("IsUpdate"));
			jlinfo.setIsSecure(ObjData.optString("IsSecure"));
			if (listener != null) {

				// HResult from the outer reply is passed on as loginType.
				getInstance().listener.finishLoginProcess(
						json.getInt("HResult"), jlinfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	

	}
	
	public void loginback(){
		JLAccountInfo jlinfo = new JLAccountInfo();
		if (listener != null) {

			// Reports loginType -1 with an empty JLAccountInfo.
			getInstance().listener.finishLoginProcess(
					-1, jlinfo);
		}
		
	}
	
	public void VKInviteCallback(String json){
		if (vkInviteLinstener != null) {

			vkInviteLinstener.process(json);
		}
	}
}
