/*
 * Runs either a Facebook login or a Facebook photo share inside a short-lived activity, chosen by
 * the "initSDK" string extra of the starting intent. Both flows share one CallbackManager, and the
 * activity forwards its results to it in onActivityResult, which is how the login and share
 * callbacks fire. A successful login goes through getFacebookInfo, which hands the current Profile
 * and access token to initSDK.SDKManager().setCallback. A share posts the bitmap held in
 * initSDK.SDKManager().ShareBitmap and maps the dialog outcome to SUCCESS, CANCEL or ERROR through
 * setShareCallback. Every outcome except a login retry finishes the activity.
 */
package com.jaldedex.jlsdk.MQVKFacebook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.jaldedex.jlsdk.Constant;
import com.jaldedex.jlsdk.R;
import com.jaldedex.jlsdk.utils.S;

import java.util.Arrays;

public class MyFacebook extends Activity{

    private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    private ProgressBar progressBar2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_facebook);

        // A single CallbackManager serves both the login callback and the share callback
        // registered below, so both must be registered on it before any flow starts.
        callbackManager = CallbackManager.Factory.create();
        shareDialog=new ShareDialog(this);
        progressBar2= (ProgressBar) findViewById(R.id.progressBar2);

        // The callback is registered before logInWithReadPermissions is called further down, so
        // the login result always finds a listener.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                getFacebookInfo();
                Constant.HttpEvent("facebook登录", "成功");
            }
            @Override
            public void onCancel() {
                // Cancel and error only finish the activity and send an event to
                // Constant.HttpEvent; no initSDK.SDKManager() callback is made on these paths.
                MyFacebook.this.finish();
                Constant.HttpEvent("facebook登录", "失败用户取消");
            }

            @Override
            public void onError(FacebookException error) {
                S.out("FacebookError!!!!!!!@@@" + error);
                Constant.HttpEvent("facebook登录", "失败" + error);
                MyFacebook.this.finish();
            }
        });


        // Each share outcome is turned into one of the initSDK result codes, and the activity
        // closes after reporting it.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>(){
            @Override
            public void onSuccess(Sharer.Result result) {
                initSDK.SDKManager().setShareCallback(initSDK.SUCCESS);
                MyFacebook.this.finish();
            }
            @Override
            public void onCancel() {
                initSDK.SDKManager().setShareCallback(initSDK.CANCEL);
                MyFacebook.this.finish();
            }
            @Override
            public void onError(FacebookException error) {
                initSDK.SDKManager().setShareCallback(initSDK.ERROR);
                MyFacebook.this.finish();
            }
        });


        Intent intent=getIntent();
        // Only "login" and "share" start a flow; any other value leaves the activity open, showing
        // only its layout.
        String action=intent.getStringExtra("initSDK");


        if (action.equals("login")){
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile"));
        }else if (action.equals("share")){

            progressBar2.setVisibility(View.VISIBLE);

            // The bitmap is read from a field on the shared SDK manager, so the caller must set
            // ShareBitmap before starting this activity with "share".
            Bitmap mBitmap=initSDK.SDKManager().ShareBitmap;
            SharePhoto photo = new SharePhoto.Builder()
                    .setBitmap(mBitmap)
                    .build();
            SharePhotoContent content = new SharePhotoContent.Builder()
                    .addPhoto(photo)
                    .build();
            shareDialog.show(this,content);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, neither the login callback nor the share callback would ever be
        // called.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 获取用户信息id token name img nickname
     */
    private void getFacebookInfo() {
        // The profile can still be null right after login. In that case login is requested again,
        // and its success returns here through the same callback to retry.
        if(Profile.getCurrentProfile()!=null){

            Profile profile;
            profile=Profile.getCurrentProfile();
            String Token =  AccessToken.getCurrentAccessToken().getToken();
            // The profile and token reach the SDK manager before the activity finishes, so the
            // caller gets them before this screen closes.
            initSDK.SDKManager().setCallback(profile,Token);
            this.finish();

        }else {

        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile"));

        }
    }
}
