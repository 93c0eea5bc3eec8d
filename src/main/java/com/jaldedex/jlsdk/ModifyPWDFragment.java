/*
 * Lets a signed-in user change their password from a support-library fragment. onCreateView
 * inflates the layout, and initViews wires the back and confirm buttons and prefills the user name
 * from the UserInfo held by FxService. onClick copies the four text fields into instance fields,
 * validates them, and calls httpModifyPassword, which reads those same fields when building the
 * request and again in its success callback. A successful change saves the name and new password
 * under the SPUtils keys that the login fragment uses, then closes the activity; error codes
 * become toasts.
 */
package com.jaldedex.jlsdk;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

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

public class ModifyPWDFragment extends Fragment implements View.OnClickListener {
    /**
     * Kept from onCreateView so initViews can look up the child views without a parameter.
     */
    private View view;
    private ImageView iv_modify_back;
    private EditText ed_modify_user;
    private EditText ed_modify_pwd;
    private EditText ed_modify_new_pwd1;
    private EditText ed_modify_new_pwd2;
    private Button btn_modify_ok;
    /**
     * Filled in onClick just before the request and read later by httpModifyPassword's
     * asynchronous callback. A second click before the reply arrives overwrites them, and the
     * callback then saves the newer values.
     */
    private String user;
    private String pwd;
    private String newPwd1;
    private String newPwd2;
    private String eventName = "修改密码";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_modify_pwd, container, false);
        initViews();
        Constant.HttpEvent(eventName, "界面初始化完成");
        return view;
    }

    private void initViews() {
        iv_modify_back = (ImageView) view.findViewById(R.id.iv_modify_back);
        ed_modify_user = (EditText) view.findViewById(R.id.ed_modify_user);
        ed_modify_pwd = (EditText) view.findViewById(R.id.ed_modify_pwd);
        ed_modify_new_pwd1 = (EditText) view.findViewById(R.id.ed_modify_new_pwd1);
        ed_modify_new_pwd2 = (EditText) view.findViewById(R.id.ed_modify_new_pwd2);
        btn_modify_ok = (Button) view.findViewById(R.id.btn_modify_ok);

        iv_modify_back.setOnClickListener(this);
        btn_modify_ok.setOnClickListener(this);

        // Depends on FxService already holding a UserInfo, as set by a successful login; the user
        // name field can still be edited before sending.
        ed_modify_user.setText(FxService.getUserInfo().getUserName());
    }

    @Override
    public void onClick(View v) {
        String EventData;
        if (v.getId() == R.id.iv_modify_back) {
            EventData = "返回按钮";
            Constant.HttpEvent(eventName, EventData);
            // Pops this fragment off the back stack, returning to whatever screen added it, then
            // hides the soft keyboard.
            getFragmentManager().popBackStack();
            S.closekeyboard(getActivity());
        } else if (v.getId() == R.id.btn_modify_ok) {
            user = ed_modify_user.getText().toString();
            pwd = ed_modify_pwd.getText().toString();
            newPwd1 = ed_modify_new_pwd1.getText().toString();
            newPwd2 = ed_modify_new_pwd2.getText().toString();
            // Validation order is: all four fields non-empty, both new entries equal, then a
            // minimum length of six. For example, "abc12" entered twice is rejected with the
            // length message, while "abc123" entered twice goes ahead. The old password is only
            // required to be non-empty.
            if (!TextUtils.isEmpty(user) && !TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(newPwd1)
                    && !TextUtils.isEmpty(newPwd2)) {
                if (newPwd1.equals(newPwd2)) {
                    if (newPwd1.length() < 6) {
                        Toast.makeText(getActivity(), R.string.LABEL_ALERT_MESSAGE_PASSWORD_NULL, Toast.LENGTH_SHORT).show();
                    } else {
                        // The confirm event is reported only when the input passes every check and
                        // a request is about to be attempted.
                        EventData = "修改密码按钮";
                        Constant.HttpEvent(eventName, EventData);
                        httpModifyPassword();
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.PASSWORD_INCONSISTENCY, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getActivity(), R.string.PLEASE_ENTER_COMPLETE, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void httpModifyPassword() {
        // The dialog is opened before the network check, so the final else branch closes it again
        // before showing the network toast.
        ShowProgressDialog.ShowProgressOn(getActivity(), "",getActivity().getResources().getString(R.string.BEING_LOADED), true, false, null);
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            HashMap<String, String> list = new HashMap<String, String>();
            // Uses the same field layout as the login request, with the old password and the first
            // new entry sent under their own keys.
            list.put("gid", Constant.swb.getAppId());
            list.put("cmd", "BI.SDKApi.ModifyPassword");
            list.put("idfa", Constant.Idstr);
            list.put("username", user);
            list.put("oldpassword", pwd);
            list.put("newpassword", newPwd1);
            RequestParams params = new RequestParams();
            // createSignPost gets the map and the empty params and returns the POST URL, and
            // params then travels as the body. The client uses a cache expiry of 500 and 5000 for
            // both timeouts.
            String API = MD5.createSignPost(list, params);
            HttpUtils http = new HttpUtils();
            http.configCurrentHttpCacheExpiry(500);
            http.configTimeout(5 * 1000);
            http.configSoTimeout(5 * 1000);
            http.send(HttpRequest.HttpMethod.POST, API, params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    String result = responseInfo.result;
                    // Closed before the detach check, so the dialog goes away even if the fragment
                    // is gone when the reply arrives.
                    ShowProgressDialog.ShowProgressOff();
                    if (getActivity() == null) {
                        return; // 回复到达前页面已关闭
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        S.out("result-----------------" + result);
                        // The value is not used here, but getString still throws JSONException
                        // when the key is missing, so a reply without "Exception" ends in the
                        // catch with no message shown.
                        jsonObject.getString("Exception");
                        int HResult = jsonObject.getInt("HResult");
                        switch (HResult) {
                            case 0://修改成功
                                // Writing the same keys as a login keeps the saved password in
                                // step with the change, so the next login form is prefilled with
                                // this user name.
                                SPUtils.put(getActivity(), "login", "user");
                                SPUtils.put(getActivity(), "name", user);
                                SPUtils.put(getActivity(), "pwd", newPwd1);
                                getActivity().finish();
                                break;
                            // Error codes map to the same string resources as the login screen.
                            // For instance, HResult -11 shows USER_PASSWORD_IS_INCORRECT and the
                            // form stays open.
                            case -11:
                                Toast.makeText(ModifyPWDFragment.this.getActivity(), R.string.USER_PASSWORD_IS_INCORRECT, Toast.LENGTH_SHORT).show();
                                break;
                            case -19:
                                Toast.makeText(ModifyPWDFragment.this.getActivity(), R.string.LABEL_ALERT_MESSAGE_NINETEEN_, Toast.LENGTH_SHORT).show();
                                break;
                            case -10:
                                Toast.makeText(ModifyPWDFragment.this.getActivity(), R.string.USER_NAME_DOES_NOT_EXIST, Toast.LENGTH_SHORT).show();
                                break;
                            case 2:///账号格式错误
                                Toast.makeText(ModifyPWDFragment.this.getActivity(), R.string.ACCOUNT_FORMAT_ERROR, Toast.LENGTH_SHORT).show();

                                break;
                            case -20:
                                Toast.makeText(getActivity(), R.string.NICKNAME_CANNOT_BE_EMPTY, Toast.LENGTH_SHORT).show();
                                break;
                            case -12:
                                Toast.makeText(getActivity(), R.string.THE_PHONE_NUMBER_IS_REGISTERD, Toast.LENGTH_SHORT).show();
                                break;
                            case -13:
                                Toast.makeText(getActivity(), R.string.EMAIL_HAS_BEEN_REGISTERED, Toast.LENGTH_SHORT).show();
                                break;
                            case -16:
                                Toast.makeText(getActivity(), R.string.VERIFICATION_CODE_IS_NOT_CORRECT, Toast.LENGTH_SHORT).show();
                                break;
                            case -17:
                                Toast.makeText(getActivity(), R.string.THIS_ACCOUNT_HAS_BEEN_BOUND_TO_OTHER_USERS, Toast.LENGTH_SHORT).show();
                                break;
                            case -18:
                                Toast.makeText(getActivity(), R.string.FAILED_TO_SEND_TEXT_MESSAGES, Toast.LENGTH_SHORT).show();
                                break;
                            case -26:
                                Toast.makeText(getActivity(), R.string.LABEL_ALERT_MESSAGE_REBINDEMAIL_, Toast.LENGTH_SHORT).show();
                                break;
                            case -28:
                                Toast.makeText(getActivity(), R.string.LABEL_ALERT_MESSAGE_REBINDEMAIL_28, Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                // Unlisted codes show the server's Exception text.
                                Toast.makeText(getActivity(), jsonObject.getString("Exception"), Toast.LENGTH_SHORT).show();
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ShowProgressDialog.ShowProgressOff();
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
        } else {
            ShowProgressDialog.ShowProgressOff();
            Toast.makeText(getActivity(), R.string.PLEASE_CHECK_YOUR_NETWORK, Toast.LENGTH_LONG).show();
        }
    }
}
