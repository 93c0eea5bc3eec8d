/*
 * Keeps one shared JLPayssion, created on the first call to initPayssion, and uses it to open the
 * Payssion payment screen. open stores the caller's activity, API key, secret key, amount, order
 * id, currency and payer details in the instance fields. It then calls openPayssion, which builds
 * a live-mode PayRequest from those fields and starts PayssionActivity for a result with request
 * code 0. The outcome therefore arrives in the calling activity's onActivityResult. Each call to
 * open overwrites every field left by the previous call.
 */
package com.mq.myjlpay;

import android.app.Activity;
import android.content.Intent;

import com.payssion.android.sdk.PayssionActivity;
import com.payssion.android.sdk.model.PayRequest;

public class JLPayssion {

    private static JLPayssion paysstion;
    private Activity activity;
    private String APIKey;
    private String SecretKey;

    private double amount;
    private String order;
    private String currency;
    private String Email = "";
    private String Name = "";
    private String Description = "";


    public JLPayssion() {
    }

    public static JLPayssion initPayssion() {


        if (paysstion == null)
            paysstion = new JLPayssion();


        return paysstion;
    }


    public void open(Activity activity, String APIKey, String SecretKey, double amount, String order, String currency, String Email, String Name, String Description) {
        this.activity = activity;
        this.APIKey = APIKey;
        this.SecretKey = SecretKey;
        this.amount = amount;
        this.order = order;
        this.currency = currency;
        this.Email = Email;
        this.Name = Name;
        this.Description = Description;
        openPayssion();

    }

    private void openPayssion() {

        Intent intent = new Intent(activity, PayssionActivity.class);
        intent.putExtra("request",
                new PayRequest()
                        .setLiveMode(true)
                        .setAPIKey(APIKey)
                        .setSecretKey(SecretKey)
                        .setAmount(amount)
                        .setCurrency(currency)
                        .setDescription(Description)
                        .setOrderId(order)
                        .setPayerEmail(Email)
                        .setPayerRef("")
                        .setPayerName(Name));
        activity.startActivityForResult(intent, 0);
    }


}
