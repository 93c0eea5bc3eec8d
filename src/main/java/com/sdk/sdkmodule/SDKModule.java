/*
 * Connects Cocos2d-x Lua scripts to a channel SDK loaded by reflection. init must run first with
 * the game activity. It stores the activity, creates the channel from the class named by
 * m_packageName, sets up ApiBridge, and forwards the activity's start, resume, pause, stop and
 * destroy events to the channel. Lua calls callLua2Java with an operation index and data. Replies
 * go back through callJava2Lua to the single Lua handler kept by registerLua.
 */
package com.sdk.sdkmodule;

import android.app.Activity;
import android.util.Log;

import com.github.ykrank.androidlifecycle.AndroidLifeCycle;
import com.github.ykrank.androidlifecycle.event.ActivityEvent;
import com.github.ykrank.androidlifecycle.lifecycle.LifeCycleListener;
import com.sdk.feidou.social.channel.IChannel;
import com.sdk.sdkmodule.extenal.ApiBridge;

import java.lang.reflect.Constructor;
import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;

public class SDKModule {
    public static Activity m_activity;
    /**
     * Stays null when the class cannot be loaded, built or cast; every use checks for null first.
     */
    public static MainChannel m_SDKManager;
    /**
     * Fully qualified name of the channel class, which needs a public no-argument constructor and
     * must extend MainChannel.
     */
    public static String m_packageName = "com.sdk.module.MainBase";
    public static SDKModule m_Instance = null;
    /**
     * Lua function handle, where 0 means none; callJava2Lua reads it on the UI thread.
     */
    private int _scrhandlerid = 0;

    /**
     * Created lazily on the first call and reused afterwards.
     */
    public static SDKModule getInstance(){
        if (m_Instance == null) {
            m_Instance = new SDKModule();
        }
        return m_Instance;
    }

    public void init(Activity activity){
        m_activity = activity;
        initSDKModule();//初始化SDKModule类
        ApiBridge.init(m_activity);//初始化粘合类
        initActivityLife();
    }

    private void initSDKModule(){
        try {
            Class<?> clazz = Class.forName(m_packageName);
            Constructor<?> constructor = clazz.getConstructor();
            Object instance = constructor.newInstance();
            // A class of the wrong type fails this cast with ClassCastException, which is caught
            // below along with constructor failures.
            m_SDKManager = (MainChannel)instance;
        } catch (ClassNotFoundException e) {
            Log.i("initSDKModule", "INIT SDKModule");
            Log.e("initSDKModule", e.getMessage(), e);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("initSDKModule", e.getMessage(), e);
        }
    }

    private void initActivityLife(){
        AndroidLifeCycle androidLifeCycle = AndroidLifeCycle.with(m_activity);
        androidLifeCycle
                .listen(ActivityEvent.START, new LifeCycleListener() {
                    @Override
                    public void accept() {
                        SDKUtil.log("ActivityEvent.START");
                        if (m_SDKManager != null) m_SDKManager.onStart();
                    }
                })
                .listen(ActivityEvent.RESUME, new LifeCycleListener() {
                    @Override
                    public void accept() {
                        SDKUtil.log("ActivityEvent.RESUME");
                        if (m_SDKManager != null) m_SDKManager.onResume();
                    }
                })
                .listen(ActivityEvent.PAUSE,new LifeCycleListener() {
                    @Override
                    public void accept() {
                        SDKUtil.log("ActivityEvent.PAUSE");
                        if (m_SDKManager != null) m_SDKManager.onPause();
                    }
                })
                .listen(ActivityEvent.STOP, new LifeCycleListener() {
                    @Override
                    public void accept() {
                        SDKUtil.log("ActivityEvent.STOP");
                        if (m_SDKManager != null) m_SDKManager.onStop();
                    }
                })
                .listen(ActivityEvent.DESTROY, new LifeCycleListener() {
                    @Override
                    public void accept() {
                        SDKUtil.log("ActivityEvent.DESTROY");
                        if (m_SDKManager != null) m_SDKManager.onDestroy();
                    }
                });
    }

    /**
     * Releases the previous handle before taking the new one, so registering 5 then 7 releases 5
     * and retains 7, and registering 0 releases without retaining anything.
     */
    private void setScriptHandlerId(int id) {
        if(_scrhandlerid != 0) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(_scrhandlerid);
            _scrhandlerid = 0;
        }

        _scrhandlerid = id;

        if(_scrhandlerid != 0) {
            Cocos2dxLuaJavaBridge.retainLuaFunction(_scrhandlerid);
        }
    }

    public static void registerLua(int id) {
        getInstance().setScriptHandlerId(id);
    }

    private static void runOnContextThread(Runnable runnable) {
        // Requires init to have run first, because before that m_activity is null.
        m_activity.runOnUiThread(runnable);
    }

    public static void callLua2Java(int type, final String _in_data) {
        // type is an index into FUNC_TYPE.values(), so Lua must follow the enum's declaration
        // order; an index out of range throws before the null check.
        final IChannel.FUNC_TYPE _type = IChannel.FUNC_TYPE.values()[type];
        // Like the lifecycle hooks: without a channel (see m_packageName) there is nothing to call.
        if (m_SDKManager == null) return;
        switch (_type) {
            case INIT:
                m_SDKManager.init(_in_data);//初始化参数
                break;
            case LOGIN://平台在线登录
                m_SDKManager.login(_in_data);
                break;
            case LOGINOUT://平台登出
                m_SDKManager.loginOut(_in_data);
                break;

            case PAY://支付
                m_SDKManager.pay(_in_data);
                break;
            // Only init, login, logout and pay reach the channel; any other value is logged with
            // the full list and dropped.
            default:
                SDKUtil.log("没有可调用的函数，函数列表为:{" + Arrays.toString(IChannel.FUNC_TYPE.values()) + "},传入的函数TYPE：" + type);
                return;
        }
    }

    public static void callJava2Lua(final String funcName, final JSONObject json) {
        runOnContextThread(new Runnable() {
            @Override
            public void run() {
                // Sends one string that joins the name and the JSON with a colon, so login and
                // {"code":0} become login:{"code":0}; the handle used is the one current when the
                // task runs.
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(getInstance()._scrhandlerid, funcName+":"+json.toString());
            }
        });
    }

    public static Activity getActivity() {
        return m_activity;
    }
}
