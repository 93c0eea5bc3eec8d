/*
 * Payment screen that reads a PayBean from the launching Intent, closes itself if the bean is
 * incomplete, and offers a Payssion button and a Google Play button. The Payssion button starts
 * PayssionActivity with request code 10000. The Google button runs IabHelper setup, then an
 * inventory query for the bean's sku, then an optional consume of an owned purchase, then the
 * purchase flow with request code 100002. onActivityResult finishes the activity and forwards the
 * result to the matching static callback. Those callbacks must be registered through
 * setPayssionCallBack or setGooglePayCallBack before a result arrives, or the result is dropped.
 */
package com.mq.myjlpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.mq.myjlpay.util.IabHelper;
import com.mq.myjlpay.util.IabResult;
import com.mq.myjlpay.util.Inventory;
import com.mq.myjlpay.util.Purchase;
import com.payssion.android.sdk.PayssionActivity;
import com.payssion.android.sdk.model.PayRequest;

import java.util.ArrayList;

public class Mqpay extends Activity {

    private Button iv_payssion;
    private Button iv_googlePay;
    private PayBean payBean;
    /**
     * Static, so one callback is shared by every Mqpay instance and stays registered after the
     * activity finishes.
     */
    private static GooglePayCallBack googlePayCallBack;
    private static PayssionCallBack payssionCallBack;
    private static final String TAG = Mqpay.class.getSimpleName();
    private IabHelper mHelper;
    private FrameLayout activity_mqpay;
    private FrameLayout xxxxx;
    /**
     * Set by the last successful inventory query and handed to the Google Play callback; it stays
     * null until a query succeeds.
     */
    private Inventory inventory = null;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mqpay);

        // The caller must put a PayBean under the extra key "data".
        payBean = (PayBean) getIntent().getSerializableExtra("data");

        if (!payBean.isComplete()) {
            Mqpay.this.finish();
            Log.d(TAG, "");
        }

        initViews();
    }

    /**
     * Makes the Google button unclickable while setup runs, so repeated taps cannot start
     * overlapping setups. It is made clickable again where setup fails or the query fails. Each
     * step starts inside the previous step's callback, so the order setup, query, consume,
     * purchase is fixed.
     */
    private void initGooglePay() {
        iv_googlePay.setClickable(false);

        mHelper = new IabHelper(this, payBean.getBase64EncodedPublicKey());
        mHelper.enableDebugLogging(true);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    iv_googlePay.setClickable(true);
                    Toast.makeText(Mqpay.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    // Hooray, IAB is fully set up. Now, let's get an inventory of stuff we own.
                    if (mHelper == null) {
                        iv_googlePay.setClickable(true);
                    } else {
                        ArrayList<String> moreSkus = new ArrayList<>();
                        moreSkus.add(payBean.getSku());

                        // The true flag asks for item details as well as owned purchases;
                        // openGooglePay needs those details through hasDetails.
                        mHelper.queryInventoryAsync(true, moreSkus, new IabHelper.QueryInventoryFinishedListener() {
                            @Override
                            public void onQueryInventoryFinished(final IabResult result, final Inventory inv) {
                                if (result.isSuccess()) {

                                    inventory = inv;

                                    Purchase premiumPurchase = inv.getPurchase(payBean.getSku());
                                    // An owned purchase of the same sku that carries a payload is
                                    // consumed first. The purchase flow then starts from the
                                    // consume callback whatever that callback's result is, using
                                    // the earlier query result.
                                    if ((premiumPurchase != null) && (premiumPurchase.getDeveloperPayload() != null)) {
                                        mHelper.consumeAsync(premiumPurchase, new IabHelper.OnConsumeFinishedListener() {
                                            @Override
                                            public void onConsumeFinished(Purchase purchase, IabResult consumeResult) {
                                                // Continue with the inventory query result, not the consume result
                                                openGooglePay(result, inv);
                                            }
                                        });
                                    } else {
                                        openGooglePay(result, inv);
                                    }
                                } else {
                                    iv_googlePay.setClickable(true);
                                }

                            }

                        });

                    }
                }
            }
        });
    }

    /**
     * Looks up the views and wires the click handlers. Each payment button ignores a tap for which
     * btnTime.isFastDoubleClick returns true for that button's id.
     */
    private void initViews() {
        iv_payssion = (Button) findViewById(R.id.iv_payssion);
        iv_googlePay = (Button) findViewById(R.id.iv_googlePay);
        activity_mqpay = (FrameLayout) findViewById(R.id.activity_mqpay);

        iv_payssion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (btnTime.isFastDoubleClick(R.id.iv_payssion)) {
                    return;
                }

                openPayssion();

            }
        });
        iv_googlePay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (btnTime.isFastDoubleClick(R.id.iv_googlePay)) {
                    return;
                }

                // A runtime exception thrown while starting setup is shown as a short toast
                // instead of ending the activity.
                try {
                    initGooglePay();
                } catch (Exception e) {
                    Toast.makeText(Mqpay.this, "Google play Error ", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            }
        });

        // Setting a listener also marks these views clickable, so taps that land on them are taken
        // without doing anything.
        activity_mqpay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        findViewById(R.id.xxxxx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


    }



    /**
     * Builds a live-mode request like the one JLPayssion builds, but fills it from the PayBean and
     * sets no payer reference. Request code 10000 routes the result to onActivityResult.
     */
    private void openPayssion() {
        Intent intent = new Intent(Mqpay.this, PayssionActivity.class);
        intent.putExtra("request",
                new PayRequest()
                        .setLiveMode(true)
                        .setAPIKey(payBean.getmAPIKey())
                        .setSecretKey(payBean.getmSecretKey())
                        .setAmount(payBean.getMamount())
                        .setCurrency(payBean.getMcurrency())
                        .setDescription(payBean.getmDescription())
                        .setOrderId(payBean.getMorder())
                        .setPayerEmail(payBean.getmEmail())
                        .setPayerName(payBean.getmName())
        );
        startActivityForResult(intent, 10000);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v(this.getClass().getSimpleName(), "onActivityResult");
        if (requestCode == 10000) {
            Mqpay.this.finish();
            if (payssionCallBack != null)
                payssionCallBack.onFinish(resultCode, data);


        } else if (requestCode == 100002) {
            Mqpay.this.finish();
            if (googlePayCallBack != null)
                googlePayCallBack.onFinish(resultCode,inventory, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    public static void setGooglePayCallBack(GooglePayCallBack googlePayCallBack) {
        Mqpay.googlePayCallBack = googlePayCallBack;
    }

    public static void setPayssionCallBack(PayssionCallBack payssionCallBack) {
        Mqpay.payssionCallBack = payssionCallBack;
    }

    /**
     * inventory is the one stored by the query before the purchase, or null if no query succeeded.
     */
    public interface GooglePayCallBack {
        public void onFinish(int resultCode, Inventory inventory, Intent data);
    }

    public interface PayssionCallBack {
        public void onFinish(int resultCode, Intent data);
    }


    /**
     * Starts the Play purchase only when the query succeeded and returned details for the bean's
     * sku. The buttons are made clickable first. The bean's developer payload is attached to the
     * purchase, and request code 100002 ties the result to onActivityResult.
     */
    private void openGooglePay(IabResult result, Inventory inv) {

        if (result.isSuccess() && inv != null && inv.hasDetails(payBean.getSku())) {
            iv_googlePay.setClickable(true);
            activity_mqpay.setClickable(true);

            mHelper.launchPurchaseFlow(Mqpay.this, payBean.getSku(), 100002, new IabHelper.OnIabPurchaseFinishedListener() {
                @Override
                public void onIabPurchaseFinished(IabResult result, Purchase info) {

                }
            }, payBean.getDeveloperPayload());
        } else {
            System.out.println("google pay查询商品失败");
        }
    }


}
