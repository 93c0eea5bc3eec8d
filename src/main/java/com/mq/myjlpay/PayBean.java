/*
 * Serializable holder for everything one payment needs, carried to Mqpay as an Intent extra. It
 * holds the Payssion credentials, amount, order id, currency and payer details, plus the Google
 * Play sku, developer payload and base64 public key that IabHelper uses. Values come from the long
 * constructor or the setters and are read through the getters. isComplete is the check Mqpay makes
 * before showing the payment screen.
 */
package com.mq.myjlpay;

import java.io.Serializable;

public class PayBean  implements Serializable {

    private String mAPIKey;
    private String mSecretKey;

    /**
     * The amount is not checked by isComplete, so zero or negative values pass.
     */
    private double mamount;
    private String morder;
    private String mcurrency;

    private String mEmail;
    private String mName;
    private String mDescription;

    private String sku;
    /**
     * Not checked by isComplete, so it may be null; Mqpay passes it to launchPurchaseFlow as it
     * is.
     */
    private String developerPayload;
    private String base64EncodedPublicKey;

    /**
     * Leaves every string null, so isComplete stays false until all required setters have run.
     */
    public PayBean() {

    }

    /**
     * The parameter order differs from the field order: the public key comes before sku and
     * developerPayload, so positional callers must follow this signature.
     */
    public PayBean(String mAPIKey, String mSecretKey, double mamount, String morder, String mcurrency, String mEmail, String mName, String mDescription, String base64EncodedPublicKey, String sku, String developerPayload) {
        this.mAPIKey = mAPIKey;
        this.mSecretKey = mSecretKey;

        this.mamount = mamount;
        this.morder = morder;
        this.mcurrency = mcurrency;

        this.mEmail = mEmail;
        this.mName = mName;
        this.mDescription = mDescription;

        this.base64EncodedPublicKey = base64EncodedPublicKey;
        this.sku = sku;
        this.developerPayload = developerPayload;
    }

    /**
     * Returns true only when all nine string fields other than developerPayload are non-null and
     * non-empty. The null checks come first, so && short-circuits before isEmpty could be called
     * on null. For example, a bean whose sku is "" returns false, while a single space " " still
     * counts as present.
     */
    public boolean isComplete() {
        if ( mAPIKey != null  &&
                mSecretKey != null  &&
                morder != null  &&
                mcurrency != null  &&
                mEmail != null  &&
                mName != null  &&
                mDescription != null  &&
                base64EncodedPublicKey != null  &&
                sku != null  &&
                !mAPIKey.isEmpty()  &&
                !mSecretKey.isEmpty()  &&
                !morder.isEmpty()  &&
                !mcurrency.isEmpty()  &&
                !mEmail.isEmpty()  &&
                !mName.isEmpty()  &&
                !mDescription.isEmpty()  &&
                !base64EncodedPublicKey.isEmpty()  &&
                !sku.isEmpty()){

            return true;
        }
        return false;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public String getmAPIKey() {
        return mAPIKey;
    }

    public void setmAPIKey(String mAPIKey) {
        this.mAPIKey = mAPIKey;
    }

    public String getmSecretKey() {
        return mSecretKey;
    }

    public void setmSecretKey(String mSecretKey) {
        this.mSecretKey = mSecretKey;
    }

    public double getMamount() {
        return mamount;
    }

    public void setMamount(double mamount) {
        this.mamount = mamount;
    }

    public String getMorder() {
        return morder;
    }

    public void setMorder(String morder) {
        this.morder = morder;
    }

    public String getMcurrency() {
        return mcurrency;
    }

    public void setMcurrency(String mcurrency) {
        this.mcurrency = mcurrency;
    }

    public String getmEmail() {
        return mEmail;
    }

    public void setmEmail(String mEmail) {
        this.mEmail = mEmail;
    }

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public String getmDescription() {
        return mDescription;
    }

    public void setmDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public String getBase64EncodedPublicKey() {
        return base64EncodedPublicKey;
    }

    public void setBase64EncodedPublicKey(String base64EncodedPublicKey) {
        this.base64EncodedPublicKey = base64EncodedPublicKey;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }
}
