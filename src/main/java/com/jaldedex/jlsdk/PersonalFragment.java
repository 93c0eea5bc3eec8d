/*
 * Runs the signed-in user's personal-center screen. InitViews fills the nickname and avatar from
 * the UserInfo held by FxService, and shows or hides rows based on that UserInfo's fields; every
 * click then goes through onClick. Changing the avatar is a chain of calls: a gallery pick returns
 * to onActivityResult, crop asks for a 200x200 square, and the crop result is written to
 * cacheDir/pchCache/logo.jpg, Base64-encoded into preferences and uploaded by HttpImage. When the
 * upload succeeds, HttpUpdate fetches the profile again and replaces FxService's UserInfo. The
 * static Uid set in InitViews is the value the upload sends.
 */
package com.jaldedex.jlsdk;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldedex.jlsdk.base.UserInfo;
import com.jaldedex.jlsdk.utils.MD5;
import com.jaldedex.jlsdk.utils.S;
import com.jaldedex.jlsdk.utils.SPUtils;
import com.jaldedex.jlsdk.view.RoundImage;
import com.jaldedex.jlsdk.view.ShowProgressDialog;
import com.jaldedex.xutils.BitmapUtils;
import com.jaldedex.xutils.HttpUtils;
import com.jaldedex.xutils.exception.HttpException;
import com.jaldedex.xutils.http.RequestParams;
import com.jaldedex.xutils.http.ResponseInfo;
import com.jaldedex.xutils.http.callback.RequestCallBack;
import com.jaldedex.xutils.http.client.HttpRequest;
import com.jaldedex.xutils.http.client.entity.FileUploadEntity;
import com.vk.sdk.VKSdk;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalFragment extends Fragment implements View.OnClickListener{
	/**
	 * Static, so it is shared by every instance of this fragment; InitViews copies it from
	 * FxService's current UserInfo, and the crop branch of onActivityResult passes it to
	 * HttpImage.
	 */
	private static String Uid;
	/**
	 * Request codes that onActivityResult matches on; the gallery pick uses 2 and the crop step
	 * uses 3.
	 */
	private static final int PHOTO_REQUEST_CAMERA = 1;
	private static final int PHOTO_REQUEST_GALLERY = 2;
	private static final int PHOTO_REQUEST_CUT = 3;
	private static final String PHOTO_FILE_NAME = "logo.jpg";
	private TextView tv_personal_head,tv_personal_friend;
	private RelativeLayout rlt_personal_bind,rlt_personal_personal;
	private ImageButton  personal_back;
	private RoundImage  iv_personal_head;
	private Button btn_personal_ok,btn_binding_delete;
	private SharedPreferences spPreferences;
	private RelativeLayout llt_personaldata_pwd,llt_personaldata_security;
	private File tempFile;
	private File newFile;
	private Bitmap bitmap;
	private Uri uri;
	private Boolean zhuxiao = true;
	/**
	 * Sent as the first argument of every Constant.HttpEvent call in this fragment, so all its
	 * events share one group.
	 */
	private String eventName =  "个人中心";
	private String imageurl;
	View view;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragmentpersonal, container,
				false);
		// view must be assigned before this call, because InitViews finds every child through
		// view.findViewById.
		InitViews();
		Constant.HttpEvent(eventName, "界面初始化完成");
		return view;
	}

	
	private void InitViews() {
		// Passes false while this screen is open; the back branch of onClick and onDetach pass
		// true again.
		FxService.initFxService().showFloatView(getActivity(),false);
		tv_personal_head = (TextView) view.findViewById(R.id.tv_personal_head);
		rlt_personal_bind = (RelativeLayout) view.findViewById(R.id.rlt_personal_bind);
		personal_back = (ImageButton) view.findViewById(R.id.personal_back);
		btn_personal_ok = (Button) view.findViewById(R.id.btn_personal_ok);
		iv_personal_head = (RoundImage) view.findViewById(R.id.iv_personal_head);
		rlt_personal_personal = (RelativeLayout) view.findViewById(R.id.rlt_personal_personal);
		llt_personaldata_pwd = (RelativeLayout) view.findViewById(R.id.llt_personaldata_pwd);
		llt_personaldata_security = (RelativeLayout) view.findViewById(R.id.llt_personaldata_security);
		btn_binding_delete= (Button) view.findViewById(R.id.btn_binding_delete);
		tv_personal_friend = (TextView) view.findViewById(R.id.tv_personal_friend);
		
		personal_back.setOnClickListener(this);
		rlt_personal_bind.setOnClickListener(this);
		btn_personal_ok.setOnClickListener(this);
		iv_personal_head.setOnClickListener(this);
		rlt_personal_personal.setOnClickListener(this);
		llt_personaldata_pwd.setOnClickListener(this);
		llt_personaldata_security.setOnClickListener(this);
		btn_binding_delete.setOnClickListener(this);
		tv_personal_friend.setOnClickListener(this);
		
		// Logout button visibility follows the stored "IsNeedAssistiveTouch" string; if the key is
		// absent or holds anything other than "true" or "false", the layout's default visibility
		// stays.
		if (SPUtils.contains(getActivity(), "IsNeedAssistiveTouch")) {
			if (SPUtils.getAll(getActivity()).get("IsNeedAssistiveTouch").equals("false")) {
				btn_personal_ok.setVisibility(View.GONE);
				
			}else if(SPUtils.getAll(getActivity()).get("IsNeedAssistiveTouch").equals("true")){
				btn_personal_ok.setVisibility(View.VISIBLE);
            }
        }
		// Row rules: with IsBind "1", the bind row is hidden; then a non-empty PartnerId also
		// hides the password and security rows, otherwise a non-empty email hides only the
		// security row. Any other non-empty IsBind hides the personal, password and security rows.
		// An empty IsBind changes nothing. For example, IsBind "1" with PartnerId "" and email set
		// leaves personal and password visible.
		UserInfo userinfo = FxService.getUserInfo();
		tv_personal_head.setText(userinfo.getNickName());
		Uid = userinfo.getUid();
		if (!TextUtils.isEmpty(userinfo.getIsBind())) {
			if (userinfo.getIsBind().equals("1")) {
				rlt_personal_bind.setVisibility(View.GONE);
				
				S.out("是否绑定密保"+userinfo.getPartnerId());

				if (!userinfo.getPartnerId().equals("")) {
					llt_personaldata_pwd.setVisibility(View.GONE);	
					llt_personaldata_security.setVisibility(View.GONE);	
				}else {
					if (!TextUtils.isEmpty(userinfo.getEmail())) {
						llt_personaldata_security.setVisibility(View.GONE);	
					}
				}
			}else {
				rlt_personal_personal.setVisibility(View.GONE);
			    llt_personaldata_pwd.setVisibility(View.GONE);
			    llt_personaldata_security.setVisibility(View.GONE);
			}
		}
		
        BitmapUtils bitmapUtils =new BitmapUtils(getActivity());
        
        // The cache is cleared before display, so a new avatar stored at the same URL is loaded
        // again rather than served from the cache.
        bitmapUtils.clearCache();
		if (TextUtils.isEmpty(userinfo.getImageUrl())) {
			
			iv_personal_head.setImageResource(R.drawable.default_round_head_picture);
		}else {
			 S.out("头像是"+userinfo.getImageUrl());
			 // An empty image URL falls back to the bundled round default picture; any other value
			 // is loaded by BitmapUtils into the RoundImage.
			 bitmapUtils.display(iv_personal_head, userinfo.getImageUrl());
		}
	
	}
	@Override
	public void onDestroy() {
		// Starts FxService again as the fragment is destroyed.
		Intent service = new Intent(getActivity(), FxService.class);
        getActivity().startService(service);
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		
		// Branches on the clicked view's id; each branch that acts first reports its own event
		// label under eventName.
		int id = v.getId();
		String EventData;
		if (id == R.id.personal_back) {
			EventData = "返回按钮";
			Constant. HttpEvent( eventName,  EventData);
			// Back also finishes the JLMainActivity held in the static sInstance, when one exists,
			// before it shows the float view and finishes the host activity.
			if (JLMainActivity.sInstance!=null) {
				JLMainActivity.sInstance.finish();
			}
			FxService.initFxService().showFloatView(getActivity(),true);
			getActivity().finish();
		} else if (id == R.id.rlt_personal_bind) {
			EventData = "跳转绑定";
			Constant. HttpEvent( eventName,  EventData);
			getActivity().getFragmentManager().beginTransaction().addToBackStack(null).add(R.id.container, new RegisterFragment()).commit();
			RegisterFragment.initpwd("1");
		} else if (id == R.id.btn_personal_ok) {
			EventData = "注销账号";
			Constant. HttpEvent( eventName,  EventData);
			
			// Logout order: remove the stored login keys, replace the shared UserInfo with an
			// empty one, stop the service, log out of the VK SDK, finish the activity, and only
			// then call loginback.
			SPUtils.remove(getActivity(), "login");
    		SPUtils.remove(getActivity(), "name");
    		SPUtils.remove(getActivity(), "pwd");
    		SPUtils.remove(getActivity(), "pid");
			
    		FxService.setUserInfo(new UserInfo());
			Constant.stopFxservice(getActivity());
			VKSdk.logout(  );
			getActivity().finish();
			SDKManager.getInstance().loginback();
		} else if (id == R.id.iv_personal_head) {
			EventData = "选择头像";
			Constant. HttpEvent( eventName,  EventData);
			
			// Opens the system image picker; its result returns with PHOTO_REQUEST_GALLERY, and
			// onActivityResult then hands the URI to crop.
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
		} else if (id == R.id.rlt_personal_personal) {
			EventData = "跳转修改个人资料";
			Constant. HttpEvent( eventName,  EventData);
			getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(null).add(R.id.container, new PersonalDataFragment()).commit();
		} else if (id == R.id.llt_personaldata_pwd) {
			EventData = "跳转修改密码";
			Constant. HttpEvent( eventName,  EventData);
			getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(null).add(R.id.container, new ModifyPWDFragment()).commit();
		} else if (id == R.id.llt_personaldata_security) {
			EventData = "跳转绑定密保";
			Constant. HttpEvent( eventName,  EventData);
			getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(null).add(R.id.container, new BindingSecurityFragment()).commit();
		} else if (id == R.id.btn_binding_delete) {

			// Deletion runs only when both a stored name and a stored pwd exist; if either is
			// missing, the click does nothing.
			if (SPUtils.getAll(getActivity()).get("name")!=null&&
					SPUtils.getAll(getActivity()).get("pwd")!=null) {
				   String name=SPUtils.getAll(getActivity()).get("name").toString();
				   String pwd=SPUtils.getAll(getActivity()).get("pwd").toString();
				   httpDeleteUser(name,pwd);
		    }
		} else if (id == R.id.tv_personal_friend) {
		}
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PHOTO_REQUEST_GALLERY) {
			// Null data, as when the picker is left without a choice, skips the crop step.
			if (data != null){
				
				uri = data.getData();
				crop(uri);
			}
		} else if (requestCode == PHOTO_REQUEST_CUT) {

			try {
				// The cropped image comes back inline as the "data" extra because crop sets
				// return-data to true. It is then saved, encoded, stored under "bitmap", previewed
				// and uploaded. Any exception along the way is only printed.
				bitmap = data.getParcelableExtra("data");
				
				saveMyBitmap(getSDPath()+("/pchCache/logo.jpg"),bitmap);
				
				// Encodes the bytes of the file that saveMyBitmap just wrote, so the Base64 text
				// matches what HttpImage later uploads from the same path.
				String b64 = encodeBase64File(getSDPath()+("/pchCache/logo.jpg"));
	             
	             SPUtils.put(getActivity(), "bitmap", b64);
	             
	             File newfile=new File(getSDPath()+("/pchCache/logo.jpg"));
	             
	             if (newfile.exists()) {
                     Bitmap bm = BitmapFactory.decodeFile(getSDPath()+("/pchCache/logo.jpg"));  
                     iv_personal_head.setImageBitmap(bm);
                   
	             }
	            
	             
	             // The progress dialog opened here is closed by HttpImage's failure callback or by
	             // either callback of HttpUpdate.
	             ShowProgressDialog.ShowProgressOn(getActivity(), "",getActivity().getResources().getString(R.string.BEING_LOADED), true, false, null);
				HttpImage(b64, Uid);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The superclass still receives every request code, including the two handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Asks the system crop activity for a 1:1 square scaled to 200x200 and returned inline rather
	 * than written to a file.
	 */
	private void crop(Uri uri) {
		// 裁剪图片意图
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		
		intent.putExtra("crop", "true");
		
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		
		intent.putExtra("outputFormat", "JPEG");// 返回格式
		
		intent.putExtra("noFaceDetection", true); // no face detection
		
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}
	// 返回应用缓存目录路径
	public String getSDPath() {
		// Despite the method name, this returns the app's internal cache directory; each avatar
		// path here is this value plus "/pchCache/logo.jpg".
		return getContext().getCacheDir().getAbsolutePath();
	}
	
	/**
	 * Creates the pchCache directory if it is missing, then writes the bitmap in PNG format at the
	 * given path even when the file name ends in .jpg; PNG is lossless, so the quality value 100
	 * has no effect.
	 */
	private void saveMyBitmap(String bitName, Bitmap mBitmap) {
		File f = new File(bitName);
		File path = new File(getSDPath()+("/pchCache/"));
		if(!path.exists()){
			path.mkdirs();
		}
		try {
			f.createNewFile();
		} catch (IOException e) {
			S.out( e.toString());
		}
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The request URL comes from MD5.ImageSign, built from a map holding only uid plus the Base64
	 * text. The POST body is the logo file itself, sent as application/x-png, not the Base64
	 * string.
	 */
	private  void HttpImage(String B64,String uid) {
    	
    	HashMap<String, String> list = new HashMap<String, String>();
    	list.put("uid", uid);
    	String API = MD5.ImageSign(list,B64);
    	S.out("穿过来的是："+API);
        RequestParams params = new RequestParams();      
		FileUploadEntity  fileUploadEntity = new FileUploadEntity(new File(getSDPath()+("/pchCache/logo.jpg")), "application/x-png");
		
		params.setBodyEntity(fileUploadEntity);
	      HttpUtils http = new HttpUtils();
          

	      http.send(HttpRequest.HttpMethod.POST, API, params, new RequestCallBack<String>() {

	          @Override
	          public void onSuccess(ResponseInfo<String> responseInfo) {
	              String result = responseInfo.result;
	              S.out("11111"+result);
	              UserInfo userinfo = FxService.getUserInfo();
	      		  // On success, the current profile fields are sent back through HttpUpdate, which
	      		  // refreshes the stored UserInfo. The progress dialog stays open until that
	      		  // second request answers.
	      		  HttpUpdate(userinfo.getUid(), userinfo.getNickName(), userinfo.getBirth(), userinfo.getSex());
	          }

	          @Override
	          public void onFailure(HttpException error, String msg) {
	     	   S.out("error"+msg);
	     	   Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	     	   ShowProgressDialog.ShowProgressOff();
	          }
	      });
	}
	
	@SuppressLint("NewApi")
	 public String Bitmap2StrByBase64(Bitmap bit){ 
         ByteArrayOutputStream bos=new ByteArrayOutputStream(); 
         bit.compress(Bitmap.CompressFormat.JPEG, 40, bos);
         byte[] bytes=bos.toByteArray(); 
         return Base64.encodeToString(bytes, Base64.DEFAULT); 
     } 
	/**
	 * Decodes an image file at a filesystem path and returns null if opening or reading the file
	 * throws an IOException.
	 */
	public static Bitmap getLoacalBitmap(String url) {
        Bitmap bitmap = null;
         try {
              FileInputStream fis = new FileInputStream(url);
              bitmap = BitmapFactory.decodeStream(fis);  // 把流转化为Bitmap图片        
              fis.close();
              return bitmap;
         } catch (IOException e) {
              e.printStackTrace();
              return null;
         }
    }
	@SuppressLint("NewApi")
	public static Bitmap convertStringToIcon(String st)
    {
        Bitmap bitmap = null;
        try
        {
            byte[] bitmapArray;
            bitmapArray = Base64.decode(st, Base64.DEFAULT);
            bitmap =
                    BitmapFactory.decodeByteArray(bitmapArray, 0,
                            bitmapArray.length);
        }
        catch (Exception e)
        {
        }
        return bitmap;
    }
	
	@Override
	public void onDetach() {
		super.onDetach();
		FxService.initFxService().showFloatView(getActivity(),true);
		getActivity().finish();
		

	}
	@SuppressLint("NewApi")
	public static String encodeBase64File(String path) throws Exception {  
	   File  file = new File(path);  
	   FileInputStream inputFile = new FileInputStream(file);  
	   byte[] buffer = new byte[(int)file.length()];  
	   inputFile.read(buffer);  
	   inputFile.close();  
	   return Base64.encodeToString( buffer, Base64.NO_WRAP );  
	} 
	
	/**
	 * Builds a signed GET URL with MD5.createSign from gid, cmd and the four profile fields;
	 * connect and socket timeouts are both 5000 ms.
	 */
	private void HttpUpdate(String Uid,String nickname,String birth,String sex) {
    	
    	HashMap<String, String> list = new HashMap<String, String>();
        list.put("gid", Constant.swb.getAppId());
        list.put("cmd", "BI.SDKApi.Update");
        list.put("uid", Uid);
        list.put("nickname",nickname);
        list.put("birth", birth);
        list.put("sex", sex);
        
    	String API  = MD5.createSign( list);
    	S.out("穿过来的是："+API);
			HttpUtils http = new HttpUtils();
			 http.configCurrentHttpCacheExpiry(5*1000);
		       //设置超时时间
		       http.configTimeout(5*1000);
		       http.configSoTimeout(5*1000);
		       // This overrides the 5-second expiry set above, so responses from this client are
		       // not served from its cache.
		       http.configCurrentHttpCacheExpiry(0);

			 http.send(HttpRequest.HttpMethod.GET, API,
					    new RequestCallBack<String>() {

					    @Override
					    public void onSuccess(ResponseInfo<String> responseInfo) {
					    String result = responseInfo.result;
					    ShowProgressDialog.ShowProgressOff();
					    try {
							// The reply holds an "Exception" message, where an empty string means
							// success, and a "Content" string that is parsed again as JSON. A new
							// UserInfo is built and stored before the message is checked, so the
							// profile is replaced even when a message is shown. A missing key
							// throws JSONException, which leaves the previous UserInfo in place.
							JSONObject jsonObject = new JSONObject(result);
							
							String code = jsonObject.getString("Exception");
							S.out(jsonObject.toString());
							String data = jsonObject.getString("Content");
							JSONObject ObjData = new JSONObject(data);
					
		                    UserInfo userinfo = new UserInfo();
					    	
					    	userinfo.setBirth(ObjData.getString("Birth"));
					    	userinfo.setPhone(ObjData.getString("Phone"));
					    	userinfo.setPartnerToken(ObjData.getString("PartnerToken"));
					    	userinfo.setEmail(ObjData.getString("Email"));
					    	userinfo.setPartnerUid(ObjData.getString("PartnerUid"));
					    	userinfo.setNickName(ObjData.getString("NickName"));
					    	userinfo.setImageUrl(ObjData.getString("ImageUrl"));
					    	userinfo.setUserName(ObjData.getString("UserName"));
					    	userinfo.setToken(ObjData.getString("Token"));
					    	userinfo.setIsBind(ObjData.getString("IsBind"));
					    	userinfo.setUid(ObjData.getString("Uid"));
					    	userinfo.setIsUpdate(ObjData.getString("IsUpdate"));
					    	userinfo.setSex(ObjData.getString("Sex"));
					    	userinfo.setPartnerId(ObjData.getString("PartnerId"));
					    	userinfo.setIsSecure(ObjData.getString("IsSecure"));
					    	FxService.setUserInfo(userinfo);  
					    	if (code.equals("")) {
					    		ShowProgressDialog.ShowProgressOff();
							}else {
								Toast.makeText(getActivity(),code, Toast.LENGTH_SHORT).show();
								}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					    
					    }

					    @Override
					    public void onFailure(HttpException error, String msg) {
					    	S.out(msg);
					    	Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
					    	ShowProgressDialog.ShowProgressOff();
					    }
					});
	    	
	    }
	
	private void httpDeleteUser(String user,String pwd) {
    	
    	// MD5.createSignPost receives the empty params together with the map and returns the URL
    	// to post to. Timeouts are 3000 ms, and the raw response or error message is shown as a
    	// toast.
    	HashMap<String, String> list = new HashMap<String, String>();
        list.put("gid", Constant.swb.getAppId());
        list.put("cmd", "BI.TestApi.DeleteUser");
        list.put("username", user);
        list.put("password", pwd);
        RequestParams params = new RequestParams();
        String API  = MD5.createSignPost(list, params);
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(3*1000);
	       //设置超时时间
	       http.configTimeout(3*1000);
	       http.configSoTimeout(3*1000);
	       http.send(HttpRequest.HttpMethod.POST, API, params,
			    new RequestCallBack<String>() {
			    @Override
			    public void onSuccess(ResponseInfo<String> responseInfo) {
			    	String result = responseInfo.result;
			        Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
			    }
			    @Override
			    public void onFailure(HttpException error, String msg) {
			    	Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
			    }
			});
	    	
	    }
	
}
