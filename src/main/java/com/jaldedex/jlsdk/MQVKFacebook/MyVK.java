/*
 * Runs a VK login, a wall share, or a friend-invite list fetch inside an activity, chosen by the
 * "initSDK" intent extra. For share and invite, when no VK session exists, it logs in first.
 * onActivityResult then fetches users.get and uses the stored action field to resume the pending
 * flow. The invite flow chains two apps.getFriendsList calls: "invite" entries marked as
 * invitable, then "request" entries appended as already present. The combined list goes to
 * SetVKInviteListCallback, which receives null on failure. Share results and login data go back
 * through setVKShareCallback and setVKCallback.
 */
package com.jaldedex.jlsdk.MQVKFacebook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.Toast;

import com.jaldedex.jlsdk.Constant;
import com.jaldedex.jlsdk.R;
import com.jaldedex.jlsdk.utils.S;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.photo.VKImageParameters;
import com.vk.sdk.api.photo.VKUploadImage;
import com.vk.sdk.dialogs.VKShareDialog;
import com.vk.sdk.dialogs.VKShareDialogBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * slogin holds the permission scopes passed to every VKSdk.login call in this activity, whatever
 * the action is.
 */
public class MyVK extends Activity {

        //声明想要请求的权限
        String[] slogin = {
                "friends",
                "wall",
                "photos",
                "messages",
                "docs"
        };

