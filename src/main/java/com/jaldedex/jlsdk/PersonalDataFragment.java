/*
 * Shows a form for editing the signed-in user's nickname, birth date and sex, and shows the bound
 * email. initviews fills the form from FxService.getUserInfo() and the stored "name" preference.
 * onClick keeps the chosen sex in the Sex field, opens the email screens, goes back, or sends the
 * form through HttpUpdate. HttpUpdate signs the parameters with MD5.createSign and sends a GET. On
 * HResult 0 it replaces the stored UserInfo, finishes the activity and shows the float view; known
 * error codes show a toast. Each step is reported through Constant.HttpEvent under eventName.
 */
package com.jaldedex.jlsdk;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldedex.jlsdk.base.UserInfo;
import com.jaldedex.jlsdk.utils.MD5;
import com.jaldedex.jlsdk.utils.NetworkUtils;
import com.jaldedex.jlsdk.utils.S;
import com.jaldedex.jlsdk.utils.SPUtils;
import com.jaldedex.jlsdk.view.ShowProgressDialog;
import com.jaldedex.xutils.HttpUtils;
import com.jaldedex.xutils.exception.HttpException;
import com.jaldedex.xutils.http.ResponseInfo;
import com.jaldedex.xutils.http.callback.RequestCallBack;
import com.jaldedex.xutils.http.client.HttpRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalDataFragment extends Fragment implements View.OnClickListener {

    private DatePicker dp_personaldata;//日期
    private LinearLayout llt_personaldata_man, llt_personaldata_girl;//男女
    private LinearLayout llt_personaldata_security;
    private ImageView iv_personaldata_man, iv_personaldata_girl;//男女图片
    private Button btn_personaldata_ok;//确定按钮
    private ImageButton personaldata_back;//返回按钮
    /**
     * "1" means the man option and "0" the girl option, as onClick sets them; HttpUpdate sends
     * this value. It starts at "1", and initviews changes it only when the stored sex is exactly
     * "0" or "1".
     */
    private String Sex = "1";
    /**
     * Root view from onCreateView; every findViewById in initviews searches it, so it must be
     * inflated before initviews runs.
     */
    private View dataview;
    private EditText ed_personaldata_username;
    private TextView username, tv_personal_data_mail;
    /**
     * UserName comes from the "name" preference and fills the username TextView; mail is read
     * again from FxService when the security row is clicked.
     */
    private String UserName, mail;
    /**
     * Parts of the stored birth string, with the month kept 1-based as in that string.
     */
    private int myear, mdayOfMonth, mmonthOfYear;
    /**
     * Event name sent with every Constant.HttpEvent call in this fragment.
     */
    private String eventName = "修改个人中心";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        dataview = inflater.inflate(R.layout.fragment_personaldata, container, false);
        // A clickable root takes touches that would otherwise pass through to views behind this
        // fragment's area.
        dataview.setClickable(true);
        initviews();
        Constant.HttpEvent(eventName, "界面初始化完成");
        return dataview;
    }

    /**
     * 初始化控件
     */
    @SuppressWarnings("deprecation")
    private void initviews() {
        // The result is used without a null check, so a user must already be stored in FxService
        // when this view is built.
        UserInfo userinfo = FxService.getUserInfo();
        // Without a stored "name" key, UserName stays null and the username TextView is given null
        // text.
        if (SPUtils.getAll(getActivity()).get("name") != null) {
            UserName = SPUtils.getAll(getActivity()).get("name").toString();
        }
        username = (TextView) dataview.findViewById(R.id.username);
        dp_personaldata = (DatePicker) dataview.findViewById(R.id.dp_personaldata);
        iv_personaldata_man = (ImageView) dataview.findViewById(R.id.iv_personaldata_man);
        iv_personaldata_girl = (ImageView) dataview.findViewById(R.id.iv_personaldata_girl);
        llt_personaldata_man = (LinearLayout) dataview.findViewById(R.id.llt_personaldata_man);
        llt_personaldata_girl = (LinearLayout) dataview.findViewById(R.id.llt_personaldata_girl);
        ed_personaldata_username = (EditText) dataview.findViewById(R.id.ed_personaldata_username);
        btn_personaldata_ok = (Button) dataview.findViewById(R.id.btn_personaldata_ok);
        personaldata_back = (ImageButton) dataview.findViewById(R.id.personaldata_back);
        tv_personal_data_mail = (TextView) dataview.findViewById(R.id.tv_personal_data_mail);
        llt_personaldata_security = (LinearLayout) dataview.findViewById(R.id.llt_personaldata_security);
        username.setText(UserName);
        // Five views share this listener; onClick tells them apart by view id.
        llt_personaldata_girl.setOnClickListener(this);
        llt_personaldata_man.setOnClickListener(this);
        btn_personaldata_ok.setOnClickListener(this);
        personaldata_back.setOnClickListener(this);
        llt_personaldata_security.setOnClickListener(this);
        ed_personaldata_username.setText(userinfo.getNickName());
        mail = userinfo.getEmail();
        // An empty or null email leaves the layout's own text in place.
        if (!TextUtils.isEmpty(mail)) {
            tv_personal_data_mail.setText(mail);
        }
        String birth = userinfo.getBirth();
        try {
            String[] ary = birth.split("-");
            myear = Integer.parseInt(ary[0]);
            mmonthOfYear = Integer.parseInt(ary[1]);
            mdayOfMonth = Integer.parseInt(ary[2]);
            // Birth is expected as "year-month-day" with a 1-based month, while DatePicker months
            // are 0-based. For example, "1990-3-7" shows as March 7. If birth is null or malformed,
            // the exception is ignored and the picker keeps the date it shows.
            dp_personaldata.updateDate(myear, mmonthOfYear - 1, mdayOfMonth);//服务器返回的Birth中的月份，必须-1，才能正确显示
        } catch (Exception e) {
        }
        // getSex() is compared with equals, so it must not be null. sex1 marks the chosen option
        // and sex2 the other, the same pairing onClick uses.
        if (userinfo.getSex().equals("0")) {
            Sex = "0";
            iv_personaldata_man.setImageResource(R.drawable.sex2);
            iv_personaldata_girl.setImageResource(R.drawable.sex1);
        } else if (userinfo.getSex().equals("1")) {
            Sex = "1";
            iv_personaldata_man.setImageResource(R.drawable.sex1);
            iv_personaldata_girl.setImageResource(R.drawable.sex2);
        }
    }

    @Override
    public void onClick(View v) {
        // Ids are compared with if/else rather than a switch.
        int vid = v.getId();
        if (vid == R.id.llt_personaldata_man) {
            Sex = "1";
            iv_personaldata_man.setImageResource(R.drawable.sex1);
            iv_personaldata_girl.setImageResource(R.drawable.sex2);
        } else if (vid == R.id.llt_personaldata_girl) {
            Sex = "0";
            iv_personaldata_man.setImageResource(R.drawable.sex2);
            iv_personaldata_girl.setImageResource(R.drawable.sex1);
        } else if (vid == R.id.btn_personaldata_ok) {
            String username = ed_personaldata_username.getText().toString();
            // DatePicker months are 0-based. A picker on March 7, 1990 has getMonth() 2, which
            // gives "1990-3-7" with no zero padding, the same form initviews parses.
            int month = dp_personaldata.getMonth() + 1;
            String birth = dp_personaldata.getYear() + "-" + month + "-" + dp_personaldata.getDayOfMonth();
            // The progress dialog opened here is closed by the request's onSuccess or onFailure.
            // With no network, nothing is sent and only a toast is shown.
            if (NetworkUtils
                    .isNetworkAvailable(getActivity())) {
                String EventData = "修改个人中心确定按钮";
                Constant.HttpEvent(eventName, EventData);
                ShowProgressDialog.ShowProgressOn(getActivity(), "",
                        getActivity().getResources().getString(R.string.BEING_LOADED), true, false, null);
                // The uid is read from FxService at click time, not kept from initviews.
                HttpUpdate(FxService.getUserInfo().getUid(), username, birth, Sex);
            } else {
                ShowProgressDialog.ShowProgressOff();
                Toast.makeText(getActivity(), R.string.PLEASE_CHECK_YOUR_NETWORK, Toast.LENGTH_LONG).show();
            }
        } else if (vid == R.id.personaldata_back) {
            String EventData = "返回按钮";
            Constant.HttpEvent(eventName, EventData);
            // Pops this fragment off the back stack, then hides the soft keyboard.
            getFragmentManager().popBackStack();
            S.closekeyboard(getActivity());
        } else if (vid == R.id.llt_personaldata_security) {
            // Reads the email stored in FxService now, so a binding saved after this view was
            // built decides the target screen.
            mail = FxService.getUserInfo().getEmail();
            if (!TextUtils.isEmpty(mail)) {
                String EventData = "跳转修改密保";
                Constant.HttpEvent(eventName, EventData);
                // Both screens are added over R.id.container with addToBackStack(null), so Back
                // returns to this form.
                getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(null).add(R.id.container, new modifyEmailFragment()).commit();
            } else {
                String EventData = "跳转绑定密保";
                Constant.HttpEvent(eventName, EventData);
                getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(null).add(R.id.container, new BindingSecurityFragment()).commit();
            }
        }
    }


    private void HttpUpdate(String Uid, String nickname, String birth, String sex) {
        // Request parameters: the app id from Constant.swb, a fixed command name, and the form
        // values.
        HashMap<String, String> list = new HashMap<String, String>();
        list.put("gid", Constant.swb.getAppId());
        list.put("cmd", "BI.SDKApi.Update");
        list.put("uid", Uid);
        list.put("nickname", nickname);
        list.put("birth", birth);
        list.put("sex", sex);
        // Whatever createSign returns from these parameters is sent as the request URL.
        String API = MD5.createSign(list);
        S.out("穿过来的是：" + API);
        HttpUtils http = new HttpUtils();
        // Cache expiry is set twice; the later call with 0 is the one that stays in effect.
        http.configCurrentHttpCacheExpiry(5000);
        http.configTimeout(5000);
        http.configSoTimeout(5000);
        http.configCurrentHttpCacheExpiry(0);
        // Both callbacks close the progress dialog that onClick opened.
        http.send(HttpRequest.HttpMethod.GET, API, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                // The dialog is closed before parsing, so it closes even if the response is not
                // valid JSON.
                ShowProgressDialog.ShowProgressOff();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A missing or non-numeric HResult throws JSONException, which is caught below
                    // with no toast.
                    int HResult = jsonObject.getInt("HResult");
                    // Known nonzero codes each show their own toast and keep the form open;
                    // unknown codes fall to default and do nothing.
                    switch (HResult) {
                        case 2:
                            Toast.makeText(getActivity(), R.string.ACCOUNT_FORMAT_ERROR, Toast.LENGTH_SHORT).show();
                            break;//账号格式错误
                        case -10:
                            Toast.makeText(getActivity(), R.string.USER_NAME_DOES_NOT_EXIST, Toast.LENGTH_SHORT).show();
                            break;//用户名不存在
                        case -11:
                            Toast.makeText(getActivity(), R.string.USER_PASSWORD_IS_INCORRECT, Toast.LENGTH_SHORT).show();
                            break;//用户密码不正确
                        case -12:
                            Toast.makeText(getActivity(), R.string.THE_PHONE_NUMBER_IS_REGISTERD, Toast.LENGTH_SHORT).show();
                            break;//该手机号码已被注册
                        case -13:
                            Toast.makeText(getActivity(), R.string.EMAIL_HAS_BEEN_REGISTERED, Toast.LENGTH_SHORT).show();
                            break;//该邮箱已经被注册
                        case -16:
                            Toast.makeText(getActivity(), R.string.VERIFICATION_CODE_IS_NOT_CORRECT, Toast.LENGTH_SHORT).show();
                            break;
                        case -17:
                            Toast.makeText(getActivity(), R.string.THIS_ACCOUNT_HAS_BEEN_BOUND_TO_OTHER_USERS, Toast.LENGTH_SHORT).show();
                            break;
                        case -18:
                            Toast.makeText(getActivity(), R.string.FAILED_TO_SEND_TEXT_MESSAGES, Toast.LENGTH_SHORT).show();
                            break;
                        case -19:
                            Toast.makeText(getActivity(), R.string.LABEL_ALERT_MESSAGE_NINETEEN_, Toast.LENGTH_SHORT).show();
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
                        case 0:
                            S.out(jsonObject.toString());
                            // Content holds the profile as a JSON string, so it is parsed a second
                            // time.
                            String data = jsonObject.getString("Content");
                            JSONObject ObjData = new JSONObject(data);
                            // Every key below must be present. They are read into a new UserInfo
                            // (the image URL kept) that is stored only once all are read, so a
                            // missing one throws JSONException, leaves the stored profile as it
                            // was and skips finishing the activity.
                            UserInfo userInfo = new UserInfo();
                            userInfo.setImageUrl(FxService.getUserInfo().getImageUrl());
                            userInfo.setBirth(ObjData.getString("Birth"));
                            userInfo.setPhone(ObjData.getString("Phone"));
                            userInfo.setPartnerToken(ObjData.getString("PartnerToken"));
                            userInfo.setEmail(ObjData.getString("Email"));
                            userInfo.setPartnerUid(ObjData.getString("PartnerUid"));
                            userInfo.setNickName(ObjData.getString("NickName"));
                            userInfo.setUserName(ObjData.getString("UserName"));
                            userInfo.setToken(ObjData.getString("Token"));
                            userInfo.setIsBind(ObjData.getString("IsBind"));
                            userInfo.setUid(ObjData.getString("Uid"));
                            userInfo.setIsUpdate(ObjData.getString("IsUpdate"));
                            userInfo.setSex(ObjData.getString("Sex"));
                            userInfo.setPartnerId(ObjData.getString("PartnerId"));
                            userInfo.setIsSecure(ObjData.getString("IsSecure"));
                            FxService.setUserInfo(userInfo);
                            // The stored profile is replaced first, then the host activity is
                            // finished and the float view is shown using that same activity.
                            getActivity().finish();
                            FxService.initFxService().showFloatView(getActivity(), true);
                            break;
                        default:
                            break;


                    }

                } catch (JSONException e) {
                    // Parse errors are only printed; the user sees the dialog close and nothing
                    // else.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error,
                                  String msg) {
                // Logs the failure message before it is shown to the user.
                S.out(msg);
                // The library's raw failure message is shown as is.
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                // The dialog closes after the toast, on every failure path.
                ShowProgressDialog.ShowProgressOff();
            }
        });
    }
}
