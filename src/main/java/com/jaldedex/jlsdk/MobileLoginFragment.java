/*
 * Shows an account login form inside an Android fragment and signs the user in with a POST
 * request. onCreateView inflates the layout, and initviews wires every clickable view to onClick.
 * onClick either opens the forgot-password or register fragment, closes the activity, or validates
 * the input and calls HttpLogin. HttpLogin signs the parameters, sends them, and in its callback
 * maps the server's HResult code to either a completed login or a toast. On success it fills a
 * UserInfo, saves the name and password under SPUtils keys that initviews reads back next time,
 * notifies the SDK and closes the login screens.
 */
package com.jaldedex.jlsdk;

import android.app.Fragment;
import android.os.Bundle;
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

public class MobileLoginFragment extends Fragment implements View.OnClickListener {

    private ImageButton loginback;
    private TextView tv_mobileLogin_register;
    private Button btn_mobileLogin_logon;
    private EditText ed_mobileLogin_user;
    private EditText ed_mobileLogin_lock;
    private TextView tv_mobileLogin_password;
    /**
     * Category label passed as the first argument of every Constant.HttpEvent call here; the
     * second argument names the specific action.
     */
    private String eventName = "账号登录";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View loginView = inflater.inflate(R.layout.fragment_moblie_login, container, false);
        initviews(loginView);
        Constant.HttpEvent(eventName, "界面初始化完成");
        return loginView;
    }

    private void initviews(View loginView) {
        loginback = (ImageButton) loginView.findViewById(R.id.loginback);
        tv_mobileLogin_register = (TextView) loginView.findViewById(R.id.tv_mobileLogin_register);
        btn_mobileLogin_logon = (Button) loginView.findViewById(R.id.btn_mobileLogin_logon);
        ed_mobileLogin_user = (EditText) loginView.findViewById(R.id.ed_mobileLogin_user);
        ed_mobileLogin_lock = (EditText) loginView.findViewById(R.id.ed_mobileLogin_lock);
        tv_mobileLogin_password = (TextView) loginView.findViewById(R.id.tv_mobileLogin_password);

        tv_mobileLogin_password.setOnClickListener(this);
        tv_mobileLogin_register.setOnClickListener(this);
        btn_mobileLogin_logon.setOnClickListener(this);
        loginback.setOnClickListener(this);
        // Prefills the user field with the name saved by the last successful login in HttpLogin;
        // when no "name" key is stored the field stays empty. getAll is called twice, once to test
        // and once to read.
        if (SPUtils.getAll(getActivity()).get("name")!=null){
            ed_mobileLogin_user.setText(SPUtils.getAll(getActivity()).get("name").toString());
        }
    }

    @Override
    public void onClick(View v) {
        String EventData;
        // Both navigation branches add the new fragment on top of this one in R.id.container and
        // push the transaction onto the back stack, so Back returns to this login form instead of
        // closing the activity.
        if (v.getId() == R.id.tv_mobileLogin_password) {
            EventData = "跳转忘记密码";
            Constant.HttpEvent(eventName, EventData);
            getActivity().getFragmentManager().beginTransaction().addToBackStack(null).add(R.id.container, new RetrievePWDFragment()).commit();
        } else if (v.getId() == R.id.tv_mobileLogin_register) {
            EventData = "跳转注册";
            Constant.HttpEvent(eventName, EventData);
            getActivity().getFragmentManager().beginTransaction().addToBackStack(null).add(R.id.container, new RegisterFragment()).commit();
        } else if (v.getId() == R.id.btn_mobileLogin_logon) {
            EventData = "账号登陆按钮";
            Constant.HttpEvent(eventName, EventData);
            String user = ed_mobileLogin_user.getText().toString();
            String lock = ed_mobileLogin_lock.getText().toString();
            // Checks run in order: both fields non-empty, then network available, then
            // ButtontimeUtil.isValidInput on each value. If the last check fails, this method
            // shows no message itself and sends no request. The progress dialog is opened only
            // when all three checks pass, and HttpLogin's callbacks close it.
            if (!TextUtils.isEmpty(user) && !TextUtils.isEmpty(lock)) {
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    if (ButtontimeUtil.isValidInput(user, getActivity()) && ButtontimeUtil.isValidInput(lock, getActivity())) {
                        ShowProgressDialog.ShowProgressOn(getActivity(), "", getActivity().getResources().getString(R.string.BEING_LOADED), true, false, null);
                        HttpLogin(user, lock);
                    }
                } else {
                    // Reached before any dialog is opened for this click; the network message uses
                    // the long toast duration.
                    ShowProgressDialog.ShowProgressOff();
                    Toast.makeText(getActivity(), R.string.PLEASE_CHECK_YOUR_NETWORK, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getActivity(), R.string.USERNAME_AND_PASSWORD, Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.loginback) {
            // finish() does not stop this method, so the back event is still reported after the
            // activity is asked to close.
            getActivity().finish();
            EventData = "返回按钮";
            Constant.HttpEvent(eventName, EventData);
        }
    }

    /**
     * 账号登录请求
     */
    private void HttpLogin(final String name, final String pwd) {
        // Request fields are the app id from Constant.swb, the fixed command name, the device
        // identifier in Constant.Idstr, and the name and password exactly as typed.
        HashMap<String, String> list = new HashMap<String, String>();
        list.put("gid", Constant.swb.getAppId());
        list.put("cmd", "BI.SDKApi.Login");
        list.put("idfa", Constant.Idstr);
        list.put("username", name);
        list.put("password", pwd);
        RequestParams params = new RequestParams();
        // MD5.createSignPost receives the map and the empty params object and returns the URL used
        // for the POST below, which then sends params as its body.
        String API = MD5.createSignPost(list, params);
        HttpUtils http = new HttpUtils();
        // Each login builds a new client with a cache expiry of 500 and both the connection and
        // socket timeouts set to 5 * 1000 = 5000.
        http.configCurrentHttpCacheExpiry(500);
        http.configTimeout(5 * 1000);
        http.configSoTimeout(5 * 1000);
        http.send(HttpRequest.HttpMethod.POST, API, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                // The dialog is closed before the detach check, so it is dismissed even when the
                // fragment has left its activity by the time the reply arrives.
                ShowProgressDialog.ShowProgressOff();
                if (getActivity() == null) {
                    return; // 回复到达前页面已关闭
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    S.out("result-----------------" + result);
                    // Both "Exception" and "HResult" must be present, even on success; getString
                    // and getInt throw JSONException for a missing key, which lands in the catch
                    // below and leaves the user on the form with no message.
                    String Exception = jsonObject.getString("Exception");
                    int HResult = jsonObject.getInt("HResult");
                    switch (HResult) {
                        case 0://登录成功
                            // Content is a JSON string holding the account fields and is parsed a
                            // second time into ObjData. Every field read below uses getString, so
                            // one missing key aborts the whole success path before anything is
                            // saved or any screen is closed.
                            String data = jsonObject.getString("Content");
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
                            // These keys are shared with initviews and ModifyPWDFragment: "login"
                            // is set to "user", "name" is prefilled on the next visit, and "pwd"
                            // holds the password as typed.
                            SPUtils.put(MobileLoginFragment.this.getActivity(), "login", "user");
                            SPUtils.put(MobileLoginFragment.this.getActivity(), "NickName", ObjData.getString("NickName"));
                            SPUtils.put(MobileLoginFragment.this.getActivity(), "name", name);
                            SPUtils.put(MobileLoginFragment.this.getActivity(), "pwd", pwd);
                            S.out(ObjData.getString("Uid") + "-----uid");
                            // The user info is stored in FxService before the SDK callback runs,
                            // and the other login activities are closed before this one finishes.
                            FxService.setUserInfo(userInfo);

                            SDKManager.getInstance().LoginCallback(jsonObject, ObjData.getString("ImageUrl"));

                            // Other SDK login screens are reached through their static sInstance
                            // fields and are finished only when one is currently set.
                            if (ThirdpartyLoginActivity.sInstance!=null){
                                ThirdpartyLoginActivity.sInstance.finish();
                            }
                            if (JLMainActivity.sInstance!=null){
                                JLMainActivity.sInstance.finish();
                            }
                            Constant.startFxservice(MobileLoginFragment.this.getActivity());
                            MobileLoginFragment.this.getActivity().finish();
                            break;
                        // Each listed error code maps to a fixed string resource. For example,
                        // HResult -11 shows USER_PASSWORD_IS_INCORRECT and the form stays open for
                        // another try.
                        case -11:
                            Toast.makeText(MobileLoginFragment.this.getActivity(), R.string.USER_PASSWORD_IS_INCORRECT, Toast.LENGTH_SHORT).show();
                            break;
                        case -19:
                            Toast.makeText(MobileLoginFragment.this.getActivity(), R.string.LABEL_ALERT_MESSAGE_NINETEEN_, Toast.LENGTH_SHORT).show();
                            break;
                        case -10:
                            Toast.makeText(MobileLoginFragment.this.getActivity(), R.string.USER_NAME_DOES_NOT_EXIST, Toast.LENGTH_SHORT).show();
                            break;
                        case 2:///账号格式错误
                            Toast.makeText(MobileLoginFragment.this.getActivity(), R.string.ACCOUNT_FORMAT_ERROR, Toast.LENGTH_SHORT).show();
                            break;
                        case -20:
                            Toast.makeText(MobileLoginFragment.this.getActivity(), R.string.NICKNAME_CANNOT_BE_EMPTY, Toast.LENGTH_SHORT).show();
                            break;
                        case -12:
                            Toast.makeText(MobileLoginFragment.this.getActivity(), R.string.THE_PHONE_NUMBER_IS_REGISTERD, Toast.LENGTH_SHORT).show();
                            break;
                        case -13:
                            Toast.makeText(MobileLoginFragment.this.getActivity(), R.string.EMAIL_HAS_BEEN_REGISTERED, Toast.LENGTH_SHORT).show();
                            break;
                        case -16:
                            Toast.makeText(MobileLoginFragment.this.getActivity(), R.string.VERIFICATION_CODE_IS_NOT_CORRECT, Toast.LENGTH_SHORT).show();
                            break;
                        case -17:
                            Toast.makeText(MobileLoginFragment.this.getActivity(), R.string.THIS_ACCOUNT_HAS_BEEN_BOUND_TO_OTHER_USERS, Toast.LENGTH_SHORT).show();
                            break;
                        case -18:
                            Toast.makeText(MobileLoginFragment.this.getActivity(), R.string.FAILED_TO_SEND_TEXT_MESSAGES, Toast.LENGTH_SHORT).show();
                            break;
                        case -28:
                            Toast.makeText(MobileLoginFragment.this.getActivity(), R.string.LABEL_ALERT_MESSAGE_REBINDEMAIL_28, Toast.LENGTH_SHORT).show();
                            break;
                        case -26:
                            Toast.makeText(MobileLoginFragment.this.getActivity(), R.string.LABEL_ALERT_MESSAGE_REBINDEMAIL_, Toast.LENGTH_SHORT).show();
                            break;
                        // Any code not listed shows the server's own Exception text read above.
                        default://登录失败
                            Toast.makeText(MobileLoginFragment.this.getActivity(), Exception, Toast.LENGTH_SHORT).show();
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                S.out(msg);
                ShowProgressDialog.ShowProgressOff();
                // A network or HTTP failure shows the library's message only while the fragment is
                // still attached.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
