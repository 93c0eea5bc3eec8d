/*
 * Static holder for SDK-wide state and helpers. getinit starts VK token tracking and
 * initialization, stores the context, creates the shared SuspendedWindowBase and reads the
 * device's ANDROID_ID. HttpEvent builds signed analytics requests from swb and androidId, so
 * getinit must run first; any exception, including one from a missing swb, is swallowed. The
 * third-party key accessors keep their values in SharedPreferences through SPUtils, and
 * startFxservice and stopFxservice start and stop the floating-window service.
 */
package com.jaldedex.jlsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.jaldedex.jlsdk.base.SuspendedWindowBase;
import com.jaldedex.jlsdk.utils.MD5;
import com.jaldedex.jlsdk.utils.S;
import com.jaldedex.jlsdk.utils.SPUtils;
import com.jaldedex.xutils.HttpUtils;
import com.jaldedex.xutils.exception.HttpException;
import com.jaldedex.xutils.http.ResponseInfo;
import com.jaldedex.xutils.http.callback.RequestCallBack;
import com.jaldedex.xutils.http.client.HttpRequest;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKAccessTokenTracker;
import com.vk.sdk.VKSdk;

import java.io.Serializable;
import java.util.HashMap;

public class Constant implements Serializable {

    private static final long serialVersionUID = 1L;
    public static Context mContext;
    public static String androidId;
    public static SuspendedWindowBase swb;

    /**
     * Only sets the static context, which the instance setters below write with.
     */
    public Constant(Context context) {
        mContext = context;
    }

    /**
     * 初始化方法
     *
     * @param context
     */
    public static void getinit(Context context) {

        // The tracker callback is empty, so token changes are ignored; tracking begins before
        // VKSdk.initialize runs.
        VKAccessTokenTracker vkAccessTokenTracker = new VKAccessTokenTracker() {
            @Override
            public void onVKAccessTokenChanged(VKAccessToken oldToken, VKAccessToken newToken) {

            }
        };
        vkAccessTokenTracker.startTracking();
        VKSdk.initialize(context);

        mContext = context;
        // Shared through Constant.swb; JLAppInfo writes the app id and key into it, so it must
        // exist before those setters are called.
        swb = new SuspendedWindowBase();

        // 获取设备id
        androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

	public static final  String  CHINESE_SERVER="https://sdk.cn-service.example/";
	public static final  String  OVERSEAS_SERVER="https://sdk.overseas-service.example/";

	public static String Idstr = "";
	public static final String STYLE1 = "1";
	public static final String STYLE2 = "2";

	/**
	 * Loads the whole preference map and looks up one key. Map.get returns null for an absent key,
	 * so toString then throws NullPointerException. Each getter pairs with the setter below it
	 * that writes the same key.
	 */
	public static String getQQ_APP_ID(Context mContext) {
		return SPUtils.getAll(mContext).get("qQ_APP_ID").toString();
	}

	public void setQQ_APP_ID(String qQ_APP_ID) {
		SPUtils.put(mContext, "qQ_APP_ID", qQ_APP_ID);
	}

	public static String getWEIXIN_APP_ID(Context mContext) {
		return SPUtils.getAll(mContext).get("WEIXIN_APP_ID").toString();
	}

	public void setWEIXIN_APP_ID(String wEIXIN_APP_ID) {
		SPUtils.put(mContext, "WEIXIN_APP_ID", wEIXIN_APP_ID);
	}

	public static String getWEIXIN_APP_SECRET(Context mContext) {
		return SPUtils.getAll(mContext).get("wEIXIN_APP_SECRET").toString();
	}

	public void setWEIXIN_APP_SECRET(String wEIXIN_APP_SECRET) {
		SPUtils.put(mContext, "wEIXIN_APP_SECRET", wEIXIN_APP_SECRET);
	}

	public static String getWEIBO_APP_KEY(Context mContext) {
		return SPUtils.getAll(mContext).get("wEIBO_APP_KEY").toString();
	}

	public void setWEIBO_APP_KEY(String wEIBO_APP_KEY) {
		SPUtils.put(mContext, "wEIBO_APP_KEY", wEIBO_APP_KEY);
	}

	public static String getThirdpartymodel(Context mContext) {
		return SPUtils.getAll(mContext).get("Thirdpartymodel").toString();
	}

	public void setThirdpartymodel(String Thirdpartymodel) {
		SPUtils.put(mContext, "Thirdpartymodel", Thirdpartymodel);
	}

	/**
	 * 开启FXSERVICE
	 *
	 * @param activity
	 */
	public static void startFxservice(Activity activity) {
		// On Android 6.0 and later the service starts only when overlay permission is already
		// granted; otherwise this returns silently without asking for it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!Settings.canDrawOverlays(activity)) {
				return;
			}
		}
		try {
			Intent intent = new Intent(activity, FxService.class);

			activity.startService(intent);
			// Any exception from starting the service or showing the view is ignored.
			FxService.initFxService().mgone = true;
			FxService.initFxService().showFloatView(activity, true);
		} catch (Exception e) {
		}

	}

	/**
	 * 关闭FXSERVICE
	 *
	 * @param activity
	 */
	public static void stopFxservice(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!Settings.canDrawOverlays(activity)) {
				return;
			}
		}
		Intent intent = new Intent(activity, FxService.class);
		activity.stopService(intent);

	}

	//统计
	public static void HttpEvent(String name, String data) {
		// Fire-and-forget analytics: the response is only logged, and failures are ignored.
		try {
			HashMap<String, String> list = new HashMap<String, String>();
			list.put("gid", swb.getAppId()); // 游戏id
			list.put("cmd", "BI.SDKApi.Event"); // 命令
			list.put("duid", androidId); // 设备id
			list.put("name", name);
			list.put("data", data);
			String API = MD5.createSign(list); // 签名
			S.out("穿过来的是：" + API);
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.GET, API, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					S.out("按钮点击统计" + responseInfo.result);
				}

				@Override
				public void onFailure(HttpException error, String msg) {

				}
			});
		} catch (Exception e) {

		}

	}
}
