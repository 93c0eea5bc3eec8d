/*
 * Email-binding screen: the user types an email, requests a verification code, then submits the
 * email and code to bind them to the current account. Clicks arrive in onClick, which checks the
 * input, logs an analytics event through Constant.HttpEvent, shows a progress dialog and starts
 * one of two signed GET requests. Each request callback closes the dialog and turns the HResult
 * code into a toast. A successful code request starts a 60-second countdown run by
 * sendCodeHandler, which shares the cont counter and keeps the send button disabled until it
 * reaches zero. A successful bind replaces the stored user info, reports it to SDKManager and
 * finishes the host activity.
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

/**
 * 邮箱认证页面
 */
public class BindingSecurityFragment extends Fragment implements View.OnClickListener {
    private View view;
    private ImageButton iv_binding_back;
    private Button btn_binding_code, btn_modify_ok;
    private EditText ed_binding_code, ed_binding_user;
    /**
     * Message codes for sendCodeHandler: CONT_TIME is one countdown tick, and SENDMSG restarts the
     * countdown from 60.
     */
    private static final int CONT_TIME = 1;
    private static final int SENDMSG = 2;
    /**
     * Event name sent with every analytics call from this screen; each call adds its own data
     * string.
     */
    String EventName = "绑定邮箱";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 获取该fragment的view,放到activity的布局中显示
        view = inflater.inflate(R.layout.fragment_binding_security, container, false);
        // initViews looks up every widget inside the view field, so it can only run after
        // inflation has assigned it.
        initViews();
        Constant.HttpEvent(EventName, "界面初始化完成"); // 统计专用6666
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this, delayed ticks already queued would keep running and keep changing the
        // button of a fragment that no longer exists.
        sendCodeHandler.removeCallbacksAndMessages(null); // 停止验证码倒计时
    }

    /**
     * Routes clicks from all five widgets to onClick; the two EditTexts are registered too, but
     * onClick has no branch for their ids, so tapping them does nothing beyond normal editing.
     */
    private void initViews() {
        iv_binding_back = (ImageButton) view.findViewById(R.id.iv_binding_back);
        btn_binding_code = (Button) view.findViewById(R.id.btn_binding_code);
        ed_binding_code = (EditText) view.findViewById(R.id.ed_binding_code);
        ed_binding_user = (EditText) view.findViewById(R.id.ed_binding_user);
        btn_modify_ok = (Button) view.findViewById(R.id.btn_modify_ok);

        iv_binding_back.setOnClickListener(this);
        btn_binding_code.setOnClickListener(this);
        ed_binding_user.setOnClickListener(this);
        ed_binding_code.setOnClickListener(this);
        btn_modify_ok.setOnClickListener(this);
    }

    /**
     * Dispatches on the view id: back pops this fragment off the back stack and hides the
     * keyboard, while the code button and the confirm button each start their request only after
     * their input checks pass.
     */
    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.iv_binding_back) {
            this.getFragmentManager().popBackStack();
            S.closekeyboard(getActivity());
            String EventData = "返回按钮";
            Constant.HttpEvent(EventName, EventData); // 统计专用6666
        } else if (vid == R.id.btn_binding_code) {
            String user = ed_binding_user.getText().toString();
            // An empty email stops here, before the network check or any analytics event.
            if (TextUtils.isEmpty(user)) {
                Toast.makeText(getActivity(), R.string.PLEASE_ENTER_COMPLETE, Toast.LENGTH_SHORT).show();
            } else {
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    // A rapid repeat tap or a failed isValidInput check drops the click here, and
                    // this method then shows no progress dialog.
                    if (!ButtontimeUtil.isFastDoubleClick() && ButtontimeUtil.isValidInput(user, getActivity())) {
                        String EventData = "发送验证码按钮";
                        Constant.HttpEvent(EventName, EventData); // 统计专用6666

                        // The dialog opened here stays up until a callback of HttpCode calls
                        // ShowProgressOff.
                        ShowProgressDialog.ShowProgressOn(getActivity(), "", getActivity().getResources().getString(R.string.BEING_LOADED), true, false, null);
                        HttpCode(user);
                    }
                } else {
                    ShowProgressDialog.ShowProgressOff();
                    Toast.makeText(getActivity(), R.string.PLEASE_CHECK_YOUR_NETWORK, Toast.LENGTH_LONG).show();
                }
            }
        } else if (vid == R.id.btn_modify_ok) {
            String mail = ed_binding_user.getText().toString();
            String code = ed_binding_code.getText().toString();
            // The confirm path needs both fields filled, but unlike the code path it makes no
            // network or double-click check before sending.
            if (TextUtils.isEmpty(mail) || TextUtils.isEmpty(code)) {
                Toast.makeText(getActivity(), R.string.PLEASE_ENTER_COMPLETE, Toast.LENGTH_SHORT).show();
            } else {
                String EventData = "绑定邮箱按钮";
                Constant.HttpEvent(EventName, EventData); // 统计专用6666
                ShowProgressDialog.ShowProgressOn(getActivity(), "", getActivity().getResources().getString(R.string.BEING_LOADED), true, false, null);
                httpBindEmail(mail, code);

            }

        }

    }

    /**
     * Seconds left on the resend countdown. It starts at 60, so the first successful send begins
     * counting at once, and it is 0 after a finished countdown, which HttpCode checks to decide
     * whether to restart it.
     */
    private int cont = 60;
    /**
     * Bound to the looper of the thread that builds this fragment; it drives the countdown by
     * posting one message to itself per second.
     */
    private Handler sendCodeHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case CONT_TIME:
                    // At zero the button goes back to its resend text and background and becomes
                    // clickable, and no further tick is posted, which ends the loop.
                    if (cont <= 0) {
                        btn_binding_code.setText(R.string.RE_SEND);
                        btn_binding_code.setBackgroundResource(R.drawable.achieve_codebg);
                        btn_binding_code.setClickable(true);
                        this.removeMessages(CONT_TIME);
                    } else {
                        // Each tick shows the current count and posts the next tick one second
                        // later. With cont at 60 the label runs from 60s down to 1s, and the 61st
                        // tick takes the zero branch about 60 seconds after the first.
                        btn_binding_code.setClickable(false);
                        btn_binding_code.setBackgroundResource(R.drawable.button_corner_shape1);
                        btn_binding_code.setText(cont + "s");
                        cont--;
                        this.sendEmptyMessageDelayed(CONT_TIME, 1000);
                    }
                    break;
                // Restart request: cont goes back to 60 and an immediate tick begins a new
                // countdown.
                case SENDMSG:
                    btn_binding_code.setBackgroundResource(R.drawable.button_corner_shape1);
                    btn_binding_code.setClickable(false);
                    cont = 60;
                    this.sendEmptyMessage(CONT_TIME);
                    break;
                default:
                    break;
            }
        }

        ;
    };

    // 发送验证码接口
    private void HttpCode(final String mail) {
        HashMap<String, String> list = new HashMap<String, String>();
        list.put("gid", Constant.swb.getAppId());
        list.put("cmd", "BI.SDKApi.SendEmailCode");// 控制命令
        list.put("uid", FxService.getUserInfo().getUid());// 用户id
        list.put("email", mail); // 用户邮箱
        String API = MD5.createSign(list);

        HttpUtils http = new HttpUtils();
        // Applies only to this HttpUtils, which is created fresh for every request.
        http.configCurrentHttpCacheExpiry(3000);
        http.send(HttpRequest.HttpMethod.GET, API, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                // The dialog is closed before the activity check, so it is dismissed even when the
                // screen has already gone.
                ShowProgressDialog.ShowProgressOff();
                if (getActivity() == null) {
                    return; // 回复到达前页面已关闭
                }
                String result = responseInfo.result;
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    // getInt throws JSONException when HResult is missing or not a number; the
                    // catch below only logs it, so the user then sees no message.
                    int code = jsonObject.getInt("HResult");

                    switch (code) {

                        case 0:
                            // On a first send cont is 60, so this tick starts the countdown
                            // directly. After a finished countdown cont is 0, so this tick takes
                            // the zero branch and stops; the SENDMSG queued behind it then resets
                            // cont to 60 and starts a new count.
                            sendCodeHandler.sendEmptyMessage(CONT_TIME);
                            if (cont <= 0) {
                                sendCodeHandler.sendEmptyMessage(SENDMSG);

                            }

                            break;
                        case -1:
                            Toast.makeText(getActivity(), R.string.LABEL_ALERT_MESSAGE_ONE_, Toast.LENGTH_SHORT).show();
                            break; // 参数无效
                        case -10:
                            Toast.makeText(getActivity(), R.string.USER_NAME_DOES_NOT_EXIST, Toast.LENGTH_SHORT).show();
                            break;// 用户不存在
                        case -11:
                            Toast.makeText(getActivity(), R.string.USER_PASSWORD_IS_INCORRECT, Toast.LENGTH_SHORT).show();
                            break;// 密码和用户不匹配，登录失败
                        case -13:
                            Toast.makeText(getActivity(), R.string.EMAIL_HAS_BEEN_REGISTERED, Toast.LENGTH_SHORT).show();
                            break;// 邮箱已注册
                        case -12:
                            Toast.makeText(getActivity(), R.string.THE_PHONE_NUMBER_IS_REGISTERD, Toast.LENGTH_SHORT).show();
                            break;// 手机已注册
                        case 2:
                            Toast.makeText(getActivity(), R.string.ACCOUNT_FORMAT_ERROR, Toast.LENGTH_SHORT).show();
                            break; // 账号格式错误
                        case -16:
                            Toast.makeText(getActivity(), R.string.VERIFICATION_CODE_IS_NOT_CORRECT, Toast.LENGTH_SHORT).show(); // 验证码错误
                            break;
                        case -17:
                            Toast.makeText(getActivity(), R.string.THIS_ACCOUNT_HAS_BEEN_BOUND_TO_OTHER_USERS, Toast.LENGTH_SHORT).show(); // 帐号已被其他用户绑定
                            break;
                        case -18:
                            Toast.makeText(getActivity(), R.string.FAILED_TO_SEND_TEXT_MESSAGES, Toast.LENGTH_SHORT).show(); // 验证码发送失败
                            break;
                        case -19:
                            Toast.makeText(getActivity(), R.string.LABEL_ALERT_MESSAGE_NINETEEN_, Toast.LENGTH_SHORT).show(); // 已绑定
                            break;
                        case -20:
                            Toast.makeText(getActivity(), R.string.NICKNAME_CANNOT_BE_EMPTY, Toast.LENGTH_SHORT).show(); // 昵称不可以为空
                            break;
                        case -26:
                            Toast.makeText(getActivity(), R.string.LABEL_ALERT_MESSAGE_REBINDEMAIL_, Toast.LENGTH_SHORT).show(); // 该邮件已被绑定
                            break;
                        case -28:
                            Toast.makeText(getActivity(), R.string.LABEL_ALERT_MESSAGE_REBINDEMAIL_28, Toast.LENGTH_SHORT).show();
                            break;

                        default:

                            // Codes not listed above show a fixed generic text, not any message
                            // from the server.
                            Toast.makeText(getActivity(), "Error", Toast.LENGTH_SHORT).show();
                            break;
                    }

                    S.out("发送验证码" + responseInfo.result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }


            @Override
            public void onFailure(HttpException error, String msg) {
                if (getActivity() == null) {
                    return; // 回复到达前页面已关闭
                }

                // msg is the failure text passed in by the HTTP library, shown unchanged.
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();

                ShowProgressDialog.ShowProgressOff();

            }
        });
    }

    // 绑定邮件
    private void httpBindEmail(final String mail, String code) {
        HashMap<String, String> list = new HashMap<String, String>();
        list.put("gid", Constant.swb.getAppId());
        list.put("cmd", "BI.SDKApi.BindEmail");// 控制命令
        list.put("uid", FxService.getUserInfo().getUid());// 用户id
        list.put("email", mail); // 用户邮箱
        list.put("code", code); // 验证码
        String API = MD5.createSign(list);

        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(500);
        http.send(HttpRequest.HttpMethod.GET, API, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {


                ShowProgressDialog.ShowProgressOff();
                if (getActivity() == null) {
                    return; // 回复到达前页面已关闭
                }

                S.out("绑定密保邮箱" + responseInfo.result);
                String result = responseInfo.result;
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    int code = jsonObject.getInt("HResult");
                    // Read before the switch for use by the default branch. getString throws when
                    // the field is absent, which ends in the catch block with no toast, even when
                    // HResult is 0.
                    String Exception = jsonObject.getString("Exception");

                    switch (code) {

                        case 0:
                            // finish only schedules the close, so getActivity still returns the
                            // activity for the toast and for the rest of this case.
                            getActivity().finish();
                            Toast.makeText(getActivity(), R.string.SUCCESS, Toast.LENGTH_SHORT).show();
                            String data = jsonObject.getString("Content");

                            // Content holds a JSON string inside the response, so it is parsed a
                            // second time. Every key below is read with getString, so one missing
                            // key throws and skips both saving the user info and the login
                            // callback.
                            JSONObject ObjData = new JSONObject(data);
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
                            // Replaces the user info held by FxService; later requests read their
                            // uid from it.
                            FxService.setUserInfo(userInfo);
                            // Passes the whole response, not only Content, together with the image
                            // URL to the SDK login callback.
                            SDKManager.getInstance().LoginCallback(jsonObject, ObjData.getString("ImageUrl"));

                            break;
                        case -1:
                            Toast.makeText(getActivity(), R.string.LABEL_ALERT_MESSAGE_ONE_, Toast.LENGTH_SHORT).show();
                            break; // 参数无效
                        case -10:
                            Toast.makeText(getActivity(), R.string.USER_NAME_DOES_NOT_EXIST, Toast.LENGTH_SHORT).show();
                            break;// 用户不存在
                        case -11:
                            Toast.makeText(getActivity(), R.string.USER_PASSWORD_IS_INCORRECT, Toast.LENGTH_SHORT).show();
                            break;// 密码和用户不匹配，登录失败
                        case -13:
                            Toast.makeText(getActivity(), R.string.EMAIL_HAS_BEEN_REGISTERED, Toast.LENGTH_SHORT).show();
                            break;// 邮箱已注册
                        case -12:
                            Toast.makeText(getActivity(), R.string.THE_PHONE_NUMBER_IS_REGISTERD, Toast.LENGTH_SHORT).show();
                            break;// 手机已注册
                        case 2:
                            Toast.makeText(getActivity(), R.string.ACCOUNT_FORMAT_ERROR, Toast.LENGTH_SHORT).show(); // 账号格式错误
                            break;
                        case -16:
                            Toast.makeText(getActivity(), R.string.VERIFICATION_CODE_IS_NOT_CORRECT, Toast.LENGTH_SHORT).show(); // 验证码错误
                            break;
                        case -17:
                            Toast.makeText(getActivity(), R.string.THIS_ACCOUNT_HAS_BEEN_BOUND_TO_OTHER_USERS, Toast.LENGTH_SHORT).show(); // 帐号已被其他用户绑定
                            break;
                        case -18:
                            Toast.makeText(getActivity(), R.string.FAILED_TO_SEND_TEXT_MESSAGES, Toast.LENGTH_SHORT).show(); // 验证码发送失败
                            break;
                        case -19:
                            Toast.makeText(getActivity(), R.string.LABEL_ALERT_MESSAGE_NINETEEN_, Toast.LENGTH_SHORT).show(); // 已绑定
                            break;
                        case -20:
                            Toast.makeText(getActivity(), R.string.NICKNAME_CANNOT_BE_EMPTY, Toast.LENGTH_SHORT).show(); // 昵称不可以为空
                            break;
                        case -26:
                            Toast.makeText(getActivity(), R.string.LABEL_ALERT_MESSAGE_REBINDEMAIL_, Toast.LENGTH_SHORT).show(); // 该邮件已被绑定
                            break;
                        case -28:
                            Toast.makeText(getActivity(), R.string.LABEL_ALERT_MESSAGE_REBINDEMAIL_28, Toast.LENGTH_SHORT).show();
                            break;
                        default:

                            // Unlisted codes show the server's Exception text, where HttpCode
                            // shows a fixed text instead.
                            Toast.makeText(getActivity(), Exception, Toast.LENGTH_SHORT).show();
                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }


            @Override
            public void onFailure(HttpException error, String msg) {
                // Closes the dialog first, then skips the toast if the screen has already gone.
                ShowProgressDialog.ShowProgressOff();
                if (getActivity() == null) {
                    return; // 回复到达前页面已关闭
                }
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();

            }
        });
    }
}
