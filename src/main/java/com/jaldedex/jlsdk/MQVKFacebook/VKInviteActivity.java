/*
 * Shows a screen of VK friends that can be invited and sends the outcome of each invite back to
 * SDKManager as JSON. In onCreate it registers a listener with
 * initSDK.SDKManager().setVKInviteList; that listener later receives the friend list, or null on
 * failure. Once the list arrives, it binds the list to the adapter and sets up the RecyclerView,
 * and each row's button starts setVKInvite for that friend's id. An ERROR or SUCCESS result hides
 * the progress bar and passes a JSON string with code, data.invite, data.be_invited and message to
 * SDKManager.getInstance().VKInviteCallback.
 */
package com.jaldedex.jlsdk.MQVKFacebook;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.jaldedex.jlsdk.R;
import com.jaldedex.jlsdk.SDKManager;
import com.jaldedex.jlsdk.utils.S;
import com.jaldedex.jlsdk.utils.SPUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VKInviteActivity extends Activity{
    private RecyclerView recy_invite_list;
    private VKInviteAdapter vkInviteAdapter;
    private ImageButton invite_back;
    private ProgressBar progressbar_invite;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vkinvite);

        // The views and the adapter must exist before the listener is registered, because the
        // callback uses them.
        initViews();

        initSDK.SDKManager().setVKInviteList(this,new initSDK.onMQVKInviteListLinstener() {
            @Override
            public void InviteProcess(final List<VKInviteBase> vkInviteBasesListBase) {
                // A null list means a login or request failure; the progress bar is hidden and the
                // list stays empty.
                if (vkInviteBasesListBase==null){
                    progressbar_invite.setVisibility(View.GONE);
                }else {
                    S.out("邀请的好友回调时"+vkInviteBasesListBase.toString());
                    // The adapter keeps a reference to this same list, so the later setInvite and
                    // setBtntext calls on its items change the adapter's rows directly before
                    // notifyItemChanged redraws them.
                    vkInviteAdapter.setdata(vkInviteBasesListBase);
                    recy_invite_list.setAdapter(vkInviteAdapter);
                    LinearLayoutManager manager = new LinearLayoutManager(VKInviteActivity.this);
                    //这里用线性显示 类似于listview
                    manager.setOrientation(LinearLayoutManager.VERTICAL);
                    recy_invite_list.setNestedScrollingEnabled(false);
                    recy_invite_list.setLayoutManager(manager);
                    progressbar_invite.setVisibility(View.GONE);

                        // The position passed in is the one captured when the row was bound, and
                        // it indexes the same list.
                        vkInviteAdapter.setOnItemClickListener(new VKInviteAdapter.OnItemClickListener() {
                            @Override
                            public void itemClickListener(final int position) {
                                    // The progress bar is hidden again only for ERROR or SUCCESS;
                                    // any other code leaves it shown and sends nothing to
                                    // VKInviteCallback.
                                    progressbar_invite.setVisibility(View.VISIBLE);
                                initSDK.SDKManager().setVKInvite(VKInviteActivity.this, vkInviteBasesListBase.get(position).getId(), new initSDK.onMQVKInviteLinstener() {
                                    // vkId stays "" unless "puid" is found in SPUtils, so the
                                    // invite field can be empty on success too.
                                    private String vkId="";
                                        @Override
                                        public void InviteProcess(int code, String message) {
                                           switch (code){
                                               case initSDK.ERROR:
                                                   progressbar_invite.setVisibility(View.GONE);
                                                   try {
                                                       // ERROR produces
                                                       // {"code":"-2","data":{"invite":"","be_invited":""},"message":<message>},
                                                       // with the message passed through unchanged.
                                                       JSONObject js_total=new JSONObject();
                                                       JSONObject js_data=new JSONObject();

                                                       js_data.put("invite","");
                                                       js_data.put("be_invited","");

                                                       js_total.put("code","-2");
                                                       js_total.put("data",js_data);
                                                       js_total.put("message",message);
                                                       Toast.makeText(VKInviteActivity.this,getResources().getString(R.string.FAILED_TO_SEND_THE_INVITATION),Toast.LENGTH_SHORT).show();
                                                       SDKManager.getInstance().VKInviteCallback(js_total.toString());

                                                   } catch (JSONException e) {
                                                       e.printStackTrace();
                                                   }

                                                   break;
                                               case initSDK.SUCCESS:
                                                   progressbar_invite.setVisibility(View.GONE);
                                                   // Setting invite to false makes the adapter disable
                                                   // this row's button when it is rebound, so the same
                                                   // friend can't be invited twice from this screen.
                                                   vkInviteBasesListBase.get(position).setInvite(false);
                                                   vkInviteBasesListBase.get(position).setBtntext(getResources().getString(R.string.INVITATION_SENT));
                                                   vkInviteAdapter.notifyItemChanged(position);
                                                   if (SPUtils.contains(VKInviteActivity.this,"puid")) {
                                                       vkId = SPUtils.getAll(VKInviteActivity.this).get("puid").toString();
                                                   }
                                                   try {
                                                       JSONObject js_total=new JSONObject();
                                                       JSONObject js_data=new JSONObject();

                                                       // Example: puid 123 and friend id 456 give
                                                       // {"code":"0","data":{"invite":"123","be_invited":"456"},"message":""}.
                                                       js_data.put("invite",vkId);
                                                       js_data.put("be_invited",vkInviteBasesListBase.get(position).getId());

                                                       js_total.put("code","0");
                                                       js_total.put("data",js_data);
                                                       js_total.put("message","");
                                                       SDKManager.getInstance().VKInviteCallback(js_total.toString());

                                                   } catch (JSONException e) {
                                                       e.printStackTrace();
                                                   }
                                                   break;
                                           }
                                    }
                                });
                             }
                       });
                    }
               }
            });
    }


    private void initViews() {
        vkInviteAdapter = new VKInviteAdapter(this);
        recy_invite_list = (RecyclerView) findViewById(R.id.recy_invite_list);
        invite_back= (ImageButton) findViewById(R.id.invite_back);
        progressbar_invite= (ProgressBar) findViewById(R.id.progressbar_invite);
        // The back button only closes the screen; no callback is sent for closing it.
        invite_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
