/*
 * Turns each JSON string from Lua into an SDK call, and turns each SDK result back into a JSON
 * object sent through SDKModule.callJava2Lua. init and login read their keys with getString, so a
 * missing key is only logged and the SDK is never called. pay reads every key with opt, so once
 * the string parses it always starts the payment screen. Login and pay results come back later
 * through listeners created for each call. Every call uses SDKModule.getActivity() as the
 * activity.
 */
package com.sdk.module;

import android.app.Activity;
import android.content.Intent;

import com.jaldedex.jlsdk.JLAccountInfo;
import com.jaldedex.jlsdk.JLAppInfo;
import com.jaldedex.jlsdk.SDKManager;
import com.mq.myjlpay.Mqpay;
import com.mq.myjlpay.PayBean;
import com.mq.myjlpay.util.Inventory;
import com.sdk.sdkmodule.MainChannel;
import com.sdk.sdkmodule.SDKModule;
import com.sdk.sdkmodule.SDKUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The channel SDKModule loads by reflection: joins the Lua calls to the SDK.
 *
 * Lua -> Java (callLua2Java type, json):
 *   0 INIT      {"appId":"...", "appKey":"..."}
 *   1 LOGIN     {"demo":"0", "server":"http://host/"}   demo "0" account login, "1"/"2" third-party login
 *   2 LOGINOUT  {}                                       (nothing is read)
 *   3 PAY       {"mAPIKey", "mSecretKey", "mamount" (number), "morder", "mcurrency", "mEmail", "mName",
 *                "mDescription", "sku", "developerPayload", "base64EncodedPublicKey"}   (PayBean's fields)
 *
 * Java -> Lua (callJava2Lua, arrives as "name:json"):
 *   login:{"code":loginType, "uid", "token", "nickName", "birth", "sex", "partnerId", "partnerUid",
 *          "partnerToken", "phone", "email", "userName", "imageUrl", "isBind", "isUpdate", "isSecure"}
 *          (code is the server's HResult, 0 = success; -1 = the user logged out in the personal centre)
 *   loginout:{"code":0}
 *   pay:{"type":"payssion", "code":resultCode, "order"}
 *   pay:{"type":"googlepay", "code":resultCode, "order", "sku", "purchaseData", "signature"}
 *          (code is the Activity result code: -1 RESULT_OK, 0 RESULT_CANCELED)
 */
public class MainBase extends MainChannel {

    /**
     * Both appId and appKey must be present. If either is missing, the JSONException is logged and
     * SDKManager.Init is not called.
     */
    @Override
    public void init(String json) {
        try {
            JSONObject data = new JSONObject(json);
            JLAppInfo appInfo = new JLAppInfo();
            appInfo.setAppId(data.getString("appId"));
            appInfo.setAppKey(data.getString("appKey"));
            SDKManager.getInstance().Init(SDKModule.getActivity(), appInfo);
        } catch (JSONException e) {
            SDKUtil.log("init json error: " + e.getMessage());
        }
    }

    @Override
    public void login(String json) {
        try {
            JSONObject data = new JSONObject(json);
            // If demo or server is absent, Login is never called, so Lua gets no login reply at
            // all.
            SDKManager.getInstance().Login(SDKModule.getActivity(), data.getString("demo"), data.getString("server"),
                    new SDKManager.OnLoginProcessListener() {
                        @Override
                        public void finishLoginProcess(int loginType, JLAccountInfo info) {
                            // This runs once for each finished login, with loginType as the code.
                            // The object is sent even if a put threw part way, so Lua may then get
                            // only the keys put before the error.
                            JSONObject result = new JSONObject();
                            try {
                                result.put("code", loginType);
                                // A null field leaves its key out.
                                result.put("uid", info.getUid());
                                result.put("token", info.getToken());
                                result.put("nickName", info.getNickName());
                                result.put("birth", info.getBirth());
                                result.put("sex", info.getSex());
                                result.put("partnerId", info.getPartnerId());
                                result.put("partnerUid", info.getPartnerUid());
                                result.put("partnerToken", info.getPartnerToken());
                                result.put("phone", info.getPhone());
                                result.put("email", info.getEmail());
                                result.put("userName", info.getUserName());
                                result.put("imageUrl", info.getImageUrl());
                                result.put("isBind", info.getIsBind());
                                result.put("isUpdate", info.getIsUpdate());
                                result.put("isSecure", info.getIsSecure());
                            } catch (JSONException e) {
                                SDKUtil.log("login result json error: " + e.getMessage());
                            }
                            SDKModule.callJava2Lua("login", result);
                        }
                    });
        } catch (JSONException e) {
            SDKUtil.log("login json error: " + e.getMessage());
        }
    }

    @Override
    public void loginOut(String json) {
        // The json argument is ignored. The reply with code 0 is sent right after LogOff returns,
        // whatever LogOff did.
        SDKManager.getInstance().LogOff(SDKModule.getActivity());
        JSONObject result = new JSONObject();
        try {
            result.put("code", 0);
        } catch (JSONException e) {
            SDKUtil.log("loginout result json error: " + e.getMessage());
        }
        SDKModule.callJava2Lua("loginout", result);
    }

    @Override
    public void pay(String json) {
        try {
            // Only a malformed json string reaches the catch below. The bean's arguments follow
            // PayBean's constructor order, with the public key before sku and developerPayload.
            // Example: {"morder":"A1"} gives order A1, amount 0 and null everywhere else.
            JSONObject data = new JSONObject(json);
            // Missing fields stay null: Mqpay closes itself when the bean is incomplete.
            final PayBean payBean = new PayBean(
                    data.optString("mAPIKey", null),
                    data.optString("mSecretKey", null),
                    data.optDouble("mamount", 0),
                    data.optString("morder", null),
                    data.optString("mcurrency", null),
                    data.optString("mEmail", null),
                    data.optString("mName", null),
                    data.optString("mDescription", null),
                    data.optString("base64EncodedPublicKey", null),
                    data.optString("sku", null),
                    data.optString("developerPayload", null));

            // Both callbacks are set before startActivity, so they are in place when Mqpay
            // reports. Each reply takes its order from the captured payBean, not from the returned
            // intent.
            Mqpay.setPayssionCallBack(new Mqpay.PayssionCallBack() {
                @Override
                public void onFinish(int resultCode, Intent intent) {
                    JSONObject result = new JSONObject();
                    try {
                        result.put("type", "payssion");
                        result.put("code", resultCode);
                        result.put("order", payBean.getMorder());
                    } catch (JSONException e) {
                        SDKUtil.log("pay result json error: " + e.getMessage());
                    }
                    SDKModule.callJava2Lua("pay", result);
                }
            });
            Mqpay.setGooglePayCallBack(new Mqpay.GooglePayCallBack() {
                @Override
                public void onFinish(int resultCode, Inventory inventory, Intent intent) {
                    JSONObject result = new JSONObject();
                    try {
                        result.put("type", "googlepay");
                        result.put("code", resultCode);
                        result.put("order", payBean.getMorder());
                        // sku also comes from the bean, so it matches what was asked for, not
                        // anything Google returned.
                        result.put("sku", payBean.getSku());
                        // Google Play's purchase result extras, for the game server to verify.
                        if (intent != null) {
                            result.put("purchaseData", intent.getStringExtra("INAPP_PURCHASE_DATA"));
                            result.put("signature", intent.getStringExtra("INAPP_DATA_SIGNATURE"));
                        }
                    } catch (JSONException e) {
                        SDKUtil.log("pay result json error: " + e.getMessage());
                    }
                    SDKModule.callJava2Lua("pay", result);
                }
            });

            // PayBean reaches Mqpay as the extra named data, so it must stay a type that putExtra
            // accepts.
            Activity activity = SDKModule.getActivity();
            Intent intent = new Intent(activity, Mqpay.class);
            intent.putExtra("data", payBean);
            activity.startActivity(intent);
        } catch (JSONException e) {
            SDKUtil.log("pay json error: " + e.getMessage());
        }
    }
}
