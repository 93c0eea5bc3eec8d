/*
 * Second step of changing the account's security email: it collects a new address and its
 * verification code, requests a code for that address, and submits the change together with the
 * old email and code taken from the fragment arguments. onClick routes the three buttons. The code
 * button calls HttpCode, whose success starts a 60-second countdown driven by sendCodeHandler
 * messages, and the confirm button calls httpReBindEmail. A successful rebind replaces the stored
 * user info with values from the response and finishes the host activity. onDestroy clears the
 * handler's pending messages so the countdown stops touching the button once the fragment is gone.
 */
package com.jaldedex.jlsdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.jaldedex.jlsdk.base.UserInfo;
import com.jaldedex.jlsdk.utils.ButtontimeUtil;
import com.jaldedex.jlsdk.utils.MD5;
import com.jaldedex.jlsdk.utils.NetworkUtils;
import com.jaldedex.jlsdk.utils.S;
import com.jaldedex.jlsdk.view.ShowProgressDialog;
import com.jaldedex.xutils.HttpUtils;
import com.jaldedex.xutils.exception.HttpException;
import com.jaldedex.xutils.http.ResponseInfo;
import com.jaldedex.xutils.http.callback.RequestCallBack;
import com.jaldedex.xutils.http.client.HttpRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class modifyEmailFragment2 extends Fragment implements View.OnClickListener{
	
	private View view;
	private EditText ed_modify_email2;
	private EditText ed_modify_email_code2;
	private ImageButton ib_modify_email_back2;
	private Button btn_modify_email_code2;
	private Button btn_modify_email_ok2;
	private static final int CONT_TIME = 1; //倒计时
	private static final int SENDMSG = 2;   //重新开始倒计时
	/**
	 * Seconds left in the resend countdown. It only resets to 60 through SENDMSG, so after the
	 * first countdown it stays at 0 until the next successful send.
	 */
	private int cont = 60;
	/**
	 * Old email and its code from the fragment arguments, read in initViews and sent unchanged
	 * with the rebind request.
	 */
	private String oldemail;
	private String oldcode;
	/**
	 * Event name attached to every Constant.HttpEvent call from this screen, with a second string
	 * naming the action.
	 */
	private String EventName = "修改密保邮箱2";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_modify_email2, container, false);
		// A clickable root consumes touches, so taps don't reach views lying under this fragment.
		view.setClickable(true);
		initViews();
		Constant.HttpEvent(EventName, "界面初始化完成");
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Without this, a CONT_TIME message reposted every second would keep setting text on the
		// button of a destroyed fragment.
		sendCodeHandler.removeCallbacksAndMessages(null); // 停止验证码倒计时
	}

	private void initViews() {
		// getArguments() must be non-null here, so the fragment has to be created with a Bundle; a
		// missing key just leaves the field null.
		oldemail = getArguments().getString("oldemail");
		oldcode = getArguments().getString("oldcode");
		ed_modify_email2 = (EditText) view.findViewById(R.id.ed_modify_email2);
		ed_modify_email_code2 = (EditText) view.findViewById(R.id.ed_modify_email_code2);
		ib_modify_email_back2 = (ImageButton) view.findViewById(R.id.ib_modify_email_back2);
		btn_modify_email_code2 = (Button) view.findViewById(R.id.btn_modify_email_code2);
		btn_modify_email_ok2 = (Button) view.findViewById(R.id.btn_modify_email_ok2);
		btn_modify_email_code2.setOnClickListener(this);
		btn_modify_email_ok2.setOnClickListener(this);
		ib_modify_email_back2.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id. The code and confirm branches both check input and network first,
		// then show a progress dialog that the request callbacks close.
		int vid = v.getId();
		if (vid == R.id.btn_modify_email_code2) {
			String Email = ed_modify_email2.getText().toString();
			if(TextUtils.isEmpty(Email)){
				Toast.makeText(getActivity(), R.string.PLEASE_ENTER_COMPLETE,Toast.LENGTH_SHORT).show();
			}else{
				if(NetworkUtils.isNetworkAvailable(getActivity())){
					// Ignored when isFastDoubleClick reports a rapid repeat tap, so one tap sends
					// one code request and opens one dialog.
					if (!ButtontimeUtil.isFastDoubleClick()) {
						String EventData = "发送验证码按钮";
						Constant.HttpEvent(EventName, EventData);
						ShowProgressDialog.ShowProgressOn(getActivity(), "",getActivity().getResources().getString(R.string.BEING_LOADED),true,false, null);
						HttpCode(Email);
					}
				}else{
					ShowProgressDialog.ShowProgressOff();
					Toast.makeText(getActivity(), R.string.PLEASE_CHECK_YOUR_NETWORK,Toast.LENGTH_LONG).show();
				}
			}
		} else if (vid == R.id.btn_modify_email_ok2) {
			String email = ed_modify_email2.getText().toString();
			String code = ed_modify_email_code2.getText().toString();
			if(NetworkUtils.isNetworkAvailable(getActivity())){
				// Both fields must be non-empty. The address format isn't checked here and is left
				// to the server, whose HResult 2 maps to ACCOUNT_FORMAT_ERROR.
				if(!TextUtils.isEmpty(email) && !TextUtils.isEmpty(code)){
					ShowProgressDialog.ShowProgressOn(getActivity(), "",getActivity().getResources().getString(R.string.BEING_LOADED),true,false, null);
					String EventData = "修改密保邮箱按钮";
					Constant.HttpEvent(EventName, EventData);
					httpReBindEmail(oldemail, oldcode, email, code);
				}else{
					Toast.makeText(getActivity(), R.string.PLEASE_ENTER_COMPLETE,Toast.LENGTH_SHORT).show();
				}
			}else{
				ShowProgressDialog.ShowProgressOff();
				Toast.makeText(getActivity(), R.string.PLEASE_CHECK_YOUR_NETWORK,Toast.LENGTH_LONG).show();
			}
		} else if (vid == R.id.ib_modify_email_back2) {
			String EventData = "返回按钮";
			Constant.HttpEvent(EventName, EventData);
			// Pops back to the previous step on the back stack and closes the soft keyboard.
			getFragmentManager().popBackStack();
			S.closekeyboard(getActivity());
		}
	}

	/**
	 * Requests a verification code for the new address. The map goes to MD5.createSign, whose
	 * returned string is used as the GET URL, so every request parameter must be in the map before
	 * that call.
	 */
	private void HttpCode(String mail) {
		HashMap<String, String> list = new HashMap<String, String>();
		list.put("gid", Constant.swb.getAppId());
		list.put("cmd", "BI.SDKApi.SendEmailCode");
		list.put("uid", FxService.getUserInfo().getUid());
		list.put("email", mail);
		String API = MD5.createSign(list);

		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(1000);
		http.send(HttpRequest.HttpMethod.GET, API,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The dialog is closed before the activity check, so it is dismissed even
						// when the fragment has already been detached.
						ShowProgressDialog.ShowProgressOff();
						if (getActivity() == null) {
							return; // 回复到达前页面已关闭
						}
						String result = responseInfo.result;
						try {
							JSONObject jsonObject = new JSONObject(result);
							int code = jsonObject.getInt("HResult");
							switch (code) {
							// Success starts the countdown. On the first send cont is 60 and
							// CONT_TIME alone counts 60, 59 and on down to 1. On a resend cont is
							// 0, so CONT_TIME is handled first and only re-enables the button;
							// then SENDMSG resets cont to 60 and restarts the ticks.
							case 0:
								sendCodeHandler.sendEmptyMessage(CONT_TIME);
								if (cont <= 0) {
									sendCodeHandler.sendEmptyMessage(SENDMSG);
								}
								break;
							case -12:
								Toast.makeText(getActivity(), R.string.THE_PHONE_NUMBER_IS_REGISTERD,Toast.LENGTH_SHORT).show();// 手机号码已经注册
								break;
							case -13:
								Toast.makeText(getActivity(), R.string.EMAIL_HAS_BEEN_REGISTERED,Toast.LENGTH_SHORT).show();// 邮箱已经注册
								break;
							case 2:
								Toast.makeText(getActivity(), R.string.ACCOUNT_FORMAT_ERROR,Toast.LENGTH_SHORT).show();
								break;
							case -18:
								Toast.makeText(getActivity(), R.string.FAILED_TO_SEND_TEXT_MESSAGES,Toast.LENGTH_SHORT).show();//发送验证码失败
								break;
							case -19:
								Toast.makeText(getActivity(), R.string.LABEL_ALERT_MESSAGE_NINETEEN_,Toast.LENGTH_SHORT).show();
								break;
							case -20:
								Toast.makeText(getActivity(), R.string.NICKNAME_CANNOT_BE_EMPTY,Toast.LENGTH_SHORT).show();//昵称不能为空
								break;
							case -10:
								Toast.makeText(getActivity(), R.string.USER_NAME_DOES_NOT_EXIST,Toast.LENGTH_SHORT).show();
								break;
							case -11:
								Toast.makeText(getActivity(), R.string.USER_PASSWORD_IS_INCORRECT,Toast.LENGTH_SHORT).show();
								break;
							case -16:
								Toast.makeText(getActivity(), R.string.VERIFICATION_CODE_IS_NOT_CORRECT,Toast.LENGTH_SHORT).show();
								break;
							case -17:
								Toast.makeText(getActivity(), R.string.THIS_ACCOUNT_HAS_BEEN_BOUND_TO_OTHER_USERS,Toast.LENGTH_SHORT).show();
								break;
							case -26:
								Toast.makeText(getActivity(), R.string.LABEL_ALERT_MESSAGE_REBINDEMAIL_,Toast.LENGTH_SHORT).show();
								break;
							case -28:
								Toast.makeText(getActivity(), R.string.LABEL_ALERT_MESSAGE_REBINDEMAIL_28,Toast.LENGTH_SHORT).show();
								break;
							// Unknown codes are ignored here without a message, unlike the rebind
							// callback, which shows the server's Exception text.
							default:
								break;
							}
							S.out("发送验证码" + responseInfo.result);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ShowProgressDialog.ShowProgressOff();
						if (getActivity() != null) {
							Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * Created with no Looper argument, so it runs on the looper of the thread that constructs the
	 * fragment. All countdown updates to the button happen in handleMessage.
	 */
	private Handler sendCodeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CONT_TIME:
				// At 0 the button returns to its resend state and any queued tick is dropped,
				// ending the loop.
				if (cont <= 0) {
					btn_modify_email_code2.setText(R.string.RE_SEND);
					btn_modify_email_code2.setBackgroundResource(R.drawable.achieve_codebg);
					btn_modify_email_code2.setClickable(true);
					removeMessages(CONT_TIME);
				} else {
					btn_modify_email_code2.setClickable(false);
					btn_modify_email_code2.setBackgroundResource(R.drawable.button_corner_shape1);// 代发送
					btn_modify_email_code2.setText(cont + "s");
					// The button shows the value first and then decrements it. Starting from 60 it
					// shows 60s down to 1s, and the tick after 1s sees 0 and stops, about 60
					// seconds in all.
					cont--;
					sendCodeHandler.sendEmptyMessageDelayed(CONT_TIME, 1000);
				}
				break;
			case SENDMSG:
				btn_modify_email_code2.setBackgroundResource(R.drawable.button_corner_shape1);
				btn_modify_email_code2.setClickable(false);
				// Resetting cont here is the only way a new countdown starts after one has
				// finished.
				cont = 60;
				sendEmptyMessage(CONT_TIME);
				break;
			}
		};
	};
	
	/**
	 * Submits the old email and code together with the new email and code. The parameters shadow
	 * the fields of the same names, and onClick passes those fields in. As in HttpCode, the signed
	 * map yields the request URL.
	 */
	private void httpReBindEmail(final String oldemail,String oldcode,final String newemail,String newcode) {
		HashMap<String, String> list = new HashMap<String, String>();
		list.put("gid", Constant.swb.getAppId());
		list.put("cmd", "BI.SDKApi.ReBindEmail");
		list.put("uid", FxService.getUserInfo().getUid());
		list.put("oldemail", oldemail);
		list.put("oldcode", oldcode);
		list.put("newemail", newemail);
		list.put("newcode", newcode);
		String API = MD5.createSign(list);

		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(1000);
		http.send(HttpRequest.HttpMethod.GET, API, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				ShowProgressDialog.ShowProgressOff();
				if (getActivity() == null) {
					return; // 回复到达前页面已关闭
				}
				String result = responseInfo.result;
				// 响应中含有令牌，不写入日志
				S.out("修改绑定接口");
				try {
					FxService.initFxService();
					JSONObject jsonObject = new JSONObject(result);
					// Exception is read before HResult, so a response lacking either key throws
					// JSONException and falls to the catch with no toast.
					String Exception = jsonObject.getString("Exception");
					int code = jsonObject.getInt("HResult");
					switch (code) {

					case -10:
						Toast.makeText(getActivity(), R.string.USER_NAME_DOES_NOT_EXIST,Toast.LENGTH_SHORT).show();
						break;
					case -11:
						Toast.makeText(getActivity(), R.string.USER_PASSWORD_IS_INCORRECT,Toast.LENGTH_SHORT).show();
						break;
					case -12:
						Toast.makeText(getActivity(), R.string.THE_PHONE_NUMBER_IS_REGISTERD,Toast.LENGTH_SHORT).show();// 手机号码已经注册
						break;
					case -13:
						Toast.makeText(getActivity(), R.string.EMAIL_HAS_BEEN_REGISTERED,Toast.LENGTH_SHORT).show();// 邮箱已经注册
						break;

					case -16:
						Toast.makeText(getActivity(), R.string.VERIFICATION_CODE_IS_NOT_CORRECT,Toast.LENGTH_SHORT).show();
						break;
					case -17:
						Toast.makeText(getActivity(), R.string.THIS_ACCOUNT_HAS_BEEN_BOUND_TO_OTHER_USERS,Toast.LENGTH_SHORT).show();
						break;

					case -18:
						Toast.makeText(getActivity(), R.string.FAILED_TO_SEND_TEXT_MESSAGES,Toast.LENGTH_SHORT).show();// 发送验证码失败
						break;
					case -19:
						Toast.makeText(getActivity(), R.string.LABEL_ALERT_MESSAGE_NINETEEN_,Toast.LENGTH_SHORT).show();
						break;
					case -20:
						Toast.makeText(getActivity(), R.string.NICKNAME_CANNOT_BE_EMPTY,Toast.LENGTH_SHORT).show();
						break;
					case -26:
						Toast.makeText(getActivity(), R.string.LABEL_ALERT_MESSAGE_REBINDEMAIL_,Toast.LENGTH_SHORT).show();
						break;
					case -28:
						Toast.makeText(getActivity(), R.string.LABEL_ALERT_MESSAGE_REBINDEMAIL_28,Toast.LENGTH_SHORT).show();
						break;
					case 2:
						Toast.makeText(getActivity(), R.string.ACCOUNT_FORMAT_ERROR,Toast.LENGTH_SHORT).show();
						break;
					case 0:
     					// Content holds a JSON object encoded as a string, hence the second parse.
     					// Every field listed must exist; if one is missing, getString throws
     					// before setUserInfo runs, so the stored user info stays unchanged and the
     					// activity stays open.
     					String data = jsonObject.getString("Content");
     					JSONObject ObjData = new JSONObject(data);
     					UserInfo userinfo = new UserInfo();
     					userinfo.setBirth(ObjData.getString("Birth"));
     					userinfo.setPhone(ObjData.getString("Phone"));
     					userinfo.setPartnerToken(ObjData.getString("PartnerToken"));
     					userinfo.setEmail(ObjData.getString("Email"));
     					userinfo.setPartnerUid(ObjData.getString("PartnerUid"));
     					userinfo.setNickName(ObjData.getString("NickName"));
     					userinfo.setImageUrl(ObjData.getString("ImageUrl"));
     					userinfo.setUserName(ObjData.getString("UserName"));
     					userinfo.setToken(ObjData.getString("Token"));
     					userinfo.setIsBind(ObjData.getString("IsBind"));
     					userinfo.setUid(ObjData.getString("Uid"));
     					userinfo.setIsUpdate(ObjData.getString("IsUpdate"));
     					userinfo.setSex(ObjData.getString("Sex"));
     					userinfo.setPartnerId(ObjData.getString("PartnerId"));
     					userinfo.setIsSecure(ObjData.getString("IsSecure"));
						FxService.setUserInfo(userinfo);
						Toast.makeText(getActivity(), R.string.SUCCESS, Toast.LENGTH_SHORT).show();
						// Finishing the activity closes the whole email-change flow, not just this
						// fragment.
						getActivity().finish();
						break;
					default:
						// Codes without a dedicated string show the server's own Exception text.
						Toast.makeText(getActivity(), Exception,Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				// msg comes from the HTTP library and is shown as it is.
				ShowProgressDialog.ShowProgressOff();
				if (getActivity() != null) {
					Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
