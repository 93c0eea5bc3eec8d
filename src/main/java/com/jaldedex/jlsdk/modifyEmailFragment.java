/*
 * Runs the first step of changing the account's bound email: the user requests a code for an
 * address, then submits that address and the code for checking. Button clicks in onClick check the
 * input and the network, show a progress dialog, and call HttpCode or httpValidateEmailCode. Each
 * of those builds a parameter map, signs it through MD5.createSign and sends a GET. A successful
 * send starts sendCodeHandler, which counts cont down once a second and locks the send button
 * meanwhile. A successful validation adds modifyEmailFragment2 with the checked email and code as
 * arguments, and onDestroy stops any pending countdown messages.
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

public class modifyEmailFragment extends Fragment implements View.OnClickListener {
    /**
     * Message kinds for sendCodeHandler: CONT_TIME advances the countdown by one tick, and SENDMSG
     * resets cont to 60 and starts the countdown again.
     */
    private static final int CONT_TIME = 1;
    private static final int SENDMSG = 2;
    private EditText ed_modify_email,ed_modify_email_code;
    private ImageButton ib_modify_email_back;
    private Button btn_modify_email_code,btn_modify_email_ok;
    private View view;
    /**
     * Seconds left before the code can be sent again. Each tick lowers it by one and only SENDMSG
     * puts it back to 60, so after a full countdown it stays at 0 until the next successful send.
     */
    private int cont = 60;
    /**
     * Passed as the first argument of every Constant.HttpEvent call here, so all events from this
     * screen share one name and differ only by the second argument.
     */
    String EventName="修改密保邮箱1";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       view=inflater.inflate(R.layout.fragment_modify_email,container,false);
        // A clickable root consumes taps on its empty areas instead of passing them to views
        // beneath it in the same container.
        view.setClickable(true);
        initViews();
        Constant.HttpEvent(EventName,"界面初始化完成");
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping queued CONT_TIME messages keeps the handler from touching btn_modify_email_code
        // after the fragment is gone, since the once-a-second chain would otherwise keep reposting
        // itself.
        sendCodeHandler.removeCallbacksAndMessages(null); // 停止验证码倒计时
    }

    /**
     * Must run after view is inflated, because every lookup goes through view. All three buttons
     * are wired to onClick.
     */
    private void initViews() {
        ed_modify_email= (EditText) view.findViewById(R.id.ed_modify_email);
        ed_modify_email_code= (EditText) view.findViewById(R.id.ed_modify_email_code);
        ib_modify_email_back= (ImageButton) view.findViewById(R.id.ib_modify_email_back);
        btn_modify_email_code= (Button) view.findViewById(R.id.btn_modify_email_code);
        btn_modify_email_ok= (Button) view.findViewById(R.id.btn_modify_email_ok);
        btn_modify_email_code.setOnClickListener(this);
        btn_modify_email_ok.setOnClickListener(this);
        ib_modify_email_back.setOnClickListener(this);

        // Prefills the address with the logged-in user's current email, so the code is normally
        // requested for the address being replaced.
        ed_modify_email.setText(FxService.getUserInfo().getEmail());
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        // 发送验证码
        if (vid == R.id.btn_modify_email_code) {

                // An empty email is rejected before the network check, so with no connection and
                // an empty field the user sees the incomplete-input toast, not the network one.
                String Email = ed_modify_email.getText().toString();
                if (TextUtils.isEmpty(Email)) {
                    Toast.makeText(getActivity(), R.string.PLEASE_ENTER_COMPLETE, Toast.LENGTH_SHORT).show();
                    return;
                } else if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    // isFastDoubleClick filters repeated taps so one press starts at most one
                    // request. A filtered tap does nothing and shows no toast.
                    if (!ButtontimeUtil.isFastDoubleClick()) {
                        String EventData="发送验证码按钮";
                        Constant.HttpEvent(EventName,EventData);
                        ShowProgressDialog.ShowProgressOn(getActivity(), "", getActivity().getResources().getString(R.string.BEING_LOADED), true, false, null);
                        HttpCode(Email);
                    }
                } else {
                    // Hides any dialog still shown from an earlier request before reporting the
                    // lost connection.
                    ShowProgressDialog.ShowProgressOff();
                    Toast.makeText(getActivity(), R.string.PLEASE_CHECK_YOUR_NETWORK, Toast.LENGTH_LONG).show();
                }
        // 下一步
        } else if (vid == R.id.btn_modify_email_ok) {
                String mail =ed_modify_email.getText().toString();
                String code = ed_modify_email_code.getText().toString();
                // Unlike the send branch, connectivity and the double-tap filter are checked
                // before the fields, so offline the network toast wins even when the fields are
                // empty.
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    if (!ButtontimeUtil.isFastDoubleClick()) {  // 判断快速多次点击
                        if (TextUtils.isEmpty(mail) || TextUtils.isEmpty(code)) {
                            Toast.makeText(getActivity(), R.string.PLEASE_ENTER_COMPLETE, Toast.LENGTH_SHORT).show();
                        } else {
                            ShowProgressDialog.ShowProgressOn(getActivity(), "", getActivity().getResources().getString(R.string.BEING_LOADED), true, false, null);
                            String EventData="下一步按钮";
                            Constant.HttpEvent(EventName,EventData);
                            httpValidateEmailCode(mail, code);
                        }
                    }
                } else {
                    ShowProgressDialog.ShowProgressOff();
                    Toast.makeText(getActivity(),R.string.PLEASE_CHECK_YOUR_NETWORK,Toast.LENGTH_LONG).show();
                }
        // 返回
        } else if (vid == R.id.ib_modify_email_back) {
                String EventData="返回按钮";
                Constant.HttpEvent(EventName,EventData);
                // Pops this screen and hides the soft keyboard. No request is cancelled, so a
                // reply that arrives after the fragment is detached returns early at the
                // getActivity() null check.
                getFragmentManager().popBackStack();
                S.closekeyboard(getActivity());
        }

    }

    /*
     * 获取验证码方法
     * */

    private void HttpCode(final String mail) {
        // The parameters are the app id, the command name, the user id and the target email.
        // MD5.createSign turns the map into the string used as the GET URL.
        HashMap<String, String> list = new HashMap<String, String>();
        list.put("gid", Constant.swb.getAppId());
        list.put("cmd", "BI.SDKApi.SendEmailCode");
        list.put("uid", FxService.getUserInfo().getUid());
        list.put("email", mail);
        String API = MD5.createSign(list);
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(1000);
        http.send(HttpRequest.HttpMethod.GET, API, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The dialog is hidden before the null check so it closes even when the fragment
                // has already been detached.
                ShowProgressDialog.ShowProgressOff();
                if (getActivity() == null) {
                    return; // 回复到达前页面已关闭
                }
                String result = responseInfo.result;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // HResult 0 means the code was sent. The listed nonzero codes map to fixed
                    // string resources, and any other value shows the server's Exception text; if
                    // that key is missing, getString throws JSONException and control ends in the
                    // catch.
                    switch (jsonObject.getInt("HResult")) {
                        // 获取验证码成功，开始倒计时
                        case 0:
                            // On the first send cont is 60, so only CONT_TIME is posted. On a
                            // resend after a full countdown cont is 0, so CONT_TIME and then
                            // SENDMSG are queued. CONT_TIME sees cont <= 0, shows RE_SEND and
                            // clears CONT_TIME messages, and SENDMSG then sets cont to 60 and
                            // queues a fresh CONT_TIME.
                            sendCodeHandler.sendEmptyMessage(CONT_TIME);  //开启计时
                            if (cont <= 0) {
                                sendCodeHandler.sendEmptyMessage(SENDMSG);  //重新计时
                            }
                            break;
                        case -10:
                            Toast.makeText(getActivity(),R.string.USER_NAME_DOES_NOT_EXIST,Toast.LENGTH_SHORT).show();
                            break;
                        case -11:
                            Toast.makeText(getActivity(),R.string.USER_PASSWORD_IS_INCORRECT,Toast.LENGTH_SHORT).show();
                            break;
                        case -12:
                            Toast.makeText(getActivity(),R.string.THE_PHONE_NUMBER_IS_REGISTERD,Toast.LENGTH_SHORT).show();
                            break;
                        case -13:
                            Toast.makeText(getActivity(),R.string.EMAIL_HAS_BEEN_REGISTERED,Toast.LENGTH_SHORT).show();
                            break;
                        case -16:
                            Toast.makeText(getActivity(),R.string.VERIFICATION_CODE_IS_NOT_CORRECT,Toast.LENGTH_SHORT).show();
                            break;
                        case -17:
                            Toast.makeText(getActivity(),R.string.THIS_ACCOUNT_HAS_BEEN_BOUND_TO_OTHER_USERS,Toast.LENGTH_SHORT).show();
                            break;
                        case -18:
                            Toast.makeText(getActivity(),R.string.FAILED_TO_SEND_TEXT_MESSAGES,Toast.LENGTH_SHORT).show();
                            break;
                        case -19:
                            Toast.makeText(getActivity(),R.string.LABEL_ALERT_MESSAGE_NINETEEN_,Toast.LENGTH_SHORT).show();
                            break;
                        case -20:
                            Toast.makeText(getActivity(), R.string.NICKNAME_CANNOT_BE_EMPTY, Toast.LENGTH_SHORT).show();
                            break;
                        case 2:
                            Toast.makeText(getActivity(), R.string.ACCOUNT_FORMAT_ERROR, Toast.LENGTH_SHORT).show();
                            break;
                        case -26:
                            Toast.makeText(getActivity(),R.string.LABEL_ALERT_MESSAGE_REBINDEMAIL_,Toast.LENGTH_SHORT).show();
                            break;
                        case -28:
                            Toast.makeText(getActivity(),R.string.LABEL_ALERT_MESSAGE_REBINDEMAIL_28,Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            Toast.makeText(getActivity(), jsonObject.getString("Exception"), Toast.LENGTH_SHORT).show();
                            break;
                    }
                    // The raw reply is logged only after the switch finishes; a JSON error skips
                    // it.
                    S.out("发送验证码"+responseInfo.result);

                } catch (JSONException e) {
                    // A malformed reply is only printed. The user sees no message and the
                    // countdown does not start.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A network failure only closes the dialog. No toast is shown and the send button
                // stays usable.
                ShowProgressDialog.ShowProgressOff();
            }
        });

    }

    /*
    * 验证电子邮箱和验证码
    * */

    private void httpValidateEmailCode(final String mail, final String code) {
        // Same signing scheme as HttpCode with the entered code added; the command name selects
        // validation instead of sending.
        HashMap<String, String> list = new HashMap<String, String>();
        list.put("gid", Constant.swb.getAppId());
        list.put("cmd", "BI.SDKApi.ValidateEmailCode");
        list.put("uid",  FxService.getUserInfo().getUid());
        list.put("email", mail);
        list.put("code",code);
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
                S.out("验证电子邮箱验证码"+result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int Hresult=jsonObject.getInt("HResult");
                    // The value is discarded, but reading it first means a reply without an
                    // Exception key throws JSONException and is caught below. No branch runs then,
                    // even when HResult is 0.
                    jsonObject.getString("Exception");
                    switch (Hresult) {
                        case 0:
                            // On success the next screen receives the email and code that were
                            // just validated, under the keys oldemail and oldcode.
                            modifyEmailFragment2 modifyEmailFragment2=new modifyEmailFragment2();
                            Bundle bundle=new Bundle();
                            bundle.putString("oldemail",mail);
                            bundle.putString("oldcode",code);
                            // The new fragment is added over this one in R.id.container and the
                            // transaction goes on the back stack, so Back removes it and shows
                            // this screen again with its fields intact.
                            modifyEmailFragment2.setArguments(bundle);
                            //验证成功，跳转页面
                            getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(null).add(R.id.container,modifyEmailFragment2).commit();
                            break;
                        case -10:
                            Toast.makeText(getActivity(),R.string.USER_NAME_DOES_NOT_EXIST,Toast.LENGTH_SHORT).show();
                            break;
                        case -11:
                            Toast.makeText(getActivity(),R.string.USER_PASSWORD_IS_INCORRECT,Toast.LENGTH_SHORT).show();
                            break;
                        case -12:
                            Toast.makeText(getActivity(),R.string.THE_PHONE_NUMBER_IS_REGISTERD,Toast.LENGTH_SHORT).show();
                            break;
                        case -13:
                            Toast.makeText(getActivity(),R.string.EMAIL_HAS_BEEN_REGISTERED,Toast.LENGTH_SHORT).show();
                            break;
                        case -16:
                            Toast.makeText(getActivity(),R.string.VERIFICATION_CODE_IS_NOT_CORRECT,Toast.LENGTH_SHORT).show();
                            break;
                        case -17:
                            Toast.makeText(getActivity(),R.string.THIS_ACCOUNT_HAS_BEEN_BOUND_TO_OTHER_USERS,Toast.LENGTH_SHORT).show();
                            break;
                        case -18:
                            Toast.makeText(getActivity(),R.string.FAILED_TO_SEND_TEXT_MESSAGES,Toast.LENGTH_SHORT).show();
                            break;
                        case -19:
                            Toast.makeText(getActivity(),R.string.LABEL_ALERT_MESSAGE_NINETEEN_,Toast.LENGTH_SHORT).show();
                            break;
                        case -20:
                            Toast.makeText(getActivity(), R.string.NICKNAME_CANNOT_BE_EMPTY, Toast.LENGTH_SHORT).show();
                            break;
                        case 2:
                            Toast.makeText(getActivity(), R.string.ACCOUNT_FORMAT_ERROR, Toast.LENGTH_SHORT).show();
                            break;
                        case -26:
                            Toast.makeText(getActivity(),R.string.LABEL_ALERT_MESSAGE_REBINDEMAIL_,Toast.LENGTH_SHORT).show();
                            break;
                        case -28:
                            Toast.makeText(getActivity(),R.string.LABEL_ALERT_MESSAGE_REBINDEMAIL_28,Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            Toast.makeText(getActivity(), jsonObject.getString("Exception"), Toast.LENGTH_SHORT).show();
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // As in HttpCode, a failed request just closes the dialog without a message.
                ShowProgressDialog.ShowProgressOff();
            }
        });
    }

    /*
* 验证码发送倒计时,此为网络请求成功后执行的
* */

    private Handler sendCodeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The handler is created with no Looper argument, so it uses the Looper of the thread
            // that constructs the fragment. The countdown runs by reposting CONT_TIME with a 1000
            // ms delay from inside handleMessage.
            switch (msg.what) {
                case SENDMSG:       //重新计时
                    // Locks the button and restarts at 60 seconds. The immediate CONT_TIME shows
                    // 60s at once rather than after a second.
                    btn_modify_email_code.setBackgroundResource(R.drawable.button_corner_shape1);
                    btn_modify_email_code.setClickable(false);
                    cont = 60;
                    sendEmptyMessage(CONT_TIME);  //开启计时
                    break;
                case CONT_TIME:     //计时中
                    // At zero the button is unlocked and reads RE_SEND. removeMessages drops any
                    // CONT_TIME still queued, so a second chain cannot keep ticking.
                    if (cont <= 0) {
                        btn_modify_email_code.setText(R.string.RE_SEND);
                        btn_modify_email_code.setBackgroundResource(R.drawable.achieve_codebg);
                        btn_modify_email_code.setClickable(true);
                        removeMessages(CONT_TIME);
                    } else {
                        btn_modify_email_code.setClickable(false);
                        btn_modify_email_code.setBackgroundResource(R.drawable.button_corner_shape1);
                        // With cont at 60 the button shows 60s, cont becomes 59 and the next tick
                        // comes 1000 ms later. After 60 ticks cont is 0, so the next tick takes
                        // the branch above, about 60 seconds after the send.
                        btn_modify_email_code.setText(cont + "s");
                        cont--;
                        sendCodeHandler.sendEmptyMessageDelayed(CONT_TIME, 1000);
                    }
                    break;
            }
        }

    };

}
