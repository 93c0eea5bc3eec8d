/*
 * Runs the SDK's login entry screen and every login path it starts against the backend. On
 * creation it reads the last login kind and credentials from preferences and, if found, replays
 * that login at once. Otherwise a click first passes an overlay-permission check, whose answer is
 * stored under "window", and then btnEvent opens quick login, the account or register screens, or
 * VK or Facebook login. Each backend call signs a parameter map into a URL through the MD5
 * helpers. A response whose "Exception" text is empty fills a UserInfo for FxService, reports to
 * SDKManager, starts the floating service and finishes the screen. A third-party login with
 * IsUpdate other than "1" chains UpdateByThird and then BindByThird, sharing the cmd, ptoken,
 * sname and simage fields.
 */
package com.jaldedex.jlsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Profile;
import com.jaldedex.jlsdk.MQVKFacebook.initSDK;
import com.jaldedex.jlsdk.base.UserInfo;
import com.jaldedex.jlsdk.utils.CustomDialog;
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
import com.jaldedex.xutils.http.client.entity.FileUploadEntity;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.api.VKResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.UUID;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;

import org.json.JSONException;
import org.json.JSONObject;

public class JLMainActivity extends FragmentActivity implements
		View.OnClickListener {

	private static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 10086;
	private Button btn_thirdparty_logins;
	private Button btn_quick_logon;
	private TextView tv_thirdparty_register;
	private TextView tv_thirdparty_agreement;
	private RelativeLayout rlt_thirdparty_vk;
	private RelativeLayout rlt_thirdparty_facebook;
	/**
	 * The fields from login through ptoken are filled from preferences in init3views so BtnLogin
	 * can replay the last login; cmd and ptoken are also overwritten by HttpThirdParty and the
	 * provider callbacks.
	 */
	String login;
	String pwd;
	String name;
	String pid;
	String puid;
	String cmd;
	String ptoken;
	/**
	 * Set only in doFailSomething, which generates a random identifier when the permission request
	 * is denied.
	 */
	private String uuid;
	/**
	 * Picture URL taken from the VK or Facebook profile; when non-empty, HttpToUpdate puts it in
	 * place of the server's ImageUrl.
	 */
	private String simage;
	private String spuid;
	/**
	 * File name under the cache directory's pchCache folder; HttpImage uploads this file.
	 */
	private String HEADIMAGE = "HeadImage.jpg";
	public Boolean ok = false;
	/**
	 * Points at the most recently created instance; HttpLogin finishes it on success, and
	 * onDestroy clears it only if it still points at the instance being destroyed.
	 */
	public static JLMainActivity sInstance = null;
	private static final String[] sMyScope = new String[]{
		"friends",
		"wall",
		"photos",
		"nohttps",
		"messages",
		"docs",
		"groups"};
	/**
	 * Request code for the overlay settings screen; onActivityResult handles only results carrying
	 * this code.
	 */
	private static final int REQUEST_CODE = 10087;
    /**
     * Id of the last clicked view, kept so the delayed paths (the dialog buttons, the settings
     * result and the polling timer) can replay btnEvent for the same click.
     */
    private int vid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView, otherwise the platform throws
		// an AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		sInstance=this;
		
		setContentView(R.layout.fff2);
		// eventName is an instance field with an initializer, so it already holds its value when
		// onCreate runs even though it is declared further down.
		Constant.HttpEvent(eventName, "界面初始化完成");
		// Binds the views and may immediately start an automatic login if a previous one is
		// stored.
		init3views();
	}
	/**
	 * Opens the system screen where the user grants drawing over other apps for this package; the
	 * answer comes back through onActivityResult with REQUEST_CODE. The dialog caller catches any
	 * exception from this launch and continues with "window" set to "off".
	 */
	private void requestAlertWindowPermission() {
		Intent intent = new Intent(
				Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
		intent.setData(Uri.parse("package:"+getPackageName()));
		startActivityForResult(intent, REQUEST_CODE);
		
	}
	final int PERMISSION_REQUEST_CALL= 10001;
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		// Hands the result to PermissionGen, which dispatches to annotated methods such as
		// doFailSomething for request code 100.
		PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}
	/**
	 * On denial of the request with code 100, a random UUID becomes Constant.Idstr, which every
	 * request sends as "idfa", and is saved under "uuid"; the views are then bound so the screen
	 * still works.
	 */
	@PermissionFail(requestCode = 100)
	public void doFailSomething(){
		uuid = UUID.randomUUID().toString();		
		SPUtils.put(JLMainActivity.this, "uuid", uuid);
		Constant.Idstr = uuid;
		init3views();
	}
	/**
	 * Writes the string's bytes in the platform default charset to a private app file;
	 * MODE_PRIVATE replaces earlier content instead of appending. Errors are only printed, and the
	 * stream is closed in finally.
	 */
	public void save(String fileName,String content) {
		FileOutputStream fos = null;
		try {
			fos = JLMainActivity.this.openFileOutput(fileName, Context.MODE_PRIVATE);
			fos.write(content.getBytes());
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Reads the whole private file in 1024-byte chunks into a growing buffer and logs the text;
	 * nothing is returned, and a missing file only prints a stack trace.
	 */
	public void read(String fileName) {
		FileInputStream fis = null;
		try {
			fis = JLMainActivity.this.openFileInput(fileName);
			byte[] buffer = new byte[1024];
			int len = 0;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			while ((len = fis.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			String content = new String(bos.toByteArray());
			S.out("获取保存的数据" + content);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void init3views() {
		btn_thirdparty_logins = (Button) findViewById(R.id.btn_thirdparty_logins);
		btn_quick_logon = (Button) findViewById(R.id.btn_fff_logon);
		tv_thirdparty_register = (TextView) findViewById(R.id.tv_thirdparty_register);
		tv_thirdparty_agreement = (TextView) findViewById(R.id.tv_thirdparty_agreement);
		rlt_thirdparty_vk = (RelativeLayout) findViewById(R.id.rlt_thirdparty_vk);
		rlt_thirdparty_facebook = (RelativeLayout) findViewById(R.id.rlt_thirdparty_facebook);

		rlt_thirdparty_vk.setOnClickListener(this);
		rlt_thirdparty_facebook.setOnClickListener(this);
		tv_thirdparty_agreement.setOnClickListener(this);
		btn_quick_logon.setOnClickListener(this);
		btn_thirdparty_logins.setOnClickListener(this);
		tv_thirdparty_register.setOnClickListener(this);
		// A stored "login" value means an earlier login succeeded, so the buttons are relabelled
		// to continue or change account. Each other field is overwritten only when its key exists,
		// so a missing key leaves the field null.
		if (SPUtils.getAll(JLMainActivity.this).get("login")!=null) {
			btn_quick_logon.setText(R.string.BUTTON_LOGIN_CONTINUE);
			btn_thirdparty_logins.setText(R.string.BUTTON_LOGIN_CHANGE_ACCOUNT);
			login= SPUtils.getAll(JLMainActivity.this).get("login").toString();
			if (SPUtils.getAll(JLMainActivity.this).get("name")!=null) {
				name= SPUtils.getAll(JLMainActivity.this).get("name").toString();
			}
			if (SPUtils.getAll(JLMainActivity.this).get("pwd")!=null) {
				pwd= SPUtils.getAll(JLMainActivity.this).get("pwd").toString();
			}
			if (SPUtils.getAll(JLMainActivity.this).get("cmd")!=null) {
				cmd= SPUtils.getAll(JLMainActivity.this).get("cmd").toString();
			}
			if (SPUtils.getAll(JLMainActivity.this).get("pid")!=null) {
				pid= SPUtils.getAll(JLMainActivity.this).get("pid").toString();
			}
			if (SPUtils.getAll(JLMainActivity.this).get("puid")!=null) {
				puid= SPUtils.getAll(JLMainActivity.this).get("puid").toString();
			}
			if (SPUtils.getAll(JLMainActivity.this).get("ptoken")!=null) {
				ptoken= SPUtils.getAll(JLMainActivity.this).get("ptoken").toString();
			}
		}
		// Called whether or not a login was stored; BtnLogin does its own checks and returns
		// without action when there is nothing to replay.
		BtnLogin();
	}
	@Override
	public void onClick(View v) {
		// Stored in the field rather than passed along, because the dialog buttons,
		// onActivityResult and the timer need the same id later.
		vid = v.getId();
		// Settings.canDrawOverlays exists only from API 23, so older versions skip the check and
		// record "on".
		if (Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP_MR1) {
			if (Settings.canDrawOverlays(this)) {
		        SPUtils.put(JLMainActivity.this, "window", "on");
				btnEvent(vid);
			}else {
				// Once the user has answered, the stored value suppresses the dialog; "on" and
				// "off" both continue the click the same way, while any other stored value drops
				// the click.
				if (SPUtils.contains(JLMainActivity.this, "window")) {				
					switch (SPUtils.getAll(JLMainActivity.this).get("window").toString()) {
					case "on":
						btnEvent(vid);
						break;
					case "off":
						btnEvent(vid);
						break;
					default:
						break;
					}
				}else {
					// First click without the permission and without a stored answer: the positive
					// button opens the settings screen and the click continues later in
					// onActivityResult; the negative button records "off" and continues at once.
					CustomDialog.Builder builder = new CustomDialog.Builder(
							JLMainActivity.this);
					builder.setMessage(getString(R.string.OPEN_WINDOW));
					builder.setTitle(getString(R.string.PROMPT));
					builder.setPositiveButton(getString(R.string.OK),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									try {
										requestAlertWindowPermission();
									} catch (Exception e) {
										SPUtils.put(JLMainActivity.this, "window", "off");
										btnEvent(vid);
									}
									dialog.dismiss();
								}
							});
					builder.setNegativeButton(getString(R.string.IGNORE),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									SPUtils.put(JLMainActivity.this, "window", "off");
									btnEvent(vid);
									dialog.dismiss();
								}
							});
					builder.create().show();
				}						
			}
		}else {
		    SPUtils.put(JLMainActivity.this, "window", "on");
			btnEvent(vid);	
		}
	}
	/**
	 * Shows the progress dialog and starts quick login only with a network; HttpFastLogin checks
	 * the network again itself and closes the dialog on its own failure paths.
	 */
	public void quick(){
		if (NetworkUtils.isNetworkAvailable(JLMainActivity.this)) {
			ShowProgressDialog.ShowProgressOn(JLMainActivity.this, "",
					getResources().getString(R.string.BEING_LOADED), true,
					false, null);
			HttpFastLogin();
		} else {
			ShowProgressDialog.ShowProgressOff();
			Toast.makeText(
					JLMainActivity.this,
					R.string.PLEASE_CHECK_YOUR_NETWORK,
					Toast.LENGTH_LONG).show();
		}
		S.out("onActivityResult granted");
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 从悬浮窗权限设置页返回后检查授权结果
		if (requestCode == REQUEST_CODE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (Settings.canDrawOverlays(this)) {
				SPUtils.put(JLMainActivity.this, "window", "on");
				btnEvent(vid);								
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !Settings.canDrawOverlays(this)) {
				// 最多等待20秒，每秒检查一次授权结果
				final Activity activity = this;
				new CountDownTimer(20000, 1000) {
					@Override
					public void onTick(long millisUntilFinished) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
								&& Settings.canDrawOverlays(activity)) {
							cancel();
							SPUtils.put(JLMainActivity.this, "window", "on");
							btnEvent(vid);
						}
					}
					
					@Override
					public void onFinish() {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
								&& Settings.canDrawOverlays(activity)) {
							SPUtils.put(JLMainActivity.this, "window", "on");
							btnEvent(vid);
						} else {
							SPUtils.put(JLMainActivity.this, "window", "off");
							btnEvent(vid);
						}
					}
				}.start();
			} else {
				SPUtils.put(JLMainActivity.this, "window", "off");
				btnEvent(vid);	
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The check keeps an older instance being destroyed from clearing the reference to a newer
		// one.
		if (sInstance == this) {
			sInstance = null;
		}
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	/**
	 * Returns false for every key without calling super, so none of the activity's default
	 * key-down handling runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
	/**
	 * Reads the file into a buffer sized to its length and returns it as Base64 without line
	 * breaks; the exception from a missing file reaches the caller.
	 */
	@SuppressLint("NewApi")
	public static String encodeBase64File(String path) throws Exception {
		File file = new File(path);
		FileInputStream inputFile = new FileInputStream(file);
		byte[] buffer = new byte[(int) file.length()];
		inputFile.read(buffer);
		inputFile.close();
		return Base64.encodeToString(buffer, Base64.NO_WRAP);
	}

	/**
	 * Writes the bitmap as a JPEG at quality 100 to the pchCache folder under the cache directory;
	 * the folder itself is not created here.
	 */
	private void saveMyBitmap(Bitmap mBitmap, String bitName) {
		File f = new File(getSDPath() + "/pchCache/" + bitName);
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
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
	 * Blocking GET with a 5-second connect timeout; it returns null for any status other than 200,
	 * and as a network call it cannot run on the main thread.
	 */
	private android.graphics.Bitmap getBitmap(String path) throws IOException {
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5000);
		conn.setRequestMethod("GET");
		android.graphics.Bitmap bitmap = null;
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			// 把服务器返回的流转换成与本地的图片
			InputStream inputStream = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(inputStream);
		}
		return bitmap;
	}

	/**
	 * Returns the app's internal cache directory, the base of the pchCache paths used by
	 * saveMyBitmap and HttpImage.
	 */
	private String getSDPath() {
		return getCacheDir().getAbsolutePath();
		}

	/**
	 * MD5.ImageSign builds the signed upload URL from the uid and the Base64 text; the request
	 * body is the cached HeadImage.jpg file, not B64. On success the flow continues with
	 * HttpToUpdate, and a failure is only logged.
	 */
	private void HttpImage(String B64,String uid, final String puid, final String pid) {
		HashMap<String, String> list = new HashMap<String, String>();
		list.put("uid", uid);
		String API = MD5.ImageSign(list, B64);
		S.out("穿过来的是：" + API);
		RequestParams params = new RequestParams();
		FileUploadEntity fileEntity = new FileUploadEntity(new File(getSDPath()
				+ "/pchCache/" + HEADIMAGE), "application/x-png");
		params.setBodyEntity(fileEntity);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, API, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						HttpToUpdate(puid, pid);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						S.out("error" + msg);
					}
				});
	}

	/**
	 * Account login by POST. MD5.createSignPost receives the params object that is later sent as
	 * the body and returns the URL. The map carries the app id, the command, the device identifier
	 * and the typed credentials.
	 */
	private void HttpLogin(String name, String pwd) {
		HashMap<String, String> list = new HashMap<String, String>();
		list.put("gid", Constant.swb.getAppId());
		list.put("cmd", "BI.SDKApi.Login");
		list.put("idfa", Constant.Idstr);
		list.put("username", name);
		list.put("password", pwd);
		RequestParams params = new RequestParams();
		String API = MD5.createSignPost(list, params);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, API, params,
				new RequestCallBack<String>() {
					private int hResult;

					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						// The progress dialog is closed before parsing, so it also goes away when
						// the response is not valid JSON.
						ShowProgressDialog.ShowProgressOff();
						try {
							JSONObject jsonObject = new JSONObject(result);
							S.out("result-----------------" + result);
							// An empty "Exception" string means success; any other text is shown
							// to the user. A missing key throws a JSONException, which is only
							// printed.
							String code = jsonObject.getString("Exception");
							if (code.equals("")) {
								Constant.HttpEvent("账号登录", "成功");
								String data = jsonObject.getString("Content");

								JSONObject ObjData = new JSONObject(data);
								UserInfo userInfo = new UserInfo();
								userInfo.setBirth(ObjData
										.getString("Birth"));
								userInfo.setBirth(ObjData
										.getString("Birth"));
								userInfo.setPhone(ObjData
										.getString("Phone"));
								userInfo.setPartnerToken(ObjData
										.getString("PartnerToken"));
								userInfo.setEmail(ObjData
										.getString("Email"));
								userInfo.setPartnerUid(ObjData
										.getString("PartnerUid"));
								userInfo.setNickName(ObjData
										.getString("NickName"));
								userInfo.setImageUrl(ObjData
										.getString("ImageUrl"));
								userInfo.setUserName(ObjData
										.getString("UserName"));
								userInfo.setToken(ObjData
										.getString("Token"));
								userInfo.setIsBind(ObjData
										.getString("IsBind"));
								userInfo.setUid(ObjData.getString("Uid"));
								userInfo.setIsUpdate(ObjData
										.getString("IsUpdate"));
								userInfo.setSex(ObjData.getString("Sex"));
								userInfo.setPartnerId(ObjData
										.getString("PartnerId"));
								userInfo.setIsSecure(ObjData
										.getString("IsSecure"));
								FxService.setUserInfo(userInfo);
								// Recording "user" makes BtnLogin replay an account login on the
								// next start, using the "name" and "pwd" preferences.
								SPUtils.put(JLMainActivity.this, "login", "user");
								SDKManager
										.getInstance()
										.LoginCallback(
												jsonObject,
												ObjData.getString("ImageUrl"));
								Constant.startFxservice(JLMainActivity.this);
								// sInstance may be another instance than this one, so both are
								// finished.
								if (sInstance!=null) {
									sInstance.finish();
								}
								JLMainActivity.this.finish();
								// Known HResult codes map to message resources, for example -11
								// shows the wrong-password text; codes not listed show nothing.
								hResult = jsonObject.getInt("HResult");
								switch (hResult) {
								case -28:
									Toast.makeText(
											JLMainActivity.this,
											R.string.LABEL_ALERT_MESSAGE_REBINDEMAIL_28,
											Toast.LENGTH_SHORT).show();
									break;
								case -26:
									Toast.makeText(
											JLMainActivity.this,
											R.string.LABEL_ALERT_MESSAGE_REBINDEMAIL_,
											Toast.LENGTH_SHORT).show();
									break;
								case -20:
									Toast.makeText(
											JLMainActivity.this,
											R.string.NICKNAME_CANNOT_BE_EMPTY,
											Toast.LENGTH_SHORT).show();
									break;
								case -19:
									Toast.makeText(
											JLMainActivity.this,
											R.string.LABEL_ALERT_MESSAGE_NINETEEN_,
											Toast.LENGTH_SHORT).show();
									break;
								case -18:
									Toast.makeText(
											JLMainActivity.this,
											R.string.FAILED_TO_SEND_TEXT_MESSAGES,
											Toast.LENGTH_SHORT).show();
									break;
								case -17:
									Toast.makeText(
											JLMainActivity.this,
											R.string.THIS_ACCOUNT_HAS_BEEN_BOUND_TO_OTHER_USERS,
											Toast.LENGTH_SHORT).show();
									break;
								case -16:
									Toast.makeText(
											JLMainActivity.this,
											R.string.VERIFICATION_CODE_IS_NOT_CORRECT,
											Toast.LENGTH_SHORT).show();
									break;
								case -13:
									Toast.makeText(
											JLMainActivity.this,
											R.string.EMAIL_HAS_BEEN_REGISTERED,
											Toast.LENGTH_SHORT).show();
									break;
								case -12:
									Toast.makeText(
											JLMainActivity.this,
											R.string.THE_PHONE_NUMBER_IS_REGISTERD,
											Toast.LENGTH_SHORT).show();
									break;
								case -10:
									Toast.makeText(
											JLMainActivity.this,
											R.string.USER_NAME_DOES_NOT_EXIST,
											Toast.LENGTH_SHORT).show();
									break;
								case -11:
									Toast.makeText(
											JLMainActivity.this,
											R.string.USER_PASSWORD_IS_INCORRECT,
											Toast.LENGTH_SHORT).show();
									break;
								case 2:
									Toast.makeText(
											JLMainActivity.this,
											R.string.ACCOUNT_FORMAT_ERROR,
											Toast.LENGTH_SHORT).show();
									break;

								default:
									break;
								}
								JLMainActivity.this.finish();
							} else {
								// On failure the server's own message is shown, and the HResult is
								// appended to the reported event.
								Toast.makeText(JLMainActivity.this, code,
										Toast.LENGTH_SHORT).show();
								Constant.HttpEvent(
										"账号登录",
										"失败"
												+ jsonObject.getInt("HResult"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error,
							String msg) {
						S.out(msg);
						ShowProgressDialog.ShowProgressOff();
					}
				});
	}

	/**
	 * Quick login by GET, identified only by the app id, the "idfa" identifier and the Android id,
	 * with no user credentials.
	 */
	private void HttpFastLogin() {
		if (NetworkUtils.isNetworkAvailable(this)) {
			HashMap<String, String> list = new HashMap<String, String>();
			list.put("gid", Constant.swb.getAppId());
			list.put("cmd", "BI.SDKApi.QuickStart");
			list.put("idfa", Constant.Idstr);
			list.put("duid", Constant.androidId);
			String API = MD5.createSign(list);
			S.out("穿过来的是：" + API);
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.GET, API,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(
								ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							ShowProgressDialog.ShowProgressOff();
							try {
								JSONObject jsonObject = new JSONObject(result);
								S.out("result-----------------" + result);
								String code = jsonObject
										.getString("Exception");
								int hResult = jsonObject.getInt("HResult");
								if (code.equals("")) {
									String data = jsonObject
											.getString("Content");
									// Stores "kuaijie" before the profile is parsed, so BtnLogin
									// replays quick login on the next start even if parsing below
									// fails.
									SPUtils.put(JLMainActivity.this, "login", "kuaijie");
									Constant.HttpEvent("快捷登录", "成功");
									JSONObject ObjData = new JSONObject(data);
									UserInfo userInfo = new UserInfo();
									userInfo.setBirth(ObjData
											.getString("Birth"));
									userInfo.setBirth(ObjData
											.getString("Birth"));
									userInfo.setPhone(ObjData
											.getString("Phone"));
									userInfo.setPartnerToken(ObjData
											.getString("PartnerToken"));
									userInfo.setEmail(ObjData
											.getString("Email"));
									userInfo.setPartnerUid(ObjData
											.getString("PartnerUid"));
									userInfo.setNickName(ObjData
											.getString("NickName"));
									userInfo.setImageUrl(ObjData
											.getString("ImageUrl"));
									userInfo.setUserName(ObjData
											.getString("UserName"));
									userInfo.setToken(ObjData
											.getString("Token"));
									userInfo.setIsBind(ObjData
											.getString("IsBind"));
									userInfo.setUid(ObjData.getString("Uid"));
									userInfo.setIsUpdate(ObjData
											.getString("IsUpdate"));
									userInfo.setSex(ObjData.getString("Sex"));
									userInfo.setPartnerId(ObjData
											.getString("PartnerId"));
									userInfo.setIsSecure(ObjData
											.getString("IsSecure"));
									FxService.setUserInfo(userInfo);
									Constant.HttpEvent(eventName, "快捷登录成功");
									// The floating view is shown for this activity before the
									// service starts, and the activity finishes last.
									FxService.initFxService().showFloatView(
											JLMainActivity.this, true);
									Constant.startFxservice(JLMainActivity.this);
									SDKManager
											.getInstance()
											.LoginCallback(
													jsonObject,
													ObjData.getString("ImageUrl"));
									JLMainActivity.this.finish();
								} else {
									Toast.makeText(JLMainActivity.this,
											code, Toast.LENGTH_SHORT).show();
									Constant.HttpEvent("快捷登录", "失败" + hResult);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(HttpException error,
								String msg) {
							S.out(msg);
							ShowProgressDialog.ShowProgressOff();
						}
					});
		} else {
			ShowProgressDialog.ShowProgressOff();
			Toast.makeText(this, R.string.PLEASE_CHECK_YOUR_NETWORK,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * pid names the provider ("VK" or "Facebook" from btnEvent), puid is the provider's user id
	 * and ptoken its access token; all are sent with the command in a signed GET.
	 */
	public void HttpThirdParty(final String cmd, final String puid, final String ptoken,
			final String pid) {
		this.cmd = cmd; // 更新(HttpToUpdate)和绑定(HttpBindByThird)用这次的命令和令牌
		this.ptoken = ptoken;
		HashMap<String, String> list = new HashMap<String, String>();
		list.put("gid", Constant.swb.getAppId());
		list.put("cmd", cmd);
		list.put("idfa", Constant.Idstr);
		list.put("pid", pid);
		list.put("puid", puid);
		list.put("ptoken", ptoken);
		list.put("duid", Constant.androidId);
		String API = MD5.createSign(list);
		HttpUtils http = new HttpUtils();
		// Sets the cache expiry for this request to zero, so a repeat call with the same signed
		// URL is not answered from the HTTP cache.
		http.configCurrentHttpCacheExpiry(0);
		http.send(HttpRequest.HttpMethod.GET, API,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						ShowProgressDialog.ShowProgressOff();
						try {
							JSONObject jsonObject = new JSONObject(result);

							S.out("result-----------------" + result);
							String code = jsonObject.getString("Exception");
							int hResult = jsonObject.getInt("HResult");
							if (code.equals("")) {
								Constant.HttpEvent("第三方登录" + pid, "成功");
								String data = jsonObject.getString("Content");
								JSONObject ObjData = new JSONObject(data);
								String IsUpdate = ObjData.getString("IsUpdate");
								ObjData.getString("Uid");
								// The provider credentials are stored before the IsUpdate branch,
								// so the next start replays LoginByThird even if the update and
								// bind chain fails.
								SPUtils.put(JLMainActivity.this, "login", "BindByThird");
								SPUtils.put(JLMainActivity.this, "cmd", cmd);
								SPUtils.put(JLMainActivity.this, "pid", pid);
								SPUtils.put(JLMainActivity.this, "puid", puid);
								SPUtils.put(JLMainActivity.this, "ptoken", ptoken);
								// With IsUpdate "1" the login completes here. Any other value goes
								// to HttpToUpdate, whose success calls HttpBindByThird, which then
								// finishes the screen.
								if (IsUpdate.equals("1")) {
									UserInfo userInfo = new UserInfo();
									userInfo.setBirth(ObjData
											.getString("Birth"));
									userInfo.setPhone(ObjData
											.getString("Phone"));
									userInfo.setPartnerToken(ObjData
											.getString("PartnerToken"));
									userInfo.setEmail(ObjData
											.getString("Email"));
									userInfo.setPartnerUid(ObjData
											.getString("PartnerUid"));
									userInfo.setNickName(ObjData
											.getString("NickName"));
									userInfo.setImageUrl(ObjData
											.getString("ImageUrl"));
									userInfo.setUserName(ObjData
											.getString("UserName"));
									userInfo.setToken(ObjData
											.getString("Token"));
									userInfo.setIsBind(ObjData
											.getString("IsBind"));
									userInfo.setUid(ObjData.getString("Uid"));
									userInfo.setIsUpdate(ObjData
											.getString("IsUpdate"));
									userInfo.setSex(ObjData.getString("Sex"));
									userInfo.setPartnerId(ObjData
											.getString("PartnerId"));
									userInfo.setIsSecure(ObjData
											.getString("IsSecure"));
									FxService.setUserInfo(userInfo);
									SDKManager
											.getInstance()
											.LoginCallback(
													jsonObject,
													ObjData.getString("ImageUrl"));
									JLMainActivity.this.finish();
									Constant.startFxservice(JLMainActivity.this);
								} else {
									HttpToUpdate(puid, pid);
								}

							} else {
								Toast.makeText(JLMainActivity.this, code,
										Toast.LENGTH_SHORT).show();
								Constant.HttpEvent("第三方登录" + pid, "失败" + hResult);
								ShowProgressDialog.ShowProgressOff();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						S.out(msg);
						ShowProgressDialog.ShowProgressOff();
					}
				});
	}

	/**
	 * Binds the provider account with a fixed command; its success path repeats the finishing
	 * steps of a direct third-party login.
	 */
	public void HttpBindByThird(final String puid, final String ptoken, final String pid) {
		HashMap<String, String> list = new HashMap<String, String>();
		list.put("gid", Constant.swb.getAppId());
		list.put("cmd", "BI.SDKApi.BindByThird");
		list.put("idfa", Constant.Idstr);
		list.put("pid", pid);
		list.put("puid", puid);
		list.put("ptoken", ptoken);
		list.put("duid", Constant.androidId);
		String API = MD5.createSign(list);
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(0);
		http.send(HttpRequest.HttpMethod.GET, API,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						ShowProgressDialog.ShowProgressOff();
						try {
							JSONObject jsonObject = new JSONObject(result);

							S.out("result-----------------" + result);
							String code = jsonObject.getString("Exception");
							int hResult = jsonObject.getInt("HResult");
							if (code.equals("")) {
								Constant.HttpEvent("第三方登录" + pid, "成功");
								String data = jsonObject.getString("Content");
								JSONObject ObjData = new JSONObject(data);
								ObjData.getString("IsUpdate");
								ObjData.getString("Uid");
								SPUtils.put(JLMainActivity.this, "login", "BindByThird");
								// Saves the cmd field, not a parameter; HttpThirdParty last set
								// it, and BtnLogin replays with LoginByThird in any case.
								SPUtils.put(JLMainActivity.this, "cmd", cmd);
								SPUtils.put(JLMainActivity.this, "pid", pid);
								SPUtils.put(JLMainActivity.this, "puid", puid);
								SPUtils.put(JLMainActivity.this, "ptoken", ptoken);
								UserInfo userInfo = new UserInfo();
								userInfo.setBirth(ObjData.getString("Birth"));
								userInfo.setPhone(ObjData.getString("Phone"));
								userInfo.setPartnerToken(ObjData
										.getString("PartnerToken"));
								userInfo.setEmail(ObjData.getString("Email"));
								userInfo.setPartnerUid(ObjData
										.getString("PartnerUid"));
								userInfo.setNickName(ObjData
										.getString("NickName"));
								userInfo.setImageUrl(ObjData
										.getString("ImageUrl"));
								userInfo.setUserName(ObjData
										.getString("UserName"));
								userInfo.setToken(ObjData.getString("Token"));
								userInfo.setIsBind(ObjData.getString("IsBind"));
								userInfo.setUid(ObjData.getString("Uid"));
								userInfo.setIsUpdate(ObjData
										.getString("IsUpdate"));
								userInfo.setSex(ObjData.getString("Sex"));
								userInfo.setPartnerId(ObjData
										.getString("PartnerId"));
								userInfo.setIsSecure(ObjData
										.getString("IsSecure"));
								FxService.setUserInfo(userInfo);
								SDKManager.getInstance().LoginCallback(
										jsonObject,
										ObjData.getString("ImageUrl"));
								JLMainActivity.this.finish();
								Constant
										.startFxservice(JLMainActivity.this);

							} else {
								Toast.makeText(JLMainActivity.this, code,
										Toast.LENGTH_SHORT).show();
								Constant.HttpEvent("第三方登录" + pid, "失败" + hResult);
								ShowProgressDialog.ShowProgressOff();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						S.out(msg);
						ShowProgressDialog.ShowProgressOff();
					}
				});
	}

	/**
	 * Display name from the provider callback, sent by HttpToUpdate with every space removed, for
	 * example "Ann Lee" becomes "AnnLee".
	 */
	private String sname = "";

	/**
	 * Sends profile data for the provider account: the nickname from sname, and fixed birth and
	 * sex values.
	 */
	private void HttpToUpdate(final String puid, final String pid) {
		HashMap<String, String> list = new HashMap<String, String>();
		list.put("gid", Constant.swb.getAppId());
		list.put("cmd", "BI.SDKApi.UpdateByThird");
		list.put("idfa", Constant.Idstr);
		list.put("pid", pid);
		list.put("puid", puid);
		list.put("duid", Constant.androidId);
		list.put("birth", "1990-01-01");
		list.put("nickname", sname.replace(" ", ""));
		list.put("sex", "1");
		String API = MD5.createSign(list);
		S.out("第三方数据更新：" + API);
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(0);
		http.send(HttpRequest.HttpMethod.GET, API,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						ShowProgressDialog.ShowProgressOff();
						try {
							JSONObject jsonObject = new JSONObject(result);
							S.out("result-----------------" + result);
							String code = jsonObject.getString("Exception");
							if (code.equals("")) {
								String data = jsonObject.getString("Content");
								JSONObject ObjData = new JSONObject(data);
								UserInfo userInfo = new UserInfo();
								userInfo.setBirth(ObjData.getString("Birth"));
								userInfo.setPhone(ObjData.getString("Phone"));
								userInfo.setPartnerToken(ObjData
										.getString("PartnerToken"));
								userInfo.setEmail(ObjData.getString("Email"));
								userInfo.setPartnerUid(ObjData
										.getString("PartnerUid"));
								userInfo.setNickName(ObjData
										.getString("NickName"));
								userInfo.setImageUrl(ObjData
										.getString("ImageUrl"));
								userInfo.setUserName(ObjData
										.getString("UserName"));
								userInfo.setToken(ObjData.getString("Token"));
								userInfo.setIsBind(ObjData.getString("IsBind"));
								userInfo.setUid(ObjData.getString("Uid"));
								userInfo.setIsUpdate(ObjData
										.getString("IsUpdate"));
								userInfo.setSex(ObjData.getString("Sex"));
								userInfo.setPartnerId(ObjData
										.getString("PartnerId"));
								userInfo.setIsSecure(ObjData
										.getString("IsSecure"));
								// Only a non-empty provider picture replaces the server's
								// ImageUrl; an empty or null simage keeps the server value.
								if (!TextUtils.isEmpty(simage)) {
									userInfo.setImageUrl(simage);
								}
								FxService.setUserInfo(userInfo);
								// Binding uses the ptoken field, which HttpThirdParty or the
								// provider callback set before this chain began.
								HttpBindByThird(puid, ptoken, pid);
								FxService.initFxService().showFloatView(
										JLMainActivity.this, true);

							} else {
								Toast.makeText(JLMainActivity.this, code,
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A network failure closes the dialog without a message, and the bind step
						// is not attempted.
						ShowProgressDialog.ShowProgressOff();
					}
				});
	}

	/**
	 * Event category reported by onCreate, quick login and every click in btnEvent.
	 */
	private String eventName = "首页登录";

	/**
	 * Replays the login stored in preferences; "login" must exist and be non-empty, and an unknown
	 * value does nothing.
	 */
	private void BtnLogin(){
		if (SPUtils.getAll(JLMainActivity.this).get("login")!=null&&!TextUtils.isEmpty(login)) {
			switch (login) {
				case "user":
					// The replay is skipped only when both name and pwd are empty; with one of
					// them present it still sends the request.
					if (TextUtils.isEmpty(name) && TextUtils.isEmpty(pwd)) {
						break;
					} else {
						if (NetworkUtils.isNetworkAvailable(JLMainActivity.this)) {
							ShowProgressDialog.ShowProgressOn(JLMainActivity.this, "",
									getResources().getString(R.string.BEING_LOADED), true,
									false, null);
							HttpLogin(name, pwd);
						} else {
							ShowProgressDialog.ShowProgressOff();
							Toast.makeText(
									JLMainActivity.this,
									R.string.PLEASE_CHECK_YOUR_NETWORK,
									Toast.LENGTH_LONG).show();
						}
						break;
					}
				case "kuaijie":
					if (NetworkUtils.isNetworkAvailable(JLMainActivity.this)) {
						ShowProgressDialog.ShowProgressOn(JLMainActivity.this, "",
								getResources().getString(R.string.BEING_LOADED), true,
								false, null);
						HttpFastLogin();
					} else {
						ShowProgressDialog.ShowProgressOff();
						Toast.makeText(
								JLMainActivity.this,
								R.string.PLEASE_CHECK_YOUR_NETWORK,
								Toast.LENGTH_LONG).show();
					}
					break;
				case "BindByThird":
					// Skipped only when all four values are empty. Unlike the other cases there is
					// no network check here, so a failure arrives in onFailure, which closes the
					// dialog.
					if (TextUtils.isEmpty(cmd) && TextUtils.isEmpty(puid) && TextUtils.isEmpty(ptoken) && TextUtils.isEmpty(pid)) {
						break;
					} else {
						ShowProgressDialog.ShowProgressOn(JLMainActivity.this, "",
								getResources().getString(R.string.BEING_LOADED), true,
								false, null);
						// Always replays with the LoginByThird command, whatever cmd value was
						// stored.
						HttpThirdParty("BI.SDKApi.LoginByThird", puid, ptoken, pid);
						break;
					}

				default:
					break;

			}

		}

	}
	/**
	 * Maps the clicked view id to its action. The agreement, account and register ids open
	 * DetailedFragment with a "demo" extra naming the page.
	 */
	private void btnEvent(int vid) {
		String EventData = "";
		if (vid == R.id.tv_thirdparty_agreement) {
			EventData = "用户协议";
			Intent intent = new Intent(JLMainActivity.this,
					DetailedFragment.class);
			intent.putExtra("demo", "UserAgreement");
			startActivity(intent);
		} else if (vid == R.id.btn_fff_logon) {
			EventData = "快捷登录";	
			quick();
		} else if (vid == R.id.btn_thirdparty_logins) {
			EventData = "跳转账号登录页面";
			Intent intent = new Intent(JLMainActivity.this,
					DetailedFragment.class);
			intent.putExtra("demo", "login");
			startActivity(intent);
		} else if (vid == R.id.tv_thirdparty_register) {
			EventData = "跳转注册页面";
			Intent intent = new Intent(JLMainActivity.this,
					DetailedFragment.class);
			intent.putExtra("demo", "register");
			startActivity(intent);
		} else if (vid == R.id.rlt_thirdparty_vk) {
			EventData = "VK登录";
			// The VK callback takes the first element of the "response" array. It stores name,
			// photo and token in fields before HttpThirdParty, because the update and bind steps
			// read those fields later.
			initSDK.SDKManager().setVKlogin(JLMainActivity.this, new initSDK.onMQVKLoginListener() {
				@Override
				public void process(VKAccessToken token, VKResponse response) {
					JSONObject user = response.json.optJSONArray("response").optJSONObject(0);
					sname = user.optString("first_name") + " " + user.optString("last_name");
					simage = user.optString("photo");
					ptoken = token.accessToken;
					HttpThirdParty("BI.SDKApi.LoginByThird", token.userId, ptoken, "VK");
				}
			});
		} else if (vid == R.id.rlt_thirdparty_facebook) {
			EventData = "Facebook登录";
			initSDK.SDKManager().setFacebook(JLMainActivity.this, new initSDK.onMQFacebookListener() {
				@Override
				public void Process(Profile mProfile, String mToken) {
					sname = mProfile.getName();
					// The Facebook profile picture URI is requested at 200 by 200 pixels and kept
					// as text in simage.
					simage = mProfile.getProfilePictureUri(200, 200).toString();
					ptoken = mToken;
					HttpThirdParty("BI.SDKApi.LoginByThird", mProfile.getId(), ptoken, "Facebook");
				}
			});
		}
		// Reported for every id once the action is dispatched, before any login finishes; an
		// unmatched id is reported with empty data.
		Constant.HttpEvent(eventName, EventData);
	}
}
