/*
 * Shows a form that registers an account, or carries bind labels when opened in bind mode, and
 * calls the SDK backend for it. A static mode flag set through initpwd is read once when the view
 * is built. onStop and onDestroy reset the static fields, so a later opening is in register mode
 * unless initpwd is called again first. The code button sends a SendCode GET and, on success, runs
 * a one-second countdown through sendCodeHandler that keeps the button disabled. The submit button
 * validates input and posts a Regist request in either mode; on success the returned user is
 * stored, handed to FxService and the SDK login callback, and the SDK screens are finished.
 */
package com.jaldedex.jlsdk;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldedex.jlsdk.base.UserInfo;
import com.jaldedex.jlsdk.utils.ButtontimeUtil;
import com.jaldedex.jlsdk.utils.MD5;
import com.jaldedex.jlsdk.utils.NetworkUtils;
import com.jaldedex.jlsdk.utils.S;
import com.jaldedex.jlsdk.utils.SPUtils;
import com.jaldedex.jlsdk.view.ShowProgressDialog;
import com.jaldedex.xutils.HttpUtils;
import com.jaldedex.xutils.exception.HttpException;
import com.jaldedex.xutils.http.RequestParams;
import com.jaldedex.xutils.http.ResponseInfo;
import com.jaldedex.xutils.http.callback.RequestCallBack;
import com.jaldedex.xutils.http.client.HttpRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views are looked up once in initviews and then shared by the click listeners, sendCodeHandler
 * and the HTTP callbacks.
 */
public class RegisterFragment extends Fragment {

	private EditText ed_register_user;
	private EditText ed_register_lock;
	private EditText ed_register_code;
	private Button btn_register_code;
	private Button ed_register_ok;
	private TextView tv_regidter_herd;
	private ImageButton registerback;
	View view;
	/**
	 * Message codes for sendCodeHandler: CONT_TIME shows one second of the countdown, and SENDMSG
	 * restarts it from 60.
	 */
	private static final int CONT_TIME = 1;
	private static final int SENDMSG = 2;
	
	// 设置默认标题
	private static String herd = "手机注册";
	/**
	 * Sent as the local parameter of SendCode. It is only ever "1" in this class, because it is
	 * private and every assignment here writes "1".
	 */
	private static String local = "1";
	/**
	 * Selects the submit path; "1" opens the progress dialog and calls HttpRegister.
	 */
	private static String RegisterMod = "1";
	private static String btnok = "";
	/**
	 * Labels for Constant.HttpEvent. They are reassigned on each click so they follow the bind
	 * mode of this instance.
	 */
	String EventName = "";
	String EventData = "";
	private boolean bind; // 打开时是否绑定页 (onStop 会重置 herd)

	/**
	 * Removing all pending messages stops a queued CONT_TIME from updating btn_register_code after
	 * the view is gone. The static resets repeat those in onStop.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		sendCodeHandler.removeCallbacksAndMessages(null); // 停止验证码倒计时
		local = "1";
		RegisterMod = "1";
		btnok = "";
		herd = "2";
	}
	
	/**
	 * Resets the static fields shared by every instance. herd becomes "2", which is not "1", so
	 * the next view built without a new initpwd call is in register mode.
	 */
	@Override
	public void onStop() {
		super.onStop();
		local = "1";
		RegisterMod = "1";
		btnok = "";
		herd = "2";
	}
	
	/**
	 * Sets the static mode flag that initviews reads: "1" selects bind mode and any other value
	 * selects register mode. It must be called before onCreateView to take effect, and a later
	 * onStop of any instance overwrites it with "2".
	 */
	public static void initpwd(String str) {
		herd = str;
	}

