/*
 * Lets a user reset a forgotten password in two steps: request a verification code for an account
 * name, then submit the name, a new password and that code. onClick checks the input fields and
 * starts one of two signed HTTP calls, HttpCode for the code request and HttpFindPwd for the
 * reset. Each call maps the server's HResult number to a toast. A successful code request drives
 * sendCodeHandler, which locks the code button and counts down once per second through the shared
 * cont field before unlocking it. The view fields are only set in initviews, so onClick and the
 * callbacks rely on onCreateView having run, and onDestroy clears any pending countdown messages.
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
import android.widget.Toast;

import com.jaldedex.jlsdk.utils.ButtontimeUtil;
import com.jaldedex.jlsdk.utils.MD5;
import com.jaldedex.jlsdk.utils.NetworkUtils;
import com.jaldedex.jlsdk.utils.S;
import com.jaldedex.jlsdk.view.ShowProgressDialog;
import com.jaldedex.xutils.HttpUtils;
import com.jaldedex.xutils.exception.HttpException;
import com.jaldedex.xutils.http.RequestParams;
import com.jaldedex.xutils.http.ResponseInfo;
import com.jaldedex.xutils.http.callback.RequestCallBack;
import com.jaldedex.xutils.http.client.HttpRequest;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戲找回密碼
 */
