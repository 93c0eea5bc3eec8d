/*
 * Singleton that starts the MyFacebook or MyVK activity for login, share and invite-list flows,
 * storing the caller's listener in a field first. The "initSDK" extra tells the activity which
 * mode to run ("login", "share" or "invite"). Results come back through the package-private
 * callback methods, each of which forwards to the listener its start method last stored. Sending a
 * single invite starts no activity: it runs a VK API request here and reports SUCCESS or ERROR to
 * the invite listener.
 */
package com.jaldedex.jlsdk.MQVKFacebook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.facebook.Profile;
import com.jaldedex.jlsdk.utils.S;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import java.util.List;

public class initSDK{

	public interface onMQFacebookListener {
		public void Process(Profile mProfile, String mToken);
	}

	public interface onMqFacebookShareLinstener {
		public void Process(int code);
	}

	public interface onMQVKLoginListener {
		public void process(VKAccessToken token, VKResponse response);
	}

	public interface onMQVKShareLinstener {
		public void process(int code);
	}

	public interface onMQVKInviteListLinstener {
		public void InviteProcess(List<VKInviteBase> InviteListBase);
	}

	public interface onMQVKInviteLinstener {
		public void InviteProcess(int code,String result);
	}

	/**
	 * Status codes handed to the share and invite listeners.
	 */
	public static final int SUCCESS = 0;
	public static final int CANCEL = -1;
	public static final int ERROR = -2;
	private onMQFacebookListener listener = null;
	private onMqFacebookShareLinstener shareLinstener = null;
	private onMQVKLoginListener VKLoginListener = null;
	private onMQVKShareLinstener VKShareLinstener = null;
	private onMQVKInviteListLinstener VKInviteLinstenerList = null;
	private onMQVKInviteLinstener VKInviteLinstener = null;
	/**
	 * The bitmap of the last setVKShare or setFacebookShare, read by MyVK or MyFacebook: a
	 * full-size bitmap is too large for an Intent extra.
	 */
	Bitmap ShareBitmap = null;
	/**
	 * The one shared instance, created on first use by getInitSDK.
	 */
	private static initSDK initSDK = null;

	/**
	 * Private, so SDKManager is the only way to get an instance.
	 */
	private initSDK() {}
	/**
	 * Creates the instance on the first call; every later call returns that same object.
	 */
	private static initSDK getInitSDK() {
		if (initSDK == null) {
			initSDK = new initSDK();
		}
		return initSDK;
	}

	public static initSDK SDKManager() {
		return getInitSDK();
	}

	/**
	 * The result arrives later through setShareCallback, which calls the listener stored here.
	 */
	public void setFacebookShare(Activity mContext, Bitmap mBitmap, onMqFacebookShareLinstener linstener) {
		this.shareLinstener = linstener;
		Intent mIntent = new Intent();
		mIntent.putExtra("initSDK", "share");
		// Stored before the activity starts; a later share call replaces it.
		this.ShareBitmap = mBitmap;
		mContext.startActivity(mIntent.setClass(mContext, MyFacebook.class));
	}

	/**
	 * MyFacebook in login mode; the profile and token come back through setCallback.
	 */
	public void setFacebook(Activity mContext, onMQFacebookListener handler) {
		this.listener = handler;
		Intent mIntent = new Intent();
		mIntent.putExtra("initSDK", "login");
		mContext.startActivity(mIntent.setClass(mContext, MyFacebook.class));
	}

	/**
	 * VK login; the token and response come back through setVKCallback.
	 */
	public void setVKlogin(Activity mContext, onMQVKLoginListener onMQVKLoginListener) {
		this.VKLoginListener = onMQVKLoginListener;
		Intent mIntent = new Intent();
		mIntent.putExtra("initSDK", "login");
		mContext.startActivity(mIntent.setClass(mContext, MyVK.class));
	}

	/**
	 * Title, description and url travel as Intent extras, while the bitmap goes through
	 * ShareBitmap; the status comes back through setVKShareCallback.
	 */
	public void setVKShare(Activity mContext, String title,String description, Bitmap mBitmap, String url, onMQVKShareLinstener onMQVKLoginListener) {
		this.VKShareLinstener = onMQVKLoginListener;
		Intent mIntent = new Intent();
		mIntent.putExtra("initSDK", "share");
		mIntent.putExtra("title", title);
		mIntent.putExtra("description", description);
		this.ShareBitmap = mBitmap;
		mIntent.putExtra("url", url);
		mContext.startActivity(mIntent.setClass(mContext, MyVK.class));
	}

	/**
	 * The invite list comes back through SetVKInviteListCallback.
	 */
	public void setVKInviteList(Activity mContext, onMQVKInviteListLinstener onMQVKInviteLinstener) {
		this.VKInviteLinstenerList = onMQVKInviteLinstener;
		mContext.startActivity(new Intent(mContext, MyVK.class).putExtra("initSDK", "invite"));

	}

	/**
	 * Stores the listener before sending, because the request callbacks read it when they finish.
	 */
	public void setVKInvite(Activity mContext, String to , onMQVKInviteLinstener onMQVKInviteLinstener) {
		this.VKInviteLinstener = onMQVKInviteLinstener;
		sendInviteRequest(to);
	}

	/**
	 * Package-private, so only this package can deliver results; a NullPointerException follows if
	 * setFacebook was never called.
	 */
	void setCallback(Profile mProfile, String mToken) {
		listener.Process(mProfile, mToken);
	}

	void setShareCallback(int status) {
		shareLinstener.Process(status);
	}

	/**
	 * Exceptions thrown by the listener reach the caller unchanged.
	 */
	void setVKCallback(VKAccessToken res, VKResponse response) {
		try {
			VKLoginListener.process(res, response);
		} catch (Exception e) {
			// MyVK logs it as a failed login
			throw e;
		}
	}

	void setVKShareCallback(int status) {
		VKShareLinstener.process(status);
	}

	void SetVKInviteListCallback(List<VKInviteBase> vkInviteBasesListBase)
	{
		VKInviteLinstenerList.InviteProcess(vkInviteBasesListBase);
	}

	void SetVKInviteCallback(int code ,String result)
	{
		VKInviteLinstener.InviteProcess(code, result);
	}

	private VKRequest myRequest;

	/**
	 * Calls the VK method apps.sendRequest with user_id set to to and type set to invite. The
	 * result goes to whatever listener setVKInvite last stored.
	 */
	public void sendInviteRequest(String to) {

		VKRequest request = new VKRequest("apps.sendRequest",
				VKParameters.from("user_id", to, "type", "invite"));
		request.executeWithListener(new VKRequest.VKRequestListener() {
			@Override
			public void onComplete(VKResponse Response) {
				super.onComplete(Response);
				S.out("\u9080\u8bf7\u6210\u529f\uff1f\uff1f" + Response.json);
				// On success the listener gets SUCCESS and the response JSON as text.
				SetVKInviteCallback(SUCCESS, Response.json.toString());
			}

			@Override
			public void onError(VKError error) {
				super.onError(error);
				S.out("\u9080\u8bf7\u5931\u8d25\uff1f\uff1f" + error.toString());
				// On failure the listener gets ERROR and the error's text.
				SetVKInviteCallback(ERROR, error.toString());
			}
		});
	}

}