	/**
	 * Inflates without attaching to container, because the framework attaches the returned view,
	 * then wires the views before returning.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_register, container, false);
		initviews();
		return view;
	}

	/**
	 * Must run after view is inflated, since every lookup goes through it. It sets the labels for
	 * the mode and installs the three click listeners.
	 */
	private void initviews() {
		ed_register_user = (EditText) view.findViewById(R.id.ed_register_user);
		ed_register_lock = (EditText) view.findViewById(R.id.ed_register_lock);
		ed_register_code = (EditText) view.findViewById(R.id.ed_register_code);
		tv_regidter_herd = (TextView) view.findViewById(R.id.tv_regidter_herd);
		btn_register_code = (Button) view.findViewById(R.id.btn_register_code);
		ed_register_ok = (Button) view.findViewById(R.id.ed_register_ok);
		registerback = (ImageButton) view.findViewById(R.id.registerback);

		// Read once here, so bind keeps this instance's mode after onStop resets herd. For
		// example, initpwd("1") followed by opening gives bind labels and the event name for
		// binding; the default herd value or "2" gives register labels.
		bind = herd.equals("1");
		if(bind){
			ed_register_ok.setText(R.string.LABEL_SUBTITLE_BIND);
			tv_regidter_herd.setText(R.string.LABEL_SUBTITLE_BIND);
			EventName="绑定";
		}else{
			ed_register_ok.setText(R.string.BUTTON_REGISTER);
			tv_regidter_herd.setText(R.string.BUTTON_REGISTER);
			EventName="注册";
		}
		Constant.HttpEvent(EventName, "界面初始化完成");

		// Checks run in order: an empty username gives a toast; no network closes any progress
		// dialog and gives a toast; then a fast double click is ignored.
		// ButtontimeUtil.isValidInput must also pass before HttpCode is called with the static
		// local value.
		btn_register_code.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String user = ed_register_user.getText().toString();
				if ((TextUtils.isEmpty(user))) {
					Toast.makeText(getActivity(),
							R.string.PLEASE_ENTER_COMPLETE, Toast.LENGTH_SHORT)
							.show();
				} else {
					if (NetworkUtils.isNetworkAvailable(getActivity())) {
						if(!ButtontimeUtil.isFastDoubleClick()){
							if(ButtontimeUtil.isValidInput(user,getActivity())){
								HttpCode(user, local);
							}
						}
					} else {
						ShowProgressDialog.ShowProgressOff();
						Toast.makeText(getActivity(),
								R.string.PLEASE_CHECK_YOUR_NETWORK,
								Toast.LENGTH_LONG).show();
					}
					
				}
			}
		});

		// Logs the click first, so the event is sent even when validation later stops the request.
		ed_register_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String user;
				if(bind){
					EventName="绑定";
					EventData="绑定按钮";
				}else{
					EventName="注册";
					EventData="注册按钮";
				}
				Constant.HttpEvent(EventName, EventData);
				user = ed_register_user.getText().toString();
				String lock = ed_register_lock.getText().toString();
				// A fixed code string is sent, and the text of ed_register_code is not read on
				// this path.
				String code = "00000000";

				if ((TextUtils.isEmpty(user)) || (TextUtils.isEmpty(lock))
						|| (TextUtils.isEmpty(code))) {
					Toast.makeText(getActivity(),
							R.string.PLEASE_ENTER_COMPLETE, Toast.LENGTH_SHORT)
							.show();
				} else {
					if (NetworkUtils.isNetworkAvailable(getActivity())) {
						if(ButtontimeUtil.isValidInput(user,getActivity())){
							if(ButtontimeUtil.isValidInput(lock,getActivity())){
								if(ButtontimeUtil.isValidInput(code,getActivity())){
									// These length rules apply only after isValidInput passes for
									// all three values. For example, the user "abc12" (5
									// characters) stops with ACCOUNT_FORMAT_ERROR and no request
									// is made; a 6-character user with a 5-character password gets
									// the password toast.
									if(user.length() < 6){
										Toast.makeText(getActivity(),
												R.string.ACCOUNT_FORMAT_ERROR, Toast.LENGTH_SHORT)
												.show();
									}else if(lock.length() < 6){
										Toast.makeText(getActivity(),
												R.string.LABEL_ALERT_MESSAGE_PASSWORD_NULL, Toast.LENGTH_SHORT)
												.show();
									}else{
										// The progress dialog opened here is closed in
										// HttpRegister's callbacks, whether the request succeeds
										// or fails.
										if(RegisterMod.equals("1")){
											ShowProgressDialog.ShowProgressOn(getActivity(), "",
													getActivity().getResources().getString(
															R.string.BEING_LOADED), true, false,
													null);
											HttpRegister(user, lock, code);
										}else if(RegisterMod.equals("2")){
											ShowProgressDialog.ShowProgressOn(getActivity(), "",
													getActivity().getResources().getString(
															R.string.BEING_LOADED), true, false,
													null);
										}
									}
								}
							}
						}

					} else {
						ShowProgressDialog.ShowProgressOff();
						Toast.makeText(getActivity(),
								R.string.PLEASE_CHECK_YOUR_NETWORK,
								Toast.LENGTH_LONG).show();
					}
					
				}
			}
		});

		// Logs the back press under the current mode, then leaves the screen.
		registerback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(bind){
					EventName="绑定";
					}else{
					EventName="注册";
				}
				Constant.HttpEvent(EventName, "返回按钮");
				switch (getFragmentManager().getBackStackEntryCount()) {
				case 0:
					// 表示fragment栈中没有fragment,此时就需要finish掉activity
					getActivity().finish();
					break;
				default:
					// 弹出栈中fragment
					getFragmentManager().popBackStack();
					break;
				}
			}
		});

	}

	/**
	 * Seconds left on the countdown, shared by sendCodeHandler and HttpCode's success path. It
	 * starts at 60 and is reset to 60 only by SENDMSG.
	 */
	private int cont = 60;

	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * creates the fragment and changes btn_register_code there. Trace from cont 60: the ticks show
	 * 60s, 59s and so on down to 1s, each one decrementing cont. The tick after 1s sees 0, shows
	 * RE_SEND, re-enables the button and clears queued ticks, about 60 seconds in all.
	 */
	private Handler sendCodeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CONT_TIME:
				// 如果重新发送的时间 小于0，就将按钮设置为发送验证码
				if (cont <= 0) {
					btn_register_code.setText(R.string.RE_SEND);
					btn_register_code.setBackgroundResource(R.drawable.achieve_codebg);
					btn_register_code.setClickable(true);
					sendCodeHandler.removeMessages(CONT_TIME);
				} else {
					// 否则显示在按钮上显示剩余时间
					btn_register_code.setText(cont + "s");
					// The decrement comes after the text is set, so the button shows the value
					// before it drops. The last number shown is 1s.
					cont--;
					// 每隔一秒执行更新
					sendCodeHandler.sendEmptyMessageDelayed(CONT_TIME, 1000);
				}
				break;
			// Restarts the countdown: the button is disabled, cont is set back to 60, and ticking
			// starts at once.
			case SENDMSG:
				btn_register_code
						.setBackgroundResource(R.drawable.button_corner_shape1);
				btn_register_code.setClickable(false);
				cont = 60;
				// 用于倒数显示秒的数字
				sendCodeHandler.sendEmptyMessage(CONT_TIME);
				break;

			}
		}

	};
	
	/**
	 * Builds the SendCode parameter map, and MD5.createSign turns it into the URL that is sent as
	 * a GET. The response is handled only in the callback below.
	 */
	private void HttpCode(String user, String local) {
		String API;
		HashMap<String, String> list = new HashMap<String, String>();
		list.put("gid", Constant.swb.getAppId());
		list.put("cmd", "BI.SDKApi.SendCode");
		list.put("username", user);
		if(emailValidation(user)){
			list.put("typeid", "3");
		}else{
			list.put("typeid", "1");
		}
		list.put("local", local);
		list.put("lang", "");
		API = MD5.createSign(list);
		S.out("穿过来的是：" + API);

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, API, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (getActivity() == null) {
					return; // 回复到达前页面已关闭
				}

				// getString("Exception") below throws JSONException when that key is absent, which
				// skips the switch entirely.
				String result = responseInfo.result; 

				try {
					JSONObject jsonObject = new JSONObject(result);

					@SuppressWarnings("unused")
					String Exception = jsonObject.getString("Exception");
					S.out(result);
					// Each listed HResult maps to one toast. A value that is not listed, such as
					// 1, leaves the screen unchanged.
					int HResult = jsonObject.getInt("HResult");
					switch (HResult) {
					case -20:
						Toast.makeText(getActivity(),
								R.string.NICKNAME_CANNOT_BE_EMPTY, Toast.LENGTH_SHORT)
								.show();
						break;
					case -10:

						Toast.makeText(getActivity(),
								R.string.USER_NAME_DOES_NOT_EXIST, Toast.LENGTH_SHORT)
								.show();
						break;
					case 2:

						Toast.makeText(getActivity(),
								R.string.ACCOUNT_FORMAT_ERROR, Toast.LENGTH_SHORT)
								.show();
						break;
					case -11:

						Toast.makeText(getActivity(),
								R.string.USER_PASSWORD_IS_INCORRECT, Toast.LENGTH_SHORT)
								.show();
						break;
					case -13:
						Toast.makeText(getActivity(),
								R.string.EMAIL_HAS_BEEN_REGISTERED, Toast.LENGTH_SHORT)
								.show();
						break;
					case -12:
						Toast.makeText(getActivity(),
								R.string.THE_PHONE_NUMBER_IS_REGISTERD, Toast.LENGTH_SHORT)
								.show();
						break;
					case -16:
						Toast.makeText(getActivity(),
								R.string.VERIFICATION_CODE_IS_NOT_CORRECT, Toast.LENGTH_SHORT)
								.show();
						break;
					case -17:
						Toast.makeText(getActivity(),
								R.string.THIS_ACCOUNT_HAS_BEEN_BOUND_TO_OTHER_USERS, Toast.LENGTH_SHORT)
								.show();
						break;
					case -18:
						Toast.makeText(getActivity(),
								R.string.FAILED_TO_SEND_TEXT_MESSAGES, Toast.LENGTH_SHORT)
								.show();
						break;
					case -19:
						Toast.makeText(getActivity(),
								R.string.LABEL_ALERT_MESSAGE_NINETEEN_, Toast.LENGTH_SHORT)
								.show();
						break;
					case -26:
						Toast.makeText(getActivity(),
								R.string.LABEL_ALERT_MESSAGE_REBINDEMAIL_, Toast.LENGTH_SHORT)
								.show();
						break;
					case -28:
						Toast.makeText(getActivity(),
								R.string.LABEL_ALERT_MESSAGE_REBINDEMAIL_28, Toast.LENGTH_SHORT)
								.show();
						break;
					// Success disables the button and starts ticking from the current cont. On the
					// first send cont is 60, so a full countdown runs.
					case 0:
						btn_register_code
								.setBackgroundResource(R.drawable.button_corner_shape1);
						btn_register_code.setClickable(false);
						// 用于倒数显示秒的数字
						sendCodeHandler.sendEmptyMessage(CONT_TIME);

						// 如果剩余时间 小于0，就发送一个消息
						if (cont <= 0) {
							// After a finished countdown cont is 0. The queued tick then
							// re-enables the button and clears ticks, and SENDMSG, handled after
							// it, resets cont to 60 and starts a new countdown.
							sendCodeHandler.sendEmptyMessage(SENDMSG);
						}
						break;

					}

				} catch (JSONException e1) {
					e1.printStackTrace();
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Shows the library's failure message as a toast only while the activity exists.
				if (getActivity() == null) {
					return; // 回复到达前页面已关闭
				}
				S.out(msg);
				Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * Posts the Regist request. params goes to MD5.createSignPost with the field map, and the same
	 * object is sent as the POST body to the returned URL. user and lock are final because the
	 * success callback saves them.
	 */
	private void HttpRegister(final String user, final String lock, String code) {
		String API;
		HashMap<String, String> list = new HashMap<String, String>();
		list.put("gid", Constant.swb.getAppId());
		list.put("cmd", "BI.SDKApi.Regist");
		list.put("idfa", Constant.Idstr);
		list.put("username", user);
		list.put("password", lock);
		list.put("code", "00000000");
		list.put("duid", Constant.androidId);

		RequestParams params = new RequestParams();
		API = MD5.createSignPost(list, params);

		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(1000 * 1);

		http.send(HttpRequest.HttpMethod.POST, API, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				// The dialog is closed before the getActivity check, so it is dismissed even when
				// the page closed while waiting.
				ShowProgressDialog.ShowProgressOff();
				if (getActivity() == null) {
					return; // 回复到达前页面已关闭
				}
				try {
					JSONObject jsonObject = new JSONObject(result);

					String Exception = jsonObject.getString("Exception");
					S.out("成功："+result);
					int HResult = jsonObject.getInt("HResult");
					// Any non-zero result is logged with its code appended to the failure label;
					// for example, -12 logs the label followed by -12.
					if (HResult != 0) {
						Constant.HttpEvent("注册", "注册失败" + HResult);
					}
					switch (HResult) {
					case -20:
						Toast.makeText(getActivity(),
								R.string.NICKNAME_CANNOT_BE_EMPTY, Toast.LENGTH_SHORT)
								.show();
						break;
					case -10:

						Toast.makeText(getActivity(),
								R.string.USER_NAME_DOES_NOT_EXIST, Toast.LENGTH_SHORT)
								.show();
						break;
					case 2:

						Toast.makeText(getActivity(),
								R.string.ACCOUNT_FORMAT_ERROR, Toast.LENGTH_SHORT)
								.show();
						break;
					case -11:

						Toast.makeText(getActivity(),
								R.string.USER_PASSWORD_IS_INCORRECT, Toast.LENGTH_SHORT)
								.show();
						break;
					case -13:
						Toast.makeText(getActivity(),
								R.string.EMAIL_HAS_BEEN_REGISTERED, Toast.LENGTH_SHORT)
								.show();
						break;
					case -12:
						Toast.makeText(getActivity(),
								R.string.THE_PHONE_NUMBER_IS_REGISTERD, Toast.LENGTH_SHORT)
								.show();
						break;
					case -16:
						Toast.makeText(getActivity(),
								R.string.VERIFICATION_CODE_IS_NOT_CORRECT, Toast.LENGTH_SHORT)
								.show();
						break;
					case -17:
						Toast.makeText(getActivity(),
								R.string.THIS_ACCOUNT_HAS_BEEN_BOUND_TO_OTHER_USERS, Toast.LENGTH_SHORT)
								.show();
						break;
					case -18:
						Toast.makeText(getActivity(),
								R.string.FAILED_TO_SEND_TEXT_MESSAGES, Toast.LENGTH_SHORT)
								.show();
						break;
					case -19:
						Toast.makeText(getActivity(),
								R.string.LABEL_ALERT_MESSAGE_NINETEEN_, Toast.LENGTH_SHORT)
								.show();
						break;
					case -26:
						Toast.makeText(getActivity(),
								R.string.LABEL_ALERT_MESSAGE_REBINDEMAIL_, Toast.LENGTH_SHORT)
								.show();
						break;
					case -28:
						Toast.makeText(getActivity(),
								R.string.LABEL_ALERT_MESSAGE_REBINDEMAIL_28, Toast.LENGTH_SHORT)
								.show();
						break;
					case 0:
						// Content holds the user record as a JSON string, which is parsed a second
						// time. Each getString below throws JSONException if its key is missing;
						// that ends the success path in the catch with the dialog closed and the
						// activity still open.
						String data = jsonObject.getString("Content");
						JSONObject ObjData;
						ObjData = new JSONObject(data);
						UserInfo userInfo = new UserInfo();
						userInfo.setBirth(ObjData.getString("Birth"));
						userInfo.setBirth(ObjData.getString("Birth"));
						userInfo.setPhone(ObjData.getString("Phone"));
						userInfo.setPartnerToken(ObjData.getString("PartnerToken"));
						userInfo.setEmail(ObjData.getString("Email"));
						userInfo.setPartnerUid(ObjData.getString("PartnerUid"));
						userInfo.setNickName(ObjData.getString("NickName"));
						userInfo.setImageUrl(ObjData.getString("ImageUrl"));
						userInfo.setUserName(ObjData.getString("UserName"));
						userInfo.setToken(ObjData.getString("Token"));
						userInfo.setIsBind(ObjData.getString("IsBind"));
						userInfo.setUid(ObjData.getString("Uid"));
						userInfo.setIsUpdate(ObjData.getString("IsUpdate"));
						userInfo.setSex(ObjData.getString("Sex"));
						userInfo.setPartnerId(ObjData.getString("PartnerId"));
						userInfo.setIsSecure(ObjData.getString("IsSecure"));
						// Stores a login marker, the nickname, the username and the password
						// through SPUtils under the keys login, NickName, name and pwd.
						SPUtils.put(getActivity(), "login", "user");
						SPUtils.put(getActivity(),"NickName",ObjData.getString("NickName"));
						SPUtils.put(getActivity(), "name", user);
						SPUtils.put(getActivity(), "pwd", lock);
						S.out(ObjData.getString("Uid")+"-----uid");
						FxService.setUserInfo(userInfo);
						// The SDK login callback receives the whole response object plus the
						// avatar URL, and the service is started after that.
						SDKManager.getInstance().LoginCallback(jsonObject, ObjData.getString("ImageUrl"));
						Constant.startFxservice(getActivity());
						// The other SDK activities that are still alive are finished before this
						// one.
						if(ThirdpartyLoginActivity.sInstance != null){
							ThirdpartyLoginActivity.sInstance.finish();
						}
						if(JLMainActivity.sInstance != null){
							JLMainActivity.sInstance.finish();
						}
						Constant.HttpEvent("注册", "注册成功");
						getActivity().finish();
						break;

					}

				} catch (JSONException e1) {
					// Parse errors are only printed and no toast is shown.
					e1.printStackTrace();
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Unlike HttpCode, failure here shows no toast; it logs the message and closes the
				// dialog.
				S.out(msg);
				ShowProgressDialog.ShowProgressOff();
			}
		});

	}

	/**
	 * Posts a FindPassword request with the same fixed code and the same HResult-to-toast table as
	 * HttpRegister. On 0 it finishes the activity and starts an intent carrying the extra
	 * demo=login.
	 */
	private void HttpFindPwd(final String user, String lock, String code) {
		String API;
		HashMap<String, String> list = new HashMap<String, String>();
		list.put("gid", Constant.swb.getAppId());
		list.put("cmd", "BI.SDKApi.FindPassword");
		list.put("username", user);
		list.put("password", lock);
		list.put("code", "00000000");

		RequestParams params = new RequestParams();
		API = MD5.createSignPost(list, params);

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, API, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				ShowProgressDialog.ShowProgressOff();
				if (getActivity() == null) {
					return; // 回复到达前页面已关闭
				}
				try {
					JSONObject jsonObject = new JSONObject(result);
					String Exception = jsonObject.getString("Exception");
					int HResult = jsonObject.getInt("HResult");
					switch (HResult) {
					case -20:
						Toast.makeText(getActivity(),
								R.string.NICKNAME_CANNOT_BE_EMPTY, Toast.LENGTH_SHORT)
								.show();
						break;
					case -10:

						Toast.makeText(getActivity(),
								R.string.USER_NAME_DOES_NOT_EXIST, Toast.LENGTH_SHORT)
								.show();
						break;
					case 2:

						Toast.makeText(getActivity(),
								R.string.ACCOUNT_FORMAT_ERROR, Toast.LENGTH_SHORT)
								.show();
						break;
					case -11:

						Toast.makeText(getActivity(),
								R.string.USER_PASSWORD_IS_INCORRECT, Toast.LENGTH_SHORT)
								.show();
						break;
					case -13:
						Toast.makeText(getActivity(),
								R.string.EMAIL_HAS_BEEN_REGISTERED, Toast.LENGTH_SHORT)
								.show();
						break;
					case -12:
						Toast.makeText(getActivity(),
								R.string.THE_PHONE_NUMBER_IS_REGISTERD, Toast.LENGTH_SHORT)
								.show();
						break;
					case -16:
						Toast.makeText(getActivity(),
								R.string.VERIFICATION_CODE_IS_NOT_CORRECT, Toast.LENGTH_SHORT)
								.show();
						break;
					case -17:
						Toast.makeText(getActivity(),
								R.string.THIS_ACCOUNT_HAS_BEEN_BOUND_TO_OTHER_USERS, Toast.LENGTH_SHORT)
								.show();
						break;
					case -18:
						Toast.makeText(getActivity(),
								R.string.FAILED_TO_SEND_TEXT_MESSAGES, Toast.LENGTH_SHORT)
								.show();
						break;
					case -19:
						Toast.makeText(getActivity(),
								R.string.LABEL_ALERT_MESSAGE_NINETEEN_, Toast.LENGTH_SHORT)
								.show();
						break;
					case -26:
						Toast.makeText(getActivity(),
								R.string.LABEL_ALERT_MESSAGE_REBINDEMAIL_, Toast.LENGTH_SHORT)
								.show();
						break;
					case -28:
						Toast.makeText(getActivity(),
								R.string.LABEL_ALERT_MESSAGE_REBINDEMAIL_28, Toast.LENGTH_SHORT)
								.show();
						break;
					case 0:
						getActivity().finish();
						Intent intent = new Intent(getActivity(), DetailedFragment.class);
						intent.putExtra("demo", "login");
						startActivity(intent);
						break;

					}

				} catch (JSONException e1) {
					e1.printStackTrace();
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				S.out(msg);
				ShowProgressDialog.ShowProgressOff();
			}
		});

	}
	
	 public boolean emailValidation(String email){
		 
	        String regex = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
	        return email.matches(regex);
	    }

}