    /**
     * action is kept in a field because the login callback in onActivityResult reads it to decide
     * what to resume after login.
     */
    private String action;
    private String url;
    private String title;
    private Bitmap mBitmap;
    private String description;
    private List<VKInviteBase> vkInviteBasesList;
    private VKInviteBase vkInviteBase;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_vk);
        Intent intent=getIntent();
        action=intent.getStringExtra("initSDK");
        if (action.equals("login")){
            VKSdk.login(this, slogin);
        }else if (action.equals("share")){
            // The share inputs are stored in fields so that VkShare can run later from the login
            // callback when the user was not yet logged in.
            title=intent.getStringExtra("title");
            description=intent.getStringExtra("description");
            mBitmap= initSDK.SDKManager().ShareBitmap;
            url=intent.getStringExtra("url");

            // When a session already exists the dialog opens right away; otherwise the share
            // continues in onActivityResult once login succeeds.
            if(VKSdk.isLoggedIn()){
                System.out.println("!!!!!!yes");
                VkShare(title,description,mBitmap,url);
            }else {
                VKSdk.login(this, slogin);
            }
        }else if (action.equals("invite")){

            // Same pattern as share: the invite list request starts immediately, or after a
            // successful login through onActivityResult.
            if(VKSdk.isLoggedIn()){
                System.out.println("!!!!!!yes");
                requestInviteFriends();
            }else {
                VKSdk.login(this, slogin);
            }

        }
    }

    /**
     * VKSdk.onActivityResult returns false when the result is not a VK login result; only then
     * does the base class handle it.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        //调用VKSdk.login()后，登录完成的回调case，result返回登录成功或者失败的结果
        if (!VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
            @Override
            public void onResult(final VKAccessToken res) {
                //如果登录成功，可以做一些事情，比如获取用户头像
                //由于为异步操作，如果调用VK请求应该用VKRequestListener回调
                //请求用户信息
                VKRequest request = new VKRequest("users.get", VKParameters.from("fields", "sex,bdate,city,photo"));
                request.executeWithListener(new VKRequest.VKRequestListener() {
                    @Override
                    public void onComplete(VKResponse response) {
                        super.onComplete(response);
                        if (action.equals("share")) {
                            VkShare(title, description, mBitmap,url);
                        }else if (action.equals("invite")){
                            requestInviteFriends();
                        }else {
                            // If setVKCallback throws, the failure event is sent instead of the
                            // success event, and the activity finishes on both paths.
                            try {
                                initSDK.SDKManager().setVKCallback(res,response);
                                Constant.HttpEvent("vk登陆","成功");
                            }catch (Exception e){
                                Constant.HttpEvent("vk登陆","失败");
                            }
                            finish();
                        }
                    }
                    @Override
                    public void onError(VKError error) {
                        super.onError(error);
                        Toast.makeText(MyVK.this,error.toString(), Toast.LENGTH_SHORT).show();
                        // A users.get failure gives the invite flow a null list and the share flow
                        // ERROR; a plain login gets no SDK manager callback here, only the toast.
                        if (action.equals("invite"))
                            initSDK.SDKManager().SetVKInviteListCallback(null);
                        else if (action.equals("share"))
                            initSDK.SDKManager().setVKShareCallback(initSDK.ERROR);
                        finish();
                    }
                });
            }
            // On login failure, the invite flow receives a null list so its screen can hide the
            // progress bar, and the share flow -1 (cancelled) or -2.
            @Override
            public void onError(VKError error) {
                //登录失败的回调
                if (action.equals("invite"))
                    initSDK.SDKManager().SetVKInviteListCallback(null);
                else if (action.equals("share"))
                    initSDK.SDKManager().setVKShareCallback(error.errorCode == VKError.VK_CANCELED ? initSDK.CANCEL : initSDK.ERROR);
                // For the event, a null errorMessage is treated as a user cancel; otherwise the
                // whole error text is sent.
                finish();
                if(null==error.errorMessage){
                    Constant.HttpEvent("vk登陆","失败用户取消");
                }else {
                    Constant.HttpEvent("vk登陆",""+error);
                }
            }
        }))
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Builds the VK share dialog: title as the post text, the bitmap uploaded as a PNG attachment,
     * and description as the title of the url link. Each dialog outcome is mapped to an initSDK
     * code, and the activity then finishes.
     */
    private void VkShare(String title,String description,Bitmap bitmap,String url) {

        VKShareDialogBuilder builder=new VKShareDialogBuilder();

        builder.setText(title)
                .setAttachmentImages(
                        new VKUploadImage[] {
                                new VKUploadImage(bitmap, VKImageParameters.pngImage())
                        })
                .setAttachmentLink(description,url)
                .setShareDialogListener(new VKShareDialog.VKShareDialogListener() {
                    @Override
                    public void onVkShareComplete(int postId) {
                        initSDK.SDKManager().setVKShareCallback(initSDK.SUCCESS);
                        MyVK.this.finish();
                    }
                    @Override
                    public void onVkShareCancel() {
                        initSDK.SDKManager().setVKShareCallback(initSDK.CANCEL);
                        MyVK.this.finish();
                    }
                    @Override
                    public void onVkShareError(VKError error) {
                        initSDK.SDKManager().setVKShareCallback(initSDK.ERROR);
                        MyVK.this.finish();
                    }
                })
                .show(getFragmentManager(), "VK_SHARE_DIALOG");
    }

    /**
     * First of two chained requests. The list field is recreated on each call, so repeated invites
     * never collect stale entries.
     */
    private void requestInviteFriends() {

        vkInviteBasesList=new ArrayList<>();
        // extended=1 with fields=photo makes each item a user object; the loop below reads id,
        // first_name, last_name and photo from response.items.
        VKRequest request = new VKRequest("apps.getFriendsList", VKParameters.from(
                "extended", 1, "type", "invite","fields","photo"
        ));
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                if (MyVK.this!=null) {
                    try {
                        JSONObject js_response = response.json.getJSONObject("response");
                        JSONArray js_itrems = js_response.getJSONArray("items");

                        S.out("邀请的好友11111"+response.json);

                        // An empty items array skips the loop, but the second request still runs,
                        // so the final list can consist of "request" entries only.
                        if (js_itrems.length() != 0 && js_itrems != null) {
                            for (int i = 0; i < js_itrems.length(); i++) {
                                vkInviteBase = new VKInviteBase();
                                JSONObject js_mvk = js_itrems.getJSONObject(i);

                                // getString throws JSONException when a key is absent; the catch
                                // below only prints it, so no list callback is made and the
                                // activity stays open.
                                String id = js_mvk.getString("id");
                                String first_name = js_mvk.getString("first_name");
                                String last_name = js_mvk.getString("last_name");
                                String photo = js_mvk.getString("photo");
                                vkInviteBase.setId(id);
                                vkInviteBase.setFirst_name(first_name);
                                vkInviteBase.setLast_name(last_name);
                                vkInviteBase.setPhoto(photo);
                                vkInviteBase.setInvite(true);
                                vkInviteBase.setBtntext(getResources().getString(R.string.INVITE));
                                vkInviteBasesList.add(vkInviteBase);
                            }
                        }
                        // The list callback is made only at the end of requestAppFriends, after
                        // the second response has been appended.
                        requestAppFriends(vkInviteBasesList);

                    }catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }
            @Override
            public void onError(VKError error) {
                super.onError(error);
                Toast.makeText(MyVK.this, error.toString(), Toast.LENGTH_SHORT).show();
                initSDK.SDKManager().SetVKInviteListCallback(null);
                finish();
            }
        });

    }
    /**
     * Appends the "request" type entries after the invitable ones, with invite false and the
     * DOWNLOADED label. Example: 3 invite items and 2 request items give a list of 5, where only
     * the first 3 have enabled buttons.
     */
    private void requestAppFriends(final List<VKInviteBase> mvkInviteBasesList) {
        VKRequest request = new VKRequest("apps.getFriendsList", VKParameters.from(
                "extended", 1, "type", "request", "fields", "photo"
        ));
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                if (MyVK.this!=null) {
                try {
                    S.out("邀请的好友2222"+response.json);
                    // Same parsing as requestInviteFriends, but here any exception, not only
                    // JSONException, is caught and printed, and no callback is made.
                    JSONObject js_response = response.json.getJSONObject("response");
                    JSONArray js_itrems = js_response.getJSONArray("items");
                    if (js_itrems.length() != 0 && js_itrems != null) {
                        for (int i = 0; i < js_itrems.length(); i++) {
                            vkInviteBase = new VKInviteBase();
                            JSONObject js_mvk = js_itrems.getJSONObject(i);
                            String id = js_mvk.getString("id");
                            String first_name = js_mvk.getString("first_name");
                            String last_name = js_mvk.getString("last_name");
                            String photo = js_mvk.getString("photo");
                            vkInviteBase.setId(id);
                            vkInviteBase.setFirst_name(first_name);
                            vkInviteBase.setLast_name(last_name);
                            vkInviteBase.setPhoto(photo);
                            vkInviteBase.setInvite(false);
                            vkInviteBase.setBtntext(getResources().getString(R.string.DOWNLOADED));
                            mvkInviteBasesList.add(vkInviteBase);
                        }
                    }
                    // The caller's list now holds both groups, invitable ones first; the activity
                    // closes right after handing it over.
                    initSDK.SDKManager().SetVKInviteListCallback(mvkInviteBasesList);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                }
            }
            @Override
            public void onError(VKError error) {
                // A failure in the second request discards the entries already collected and
                // reports null, just as a failure in the first request does.
                super.onError(error);
                S.out("邀请朋友"+error.errorMessage);
                Toast.makeText(MyVK.this, error.toString(), Toast.LENGTH_SHORT).show();
                initSDK.SDKManager().SetVKInviteListCallback(null);
                finish();
            }
        });

    }

    /**
     * Sends an apps.sendRequest invite to one user id.
     */
    public void sendInviteRequest(String id) {
        // Both listener methods only delegate to the base listener, so no initSDK callback is made
        // from this request.
        VKRequest request = new VKRequest("apps.sendRequest", VKParameters.from(
                "user_id", id, "type", "invite"
        ));
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                super.onComplete(response);
            }
            @Override
            public void onError(VKError error) {
                super.onError(error);
            }
        });

    }


}