public class RetrievePWDFragment extends Fragment implements View.OnClickListener {
	private EditText ed_registerpwd_user;
	private EditText ed_registerpwd_lock;
	private EditText ed_registerpwd_code;
	private ImageButton registerpwdback;
	private Button btn_registerpwd_code;
	private Button ed_registerpwd_ok;
	private View view;
	/**
	 * Seconds left in the resend countdown. It is shared between the handler, which counts it
	 * down, and the code-request callback, which checks it to decide whether a fresh countdown
	 * must be started.
	 */
	private int cont = 60;
	private static final int CONT_TIME = 1;//更改按钮标识
	/**
	 * Message code that resets cont to 60 and restarts the countdown; it is handled in
	 * sendCodeHandler.
	 */
	private static final int SENDMSG=2;	
	/**
	 * Label passed to every Constant.HttpEvent call in this fragment, paired with a per-action
	 * text.
	 */
	private String eventName = "忘记密码";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.ftagment_retrievepwd, container, false);
		// Must run before the view is returned, since every click handler and server callback
		// reads the fields it fills.
		initviews();
		Constant.HttpEvent(eventName, "界面初始化完成");
		return  view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Without this, queued CONT_TIME messages would keep reposting themselves and touching the
		// button after the fragment is gone.
		sendCodeHandler.removeCallbacksAndMessages(null); // 停止验证码倒计时
	}

	private void initviews() {
		ed_registerpwd_user = (EditText) view.findViewById(R.id.ed_registerpwd_user);
		ed_registerpwd_lock = (EditText) view
				.findViewById(R.id.ed_registerpwd_lock);
		ed_registerpwd_code = (EditText) view
				.findViewById(R.id.ed_registerpwd_code);
		registerpwdback  = (ImageButton) view.findViewById(R.id.registerpwdback);
		btn_registerpwd_code  = (Button) view.findViewById(R.id.btn_registerpwd_code);
		ed_registerpwd_ok = (Button) view.findViewById(R.id.ed_registerpwd_ok);
		// The fragment itself listens to all three buttons; onClick tells them apart by view id.
		registerpwdback.setOnClickListener(this);
		btn_registerpwd_code.setOnClickListener(this);
		ed_registerpwd_ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		String EventData;
		if (vid == R.id.registerpwdback) {//回退
			EventData = "返回按钮";
			Constant.HttpEvent(eventName, EventData);
			// Pops this fragment off the back stack, returning to the screen that added it.
			getFragmentManager().popBackStack();
		} else if (vid == R.id.btn_registerpwd_code) {//获取验证码
			EventData = "获取验证码";
			Constant.HttpEvent(eventName, EventData);
			String user = ed_registerpwd_user.getText().toString();
			if(NetworkUtils.isNetworkAvailable(getActivity())){
				// A rapid second tap is ignored, so only one code request goes out.
				if (ButtontimeUtil.isFastDoubleClick() == true) {
					return;
				}
				if(ButtontimeUtil.isValidInput(user, getActivity())==false){
					return;
				}
				// Names shorter than six characters are rejected here, before any request is made.
				if(user.length()<6) {
					Toast.makeText(getActivity(), R.string.ACCOUNT_FORMAT_ERROR, Toast.LENGTH_SHORT).show();
					return;
				}
				
				// No progress dialog is shown for the code request; the button only changes once
				// the server answers with HResult 0.
				HttpCode(user, "2");
				
			}else{
				// Dismisses any progress dialog that may still be showing before reporting the
				// missing network.
				ShowProgressDialog.ShowProgressOff();
				Toast.makeText(getActivity(),R.string.PLEASE_CHECK_YOUR_NETWORK, Toast.LENGTH_LONG).show();
			}
		} else if (vid == R.id.ed_registerpwd_ok) {//提交数据
			EventData = "找回密码按钮";
			Constant.HttpEvent(eventName, EventData);
			String user  = ed_registerpwd_user.getText().toString();
			String lock = ed_registerpwd_lock.getText().toString();
			String code = ed_registerpwd_code.getText().toString();
			// Checks run in field order, so only the first problem is reported: an empty name,
			// then a new password that is empty or under six characters, then an empty code.
			if (TextUtils.isEmpty(user)) {
				Toast.makeText(getActivity(), R.string.PLEASE_NETER_A_VALID_EMAIL, Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(lock)||lock.length()<6) {
				Toast.makeText(getActivity(), R.string.TEXT_INPUT_PASSWORD_NEW,Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(code)) {
				Toast.makeText(getActivity(), R.string.TEXT_INPUT_CODE,Toast.LENGTH_SHORT).show();
				return;
			}
			if(NetworkUtils.isNetworkAvailable(getActivity())){
				// All three values must pass isValidInput; if any fails, no dialog is shown and no
				// request is sent from here.
				if(ButtontimeUtil.isValidInput(user, getActivity())&&ButtontimeUtil.isValidInput(lock, getActivity())&&ButtontimeUtil.isValidInput(code, getActivity())){
					// The dialog stays up until the HttpFindPwd callback hides it.
					ShowProgressDialog.ShowProgressOn(getActivity(), "", getActivity().getResources().getString(R.string.BEING_LOADED), true,
		                     false, null);
					HttpFindPwd(user, lock, code);
				}
			}else{
				ShowProgressDialog.ShowProgressOff();
				Toast.makeText(getActivity(),R.string.PLEASE_CHECK_YOUR_NETWORK, Toast.LENGTH_LONG).show();
			}
		}
	}
	/**
	 * Handles messages on the thread that created the fragment, so it can update the code button
	 * directly. Each CONT_TIME message shows the remaining seconds and schedules the next one a
	 * second later.
	 */
	private Handler sendCodeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Restarts a finished countdown: disables the button, sets cont back to 60 and posts
			// the first tick.
			case SENDMSG:
				btn_registerpwd_code.setBackgroundResource(R.drawable.button_corner_shape1);
				btn_registerpwd_code.setClickable(false);
				cont = 60;
				sendEmptyMessage(CONT_TIME);
				break;
			case CONT_TIME://控制发送验证码的按钮，每一秒执行一次
				// Worked example: starting at cont 60, the first tick shows "60s" and leaves 59.
				// After sixty ticks cont is 0, so the next tick shows the resend text, makes the
				// button clickable again and drops any queued ticks.
				if (cont <= 0) {
					btn_registerpwd_code.setText(R.string.RE_SEND);
					btn_registerpwd_code.setBackgroundResource(R.drawable.achieve_codebg);
					btn_registerpwd_code.setClickable(true);
					removeMessages(CONT_TIME);
				} else {
					btn_registerpwd_code.setText(cont + "s");
					cont -= 1;
					sendCodeHandler.sendEmptyMessageDelayed(CONT_TIME, 1000);
				}
				break;
			}
		};
	};
	/**
	 * 通过用户名获取验证码
	 */
	private void HttpCode(String user, String local){
		// Builds the signed request: the parameter map goes to MD5.createSign, and the string it
		// returns is used as the GET URL.
		HashMap<String, String> list = new HashMap<String, String>();
		list.put("gid", Constant.swb.getAppId());
		list.put("cmd", "BI.SDKApi.SendEmailCodeByName");
		list.put("username", user);
		String API = MD5.createSign(list);
		S.out("穿过来的是：" + API);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, API,
				new RequestCallBack<String>() {

					@SuppressWarnings("static-access")
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (getActivity() == null) {
							return; // 回复到达前页面已关闭
						}
						String result = responseInfo.result;
						try {
							JSONObject jsonObject = new JSONObject(result);
							// getString throws when the reply has no Exception key, which ends
							// handling in the catch block with no toast shown.
							String Exception = jsonObject
									.getString("Exception");
							S.out(result);

							int HResult = jsonObject.getInt("HResult");
							switch (HResult) {
							// On success the countdown starts. Worked example for a second request
							// after a finished countdown: cont is 0, so CONT_TIME and then SENDMSG
							// are queued. The CONT_TIME tick sees 0 and leaves the button in its
							// resend state, then SENDMSG resets cont to 60 and starts a new
							// 60-second countdown.
							case 0:
								btn_registerpwd_code.setBackgroundResource(R.drawable.button_corner_shape1);
								btn_registerpwd_code.setClickable(false);
								sendCodeHandler.sendEmptyMessage(CONT_TIME);
								if (cont <= 0) {
									sendCodeHandler.sendEmptyMessage(SENDMSG);
								}
								break;
							// Each listed negative code, and 2, maps to its own string resource.
							// Both callbacks in this file share this mapping and differ only in
							// their success and default branches.
							case -10:
								Toast.makeText(getActivity(), R.string.USER_NAME_DOES_NOT_EXIST, Toast.LENGTH_SHORT).show();
								break;
							case -11:
								Toast.makeText(getActivity(), R.string.USER_PASSWORD_IS_INCORRECT,Toast.LENGTH_SHORT).show();
								break;
							case -12:
								Toast.makeText(getActivity(), R.string.THE_PHONE_NUMBER_IS_REGISTERD, Toast.LENGTH_SHORT).show();
								break;
							case -13:
								Toast.makeText(getActivity(), R.string.EMAIL_HAS_BEEN_REGISTERED,Toast.LENGTH_SHORT).show();
								break;								
							case -16:
								Toast.makeText(getActivity(), R.string.VERIFICATION_CODE_IS_NOT_CORRECT, Toast.LENGTH_SHORT).show();
								break;
							case -17:
								Toast.makeText(getActivity(), R.string.THIS_ACCOUNT_HAS_BEEN_BOUND_TO_OTHER_USERS,Toast.LENGTH_SHORT).show();
								break;
								
							case -18:
								Toast.makeText(getActivity(), R.string.FAILED_TO_SEND_TEXT_MESSAGES, Toast.LENGTH_SHORT).show();
								break;
							case -20:
								Toast.makeText(getActivity(), R.string.NICKNAME_CANNOT_BE_EMPTY, Toast.LENGTH_SHORT).show();
								break;
							case -26:
								Toast.makeText(getActivity(), R.string.LABEL_ALERT_MESSAGE_REBINDEMAIL_, Toast.LENGTH_SHORT).show();
								break;
							case -28:
								Toast.makeText(getActivity(), R.string.LABEL_ALERT_MESSAGE_REBINDEMAIL_28, Toast.LENGTH_SHORT).show();
								break;
							case -19:
								Toast.makeText(getActivity(), R.string.LABEL_ALERT_MESSAGE_NINETEEN_, Toast.LENGTH_SHORT).show();
								break;
							case 2:
								Toast.makeText(getActivity(), R.string.ACCOUNT_FORMAT_ERROR, Toast.LENGTH_SHORT).show();
								break;
							default:
								// Codes not listed above show the server's own Exception text.
								Toast.makeText(getActivity(), Exception, Toast.LENGTH_SHORT).show();
								break;

							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (getActivity() == null) {
							return; // 回复到达前页面已关闭
						}
		       		   // Transport failures show the library's message as it is.
		       		   S.out(msg);					
						Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
					}
				});

	}
	/**
	 * 忘记密码找回密码
	 */
	private void HttpFindPwd(String name,String pwd,String code){
		// Uses the same signing scheme as HttpCode, except that createSignPost also fills params,
		// which are passed with the POST request to the returned URL.
		HashMap<String, String> list = new HashMap<String, String>();
		list.put("gid", Constant.swb.getAppId());
		list.put("cmd", "BI.SDKApi.FindPassword");
		list.put("username",name);
		list.put("password",pwd);
		list.put("code", code);
		RequestParams params = new RequestParams();
		String API = MD5.createSignPost(list, params);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, API, params,
				new RequestCallBack<String>() {


					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						// The dialog is hidden before the activity check, so it closes even if the
						// fragment has been detached.
						ShowProgressDialog.ShowProgressOff();
						if (getActivity() == null) {
							return; // 回复到达前页面已关闭
						}
						try {
							JSONObject jsonObject = new JSONObject(result);
							jsonObject.getString("Exception");
							
							int HResult = jsonObject.getInt("HResult");
							switch (HResult) {
							// A successful reset finishes the host activity, opens
							// DetailedFragment.class with demo set to "login", then shows the
							// success toast.
							case 0:
								getActivity().finish();
								Intent intent =new Intent(getActivity(), DetailedFragment.class);
								intent.putExtra("demo", "login");
								startActivity(intent);
								 Toast.makeText(getActivity(), R.string.SUCCESS, Toast.LENGTH_SHORT).show();
								break;							
							case -10:
								Toast.makeText(getActivity(), R.string.USER_NAME_DOES_NOT_EXIST, Toast.LENGTH_SHORT).show();
								break;
							case -11:
								Toast.makeText(getActivity(), R.string.USER_PASSWORD_IS_INCORRECT,Toast.LENGTH_SHORT).show();
								break;
							case -12:
								Toast.makeText(getActivity(), R.string.THE_PHONE_NUMBER_IS_REGISTERD, Toast.LENGTH_SHORT).show();
								break;
							case -13:
								Toast.makeText(getActivity(), R.string.EMAIL_HAS_BEEN_REGISTERED,Toast.LENGTH_SHORT).show();
								break;								
							case -16:
								Toast.makeText(getActivity(), R.string.VERIFICATION_CODE_IS_NOT_CORRECT, Toast.LENGTH_SHORT).show();
								break;
							case -17:
								Toast.makeText(getActivity(), R.string.THIS_ACCOUNT_HAS_BEEN_BOUND_TO_OTHER_USERS,Toast.LENGTH_SHORT).show();
								break;
								
							case -18:
								Toast.makeText(getActivity(), R.string.FAILED_TO_SEND_TEXT_MESSAGES, Toast.LENGTH_SHORT).show();
								break;
							case -20:
								Toast.makeText(getActivity(), R.string.NICKNAME_CANNOT_BE_EMPTY, Toast.LENGTH_SHORT).show();
								break;
							case -26:
								Toast.makeText(getActivity(), R.string.LABEL_ALERT_MESSAGE_REBINDEMAIL_, Toast.LENGTH_SHORT).show();
								break;
							case -28:
								Toast.makeText(getActivity(), R.string.LABEL_ALERT_MESSAGE_REBINDEMAIL_28, Toast.LENGTH_SHORT).show();
								break;
							case -19:
								Toast.makeText(getActivity(), R.string.LABEL_ALERT_MESSAGE_NINETEEN_, Toast.LENGTH_SHORT).show();
								break;
							case 2:
								Toast.makeText(getActivity(), R.string.ACCOUNT_FORMAT_ERROR, Toast.LENGTH_SHORT).show();
								break;
							default:
								// Unlike HttpCode, codes not listed above show a fixed text rather
								// than the server's Exception field.
								Toast.makeText(getActivity(), "ERROR", Toast.LENGTH_SHORT).show();
								break;

							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (getActivity() == null) {
							return; // 回复到达前页面已关闭
						}
			       		   S.out(msg);					
							Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
							ShowProgressDialog.ShowProgressOff();
					}
				});

	}

	/**
	 * 验证邮箱
	 * 
	 * @param email
	 * @return
	 */

	public boolean isEmail(String email) {
		// Returns false for null or empty input without compiling the pattern. Otherwise the whole
		// string must match, as matches() requires, so any trailing text after a valid address
		// fails.
		if (null == email || "".equals(email))
			return false;
		Pattern p = Pattern
				.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*"); // 複雜匹配
		Matcher m = p.matcher(email);
		return m.matches();
	}

}
