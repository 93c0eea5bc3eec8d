/*
 * Runs an overlay service that puts a draggable floating button over other apps and, on a tap,
 * shows a row of menu buttons (personal centre, community, FAQ, VK invite, hide), each of which
 * logs an event and opens a screen. A drag of 100 px or more moves the window; on release a
 * handler steps it to the nearer screen edge. Hiding the button from the menu arms an
 * accelerometer listener, and a shake while the app is in the foreground brings the button back. A
 * background thread sends a device-tracking request when it starts and then about every 180
 * seconds while the app is in the foreground. State is shared through static fields (the live
 * instance, the host activity, the user info) and through the flags mbln and mgone, which
 * showFloatView, the hide button and the shake handler all read and write.
 */
package com.jaldedex.jlsdk;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldedex.jlsdk.MQVKFacebook.VKInviteActivity;
import com.jaldedex.jlsdk.base.UserInfo;
import com.jaldedex.jlsdk.utils.MD5;
import com.jaldedex.jlsdk.utils.S;
import com.jaldedex.jlsdk.utils.SPUtils;
import com.jaldedex.jlsdk.view.JLWebView;
import com.jaldedex.xutils.HttpUtils;
import com.jaldedex.xutils.exception.HttpException;
import com.jaldedex.xutils.http.ResponseInfo;
import com.jaldedex.xutils.http.callback.RequestCallBack;
import com.jaldedex.xutils.http.client.HttpRequest;

import java.util.HashMap;
import java.util.List;

//悬浮窗服务
public class FxService extends Service implements OnClickListener {

    private static final String TAG = "FxService";
    /**
     * The live instance, set by the constructor and by onCreate and cleared in onDestroy, so
     * static callers reach whichever object the system is running.
     */
    private static FxService fse;
    WindowManager.LayoutParams wmParams;
    WindowManager mWindowManager;
    LinearLayout mFloatLayout;
    public ImageView mFloatView;
    LinearLayout llt_float;
    private ImageView iv_float_account_right;
    private ImageView iv_float_community_right;
    private ImageView iv_float_faq_right;
    private ImageView iv_float_invite_right;
    private LinearLayout float_right_gone;
    private ImageView iv_float_gone_right;
    private SensorManager sensorManager;
    private Vibrator vibrator;
    /**
     * Message code the sensor listener posts to handler so that the button is shown again on the
     * main thread.
     */
    private static final int SENSOR_SHAKE = 10;
    /**
     * Used as the message code for one docking step of sendCodeHandler, not as a speed value.
     */
    private static final int CONT_TIME = 1;//速度

    int i;
    /**
     * Raw touch position at ACTION_DOWN, less the button's measured size, so it is in the same
     * units as wmParams.x and wmParams.y and can be compared with them.
     */
    int downx;
    int downy;
    private double juli;
    static Activity mactivity; // 服务由系统稍后创建: startFxservice 交给 initFxService() 的 activity 要留给它
    private int cont = 60;//时间
    /**
     * True when the last gesture stayed within 100 px of its start; onClick acts on the floating
     * button only while this is true.
     */
    private Boolean Touch = false;
    /**
     * Last visibility requested through showFloatView; the shake listener only works while this is
     * false.
     */
    private Boolean mbln = true;
    /**
     * False after the user hides the button from the menu; it is set back to true when a shake
     * shows the button again.
     */
    public Boolean mgone = true;
    /**
     * Static so that the host can supply the user before the system creates the service, which
     * onCreate then checks.
     */
    private static  UserInfo info = new UserInfo();
    private Thread thread;
    /**
     * Shared countdown for the tracking thread: a positive value counts seconds down to the next
     * track, 0 fires a track, -2 means the app went to the background, and -1 ends the loop. It is
     * volatile because onDestroy writes it from the main thread.
     */
    private volatile int Time = 180;
    private String eventName ="悬浮窗菜单";
    private String eventData ="";
    private String login = "";
    private static final int SENDMSG = 2;
    /**
     * The system calls this constructor when it starts the service, so fse points at the running
     * instance even before onCreate.
     */
    public FxService() {
        fse = this;
    }


    /**
     * Accepts null; getUserInfo replaces null with an empty UserInfo on its next call.
     */
    public static void setUserInfo(UserInfo u) {
        info = u;
    }

    /**
     * Never returns null: a missing value is replaced and stored, so later calls return that same
     * object.
     */
    public static UserInfo getUserInfo() {
        if(info==null) {
            info = new UserInfo();
        }
        return info;
    }

    /**
     * Creates a plain object with new when no service is running; the system never starts that
     * object, so onCreate does not run on it and its views stay null, and showFloatView on it only
     * records the activity.
     */
    public static FxService initFxService() {
        if (fse == null) {
            fse = new FxService();
        }
        return fse;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "oncreat");
        fse = this;
        // An empty nickname asks the system to stop the service, but stopSelf does not return
        // here, so the rest of the setup still runs this time.
        if (TextUtils.isEmpty(info.getNickName())) {
            this.stopSelf();
        }
        // Shake detection uses the default accelerometer at normal rate; onDestroy unregisters the
        // same listener object.
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        if (sensorManager != null) {
            // 注册监听器
            sensorManager.registerListener(sensorEventListener,
                    sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_NORMAL);
            // 参数三，检测的精准度
        }
        createFloatView();//创建悬浮窗
        try
        {
            Constant.HttpEvent(eventName,"界面初始化完成");//打点
        } catch (Exception e)
        {
        }
        if (thread != null) {
            thread.start();
        } else {
            // The tracking loop does one pass per second; the first track is sent at once, before
            // the countdown starts.
            thread = new Thread() {
                @Override
                public void run() {
                    super.run();
                    httpTrack();//开始打点
                    try {
                        // Only onDestroy sets -1, so the loop exits at the next check after its
                        // current sleep.
                        while (Time != -1) {
                            switch (Time) {
                                // Polls once a second while in the background and restarts a full
                                // 180-second count once the app is in the foreground again; no
                                // track is sent while backgrounded.
                                case -2:
                                    while (Time == -2) {
                                        try {
                                            if (!isBackground()) {
                                                Time = 180;
                                            }
                                        } catch (Exception e) {
                                        }
                                        sleep(1000);
                                    }
                                    break;
                                // Example: Time goes from 180 down to 0 in 180 one-second passes,
                                // and one more pass sends the track, so tracks come roughly every
                                // 181 seconds.
                                case 0:
                                    httpTrack();//倒计时为0开始打点
                                    S.out("倒计时" + Time);
                                    Time = 180;
                                    break;
                                // Going to the background stops the count and switches the thread
                                // into the -2 polling state instead of decrementing.
                                default:
                                    if (isBackground()) {
                                        Time = -2;
                                    } else {
                                        Time--;
                                    }
                                    break;
                            }
                            sleep(1000);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            };
            thread.start();
        }
    }


    /**
     * Returns null, so clients cannot bind; the service is only started.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }


    //.........创建悬浮窗.........//
    @SuppressWarnings("static-access")
    private void createFloatView() {

        // The overlay window is built here; its x and y are later changed by the drag and docking
        // code and pushed with updateViewLayout.
        wmParams = new WindowManager.LayoutParams();
        // 获取的是LocalWindowManager对象
        mWindowManager = (WindowManager) getApplication()
                .getSystemService(getApplication().WINDOW_SERVICE);
        // Android 8.0 and later only allow TYPE_APPLICATION_OVERLAY for app overlays; older
        // versions use TYPE_SYSTEM_ALERT. Both need the draw-over-other-apps permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;  /*8.0新特性*/
        } else {

            wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        // 设置图片格式，效果为背景透明
        wmParams.format = PixelFormat.RGBA_8888;
        // 设置浮动窗口不可聚焦（实现操作除浮动窗口外的其他可见窗口的操作）
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // 调整悬浮窗显示的停靠位置为左侧置顶
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
        // 设置悬浮窗口长宽数据
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // Inflating with a null parent means the layout gets its size from wmParams (wrap content)
        // rather than from a parent view.
        LayoutInflater inflater = LayoutInflater.from(getApplication());
        // 获取浮动窗口视图所在布局
        mFloatLayout = (LinearLayout) inflater.inflate(R.layout.float_layout, null);
        // 添加mFloatLayout
        mWindowManager.addView(mFloatLayout, wmParams);

        Log.i(TAG, "mFloatLayout-->left" + mFloatLayout.getLeft());
        Log.i(TAG, "mFloatLayout-->right" + mFloatLayout.getRight());
        Log.i(TAG, "mFloatLayout-->top" + mFloatLayout.getTop());
        Log.i(TAG, "mFloatLayout-->bottom" + mFloatLayout.getBottom());

        // 浮动窗口按钮
        mFloatView = (ImageView) mFloatLayout.findViewById(R.id.float_id);
        float_right_gone = (LinearLayout) mFloatLayout.findViewById(R.id.float_right_gone);
        llt_float = (LinearLayout) mFloatLayout.findViewById(R.id.llt_float);
        iv_float_account_right = (ImageView) mFloatLayout.findViewById(R.id.iv_float_account_right);
        iv_float_community_right = (ImageView) mFloatLayout.findViewById(R.id.iv_float_community_right);
        iv_float_faq_right = (ImageView) mFloatLayout.findViewById(R.id.iv_float_faq_right);
        iv_float_gone_right = (ImageView) mFloatLayout.findViewById(R.id.iv_float_gone_right);
        iv_float_invite_right = (ImageView)mFloatLayout.findViewById(R.id.iv_float_invite_right);
        // Must run after every findViewById above, because it sets images and listeners on those
        // views.
        getSuspendedWindow();
        mFloatView.setOnClickListener(this);
        iv_float_account_right.setOnClickListener(this);
        iv_float_gone_right.setOnClickListener(this);

        // Measuring with UNSPECIFIED gives the button a measured size before the first layout
        // pass, which the touch handler subtracts from raw coordinates.
        mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        Log.i(TAG, "Width/2--->" + mFloatView.getMeasuredWidth() / 2);
        Log.i(TAG, "Height/2--->" + mFloatView.getMeasuredHeight() / 2);

        // 设置监听浮动窗口的触摸移动
        mFloatView.setOnTouchListener(new OnTouchListener() {

            // Returns false for every event, so the view's own click handling still runs, and
            // onClick uses Touch to tell a tap from a drag.
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Raw coordinates are screen-relative and the window has top-left gravity,
                        // so raw position minus button size becomes the new window offset.
                        downx = (int) event.getRawX() - mFloatView.getMeasuredWidth();
                        downy = (int) event.getRawY() - mFloatView.getMeasuredHeight();
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        wmParams.x = (int) event.getRawX() - mFloatView.getMeasuredWidth();
                        wmParams.y = (int) event.getRawY() - mFloatView.getMeasuredHeight();

                        // Straight-line distance in pixels from where the gesture started.
                        // Example: down at (300, 500) and now at (360, 560) gives sqrt(3600 +
                        // 3600) ≈ 84.9, which is under 100, so it counts as a tap and the window
                        // does not move.
                        juli = Math.sqrt((downx - wmParams.x) * (downx - wmParams.x) + (downy - wmParams.y) * (downy - wmParams.y));
                        // Small moves leave the window where it is; only a move of 100 px or more
                        // closes the menu row and repositions the window.
                        if (juli < 100) {
                            Touch = true;
                        } else {
                            Touch = false;
                            float_right_gone.setVisibility(View.GONE);//隐藏右边四个按钮窗||关闭抖动关闭按钮窗
                            mWindowManager.updateViewLayout(mFloatLayout, wmParams);
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP: {//手指从屏幕上抬起
                        wmParams.x = (int) event.getRawX() - mFloatView.getMeasuredWidth();
                        wmParams.y = (int) event.getRawY() - mFloatView.getMeasuredHeight();
                        System.out.println("downx" + downx + "downy" + downy + "------------x" + wmParams.x + "y" + wmParams.y);
                        juli = Math.sqrt((downx - wmParams.x) * (downx - wmParams.x) + (downy - wmParams.y) * (downy - wmParams.y));
                        System.out.println("距离" + juli);
                        // A release at least 100 px from the start starts docking; a shorter
                        // gesture leaves the window where it is and marks the gesture as a tap.
                        if (juli < 100) {
                            Touch = true;
                        } else {
                            Touch = false;
                            sendCodeHandler.sendEmptyMessage(CONT_TIME);//滑动到距离（屏幕一半）的时候自动停靠悬浮窗在边沿
                        }
                    }
                    break;
                }
                return false;
            }
        });
    }

    //........点击事件.........//
    @Override
    public void onClick(View v) {
        // The floating button and the account and hide buttons share this listener; the community,
        // FAQ and invite buttons get their own listeners in getSuspendedWindow.
        int id = v.getId();
        if (id == R.id.float_id) {//悬浮窗
            // After a real drag Touch is false, so the click that follows the release does not
            // toggle the menu.
            if (Touch)
            {
                // 是否显示出来右边
                if (float_right_gone.getVisibility() == View.VISIBLE)
                {
                    float_right_gone.setVisibility(View.GONE);//右边四个按钮窗关闭
                } else {
                    float_right_gone.setVisibility(View.VISIBLE);
                    WindowManager wm = (WindowManager) getApplication()
                            .getSystemService(getApplication().WINDOW_SERVICE);
                    if (wmParams.x < (wm.getDefaultDisplay().getWidth() - mFloatView.getMeasuredWidth()) / 2) {
                    }
                }
            }
        } else if (id == R.id.iv_float_account_right) {
            eventData = "跳转个人中心";
            Constant.HttpEvent(eventName, eventData);//个人中心
            // The activity is started from the application context, which Android only allows with
            // FLAG_ACTIVITY_NEW_TASK.
            Intent dialogIntent = new Intent(getBaseContext(), DetailedFragment.class);
            dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            dialogIntent.putExtra("demo","Personal");
            getApplication().startActivity(dialogIntent);
            System.out.println("UI"+info.getBirth());
        } else if (id == R.id.iv_float_gone_right) {
            eventData = "点击关闭悬浮窗菜单";
            Constant.HttpEvent(eventName, eventData);
            // 成功之后提示toast 下次可用摇晃手机打开悬浮窗
            float_right_gone.setVisibility(View.GONE);//隐藏右边四个按钮窗||关闭抖动关闭按钮窗
            // Hiding sets mbln false and then mgone false; together these enable the shake
            // listener so a shake can restore the button.
            showFloatView(mactivity,false);
            mgone = false;
            Toast toast = Toast.makeText(getApplicationContext(), R.string.SHAKE,
                    Toast.LENGTH_LONG);
            // 改变Toast中TextView显示的位置
            int textview_id = Resources.getSystem().getIdentifier("message", "id", "android");
            // A text toast has no view of its own from target SDK 30 on: then the system lays it out.
            if (toast.getView() != null) {
                TextView text = ((TextView) toast.getView().findViewById(textview_id));
                text.setGravity(Gravity.CENTER);
            }
            toast.show();
        }
    }

    /**
     * Removes the overlay and the sensor listener, then sets Time to -1 so the tracking thread
     * finishes after its current sleep.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mFloatLayout != null) {
            mWindowManager.removeView(mFloatLayout);
        }
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorEventListener);
        }
        Time = -1;
        if (thread != null) {
            thread = null;
        }
        stopSelf();
        // Cleared so that initFxService no longer returns this destroyed instance.
        fse = null;
    }

    /**
     * Detects a shake from the change in acceleration between readings taken at least 500 ms
     * apart.
     */
    private SensorEventListener sensorEventListener = new SensorEventListener() {
        long mLastUpdateTime;
        float mLastX;
        float mLastY;
        float mLastZ;
        static final int UPDATE_INTERVAL = 500;
        public int shakeThreshold = 400;

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        @Override
        public void onSensorChanged(SensorEvent event) {

            // Shakes are only checked while the button is hidden by the user (both flags false)
            // and a "login" entry exists in the stored preferences.
            if (!mbln && !mgone && SPUtils.contains(getApplicationContext(), "login")) {
                long currentTime = System.currentTimeMillis();
                long diffTime = currentTime - mLastUpdateTime;
                // Readings that come sooner than 500 ms after the last accepted one are dropped
                // without updating the stored values.
                if (diffTime < UPDATE_INTERVAL) {
                    return;
                }
                mLastUpdateTime = currentTime;

                float x = event.values[0];
                float y = event.values[1];
                float z = event.values[2];

                float deltaX = x - mLastX;
                float deltaY = y - mLastY;
                float deltaZ = z - mLastZ;

                mLastX = x;
                mLastY = y;
                mLastZ = z;

                // Change in acceleration divided by elapsed milliseconds, scaled by 10000.
                // Example: a change of 25 over 500 ms gives 25 / 500 * 10000 = 500, which is above
                // the threshold of 400, so it counts as a shake.
                float speed = (float) (Math.sqrt(deltaX * deltaX + deltaY
                        * deltaY + deltaZ * deltaZ)
                        / diffTime * 10000);

                if (speed > shakeThreshold) {
                    // A shake only brings the button back while the app's process is in the
                    // foreground.
                    boolean background = isBackground();
                    if (!background) // 在前台
                    {
                        Message message = new Message();
                        message.what = SENSOR_SHAKE;
                        handler.sendMessage(message);
                    }
                }
            }
        }
    };

    /**
     * Runs on the thread that created the service, so the shake result reaches the views from the
     * main thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

                // mgone must be true before showFloatView runs; otherwise the request to show
                // would be turned into mbln = false.
                case SENSOR_SHAKE:
                    //悬浮窗摇晃...
                    mgone = true;
                    showFloatView(mactivity, true);
                    break;

                default:
                    break;
            }
        }
    };

    private void translateView(View target, float toX, float toY) {
        ObjectAnimator.ofFloat(target, "x", toX)
                .setDuration(20)
                .start();

        ObjectAnimator.ofFloat(target, "y", toY)
                .setDuration(20)
                .start();
    }

    /**
     * Each message moves the window 30 px toward the nearer edge and posts the next step 10 ms
     * later, until the edge is reached.
     */
    private Handler sendCodeHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case CONT_TIME:
                    WindowManager wm = (WindowManager) getApplication()
                            .getSystemService(getApplication().WINDOW_SERVICE);
                    // The midpoint is (screen width - button width) / 2. Example: with a width of
                    // 1080 and a button of 120 it is 480, so x = 400 docks left: 400, 370 … 10,
                    // -20, and then the x <= 0 check stops it, so the final x can be up to 29 px
                    // past the edge.
                    if (wmParams.x < (wm.getDefaultDisplay().getWidth() - mFloatView.getMeasuredWidth()) / 2) {
                        // 控件在左屏
                        // 3 滑动代码
                        if (wmParams.x <= 0) {
                            // Drops any queued step so that docking stops at this position.
                            removeMessages(CONT_TIME);
                        } else {
                            wmParams.x -= 30;
                            // 刷新
                            mWindowManager.updateViewLayout(mFloatLayout, wmParams);
                            sendCodeHandler.sendEmptyMessageDelayed(CONT_TIME, 10);
                        }
                    } else {
                        // 控件在右屏
                        // 3 滑动代码
                        if (wmParams.x >= wm.getDefaultDisplay().getWidth()) {
                            // On the right side docking stops once x reaches the full screen
                            // width.
                            removeMessages(CONT_TIME);
                        } else {
                            wmParams.x += 30;
                            // 刷新
                            mWindowManager.updateViewLayout(mFloatLayout, wmParams);
                            sendCodeHandler.sendEmptyMessageDelayed(CONT_TIME, 10);
                        }
                    }
                    break;
            }
            return;
        }

        ;
    };

    /**
     * Stores the activity and the flag even when the views are not ready yet, so a later call or
     * the shake handler can use them. The view changes run on the activity's UI thread.
     */
    public void showFloatView(Activity activity, boolean bln) {
        mactivity = activity;
        mbln = bln;
        // Also returns when called on an instance the system never started, because mFloatView is
        // only set in createFloatView.
        if (mFloatView == null || mactivity == null) {
            return;
        }
        mactivity.runOnUiThread(new Runnable() {
            public void run() {
                if (!mbln) {
                    mFloatView.setVisibility(View.GONE);
                    mFloatLayout.setVisibility(View.GONE);
                    float_right_gone.setVisibility(View.GONE);
                } else {
                    // A request to show while the user has hidden the button is refused, and mbln
                    // goes back to false so that the shake listener stays active.
                    if (!mgone) {
                        mbln = false;
                    } else {
                        mFloatView.setVisibility(View.VISIBLE);
                        mFloatLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Reads the settings in Constant.swb: a non-zero image id replaces the layout's icon, and a
     * zero id keeps the layout's own.
     */
    public void getSuspendedWindow() {
        if (Constant.swb.getLogoImage() != 0) {
            mFloatView.setImageResource(Constant.swb.getLogoImage());
        }
        if (Constant.swb.getAccountImage() != 0) {
            iv_float_account_right.setImageResource(Constant.swb.getAccountImage());
        }
        if (Constant.swb.getCommunityImage() != 0) {
            iv_float_community_right.setImageResource(Constant.swb.getCommunityImage());
        }
        if (Constant.swb.getFaqImage() != 0) {
            iv_float_faq_right.setImageResource(Constant.swb.getFaqImage());
        }
        if (Constant.swb.getGoneImage() != 0) {
            iv_float_gone_right.setImageResource(Constant.swb.getGoneImage());
        }
        if (Constant.swb.getVKInvite() != 0) {
            iv_float_invite_right.setImageResource(Constant.swb.getVKInvite());
        }
        // The community and FAQ buttons get a click handler only when their URL is non-empty;
        // otherwise they are hidden.
        if (!TextUtils.isEmpty(Constant.swb.getCommunityUrl())) {
            iv_float_community_right.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    eventData = "点击社区";
                    Constant.HttpEvent(eventName, eventData);
                    //社区
                    Intent intent = new Intent(getBaseContext(), JLWebView.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("weburl", Constant.swb.getCommunityUrl());
                    getApplication().startActivity(intent);
                }
            });
        } else {
            iv_float_community_right.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(Constant.swb.getFaqUrl())) {
            iv_float_faq_right.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    eventData = "点击攻略";
                    Constant.HttpEvent(eventName, eventData);
                    //攻略
                    Intent intent = new Intent(getBaseContext(), JLWebView.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("weburl", Constant.swb.getFaqUrl());
                    getApplication().startActivity(intent);
                }
            });
        } else {
            iv_float_faq_right.setVisibility(View.GONE);
        }
        // The invite button is shown only for a stored login of "BindByThird" with pid "VK"; if
        // either entry is missing, its visibility stays as the layout set it.
        if (Constant.swb.isVKInvite()) {
            if(SPUtils.getAll(getBaseContext()).get("login") != null && SPUtils.getAll(getBaseContext()).get("pid") != null){
                login =SPUtils.getAll(getBaseContext()).get("login").toString();
                String  pid = SPUtils.getAll(getBaseContext()).get("pid").toString();
                if (  login.equals("BindByThird") && pid.equals("VK")){
                    iv_float_invite_right.setVisibility(View.VISIBLE);
                } else {
                    iv_float_invite_right.setVisibility(View.GONE);
                }
            }
            iv_float_invite_right.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    eventData = "点击VK邀请";
                    Constant.HttpEvent(eventName, eventData);
                    //VK邀请好友
                    Intent intent = new Intent(getBaseContext(), VKInviteActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getApplication().startActivity(intent);
                }
            });
        } else {
            iv_float_invite_right.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true unless a process named like this package reports IMPORTANCE_FOREGROUND, so a
     * missing process also counts as being in the background.
     */
    public boolean isBackground() {
        Boolean b = true;
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        for (RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(getApplicationContext().getPackageName())) {
                if (appProcess.importance != RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    b = true;
                } else {
                    b = false;
                }
            }
        }
        return b;
    }


    /*
	 * 移入动画
	 */
    public void openRightMove(final View view, int distance, int time) {
        // Slides the view from its current translationX to distance. The floating button cannot be
        // clicked while the animation runs, so a second tap cannot start another animation before
        // it ends.
        view.setVisibility(View.VISIBLE);
        float curTranslationX = view.getTranslationX();
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", new float[]{curTranslationX, distance});
        animator.setDuration(time);
        animator.addListener(new AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {
                view.setVisibility(View.VISIBLE);
                float_right_gone.setVisibility(View.VISIBLE);
                mFloatView.setClickable(false);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mFloatView.setClickable(true);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }
        });
        animator.start();
    }

    /*
     * 移出动画
     */
    public void closeRightMove(final View view, int time) {
        //此处获取float_id相对于父布局的X轴偏移距离，为了使右边的按钮收缩在float_id所在的位置，而不是收缩在左边界
        float curTranslationX = view.getTranslationX();
        // The target is the floating button's own translationX, so the buttons collapse back into
        // it.
        float floatTranslationX = mFloatView.getTranslationX();
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", new float[]{curTranslationX, floatTranslationX});
        animator.setDuration(time);
        animator.addListener(new AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                mFloatView.setClickable(false);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                view.setVisibility(View.GONE);
                mFloatView.setClickable(true);
                float_right_gone.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

        });
        animator.start();
    }

    /*
     * 滑动打开
     */
    private void SlideOpen() {
        // The container is widened to fit all four buttons plus the floating button before they
        // slide out.
        float_right_gone.getLayoutParams().width = iv_float_account_right.getWidth() + iv_float_community_right.getWidth() + iv_float_faq_right.getWidth() + iv_float_gone_right.getWidth() + mFloatView.getWidth();
        float_right_gone.requestLayout();
        //time 参数为动画执行时长，单位为毫秒
        openRightMove(iv_float_account_right, iv_float_account_right.getWidth(), 250);
        // Each button slides to the total width of the buttons before it plus its own. Example:
        // four 100 px buttons end at 100, 200, 300 and 400.
        openRightMove(iv_float_community_right, iv_float_account_right.getWidth() + iv_float_community_right.getWidth(), 250);
        openRightMove(iv_float_faq_right, iv_float_account_right.getWidth() + iv_float_community_right.getWidth() + iv_float_faq_right.getWidth(), 250);
        openRightMove(iv_float_gone_right, iv_float_account_right.getWidth() + iv_float_community_right.getWidth() + iv_float_faq_right.getWidth() + iv_float_gone_right.getWidth(), 250);
    }

    /*
     * 滑动关闭
     */
    private void SlideClose() {
        // All four collapse at the same time over 250 ms; each hides itself when its animation
        // ends.
        closeRightMove(iv_float_account_right, 250);
        closeRightMove(iv_float_community_right, 250);
        closeRightMove(iv_float_faq_right, 250);
        closeRightMove(iv_float_gone_right, 250);
    }

    //----------------打点--------------------------//
    private void httpTrack() {
        // Sends one GET request with device and app details; any exception is caught and dropped
        // so that the tracking thread keeps running.
        try {
            DisplayMetrics dm1 = getResources().getDisplayMetrics();
            HashMap<String, String> list = new HashMap<String, String>();
            if (!TextUtils.isEmpty(Constant.swb.getAppId())) {
                list.put("gid", Constant.swb.getAppId());
            }

            list.put("cmd", "BI.SDKApi.Track");
            // duid and idfa both carry the same ANDROID_ID value.
            list.put("duid", Settings.Secure.getString(
                    getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID));
            // 在 meta-data 中获取渠道
            list.put("cid", getChannelName(getApplicationContext()));
            list.put("ver", getAppVersionName(getApplicationContext()));
            list.put("sdk", "1.2");
            list.put("idfa", Settings.Secure.getString(
                    getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID));
            list.put("apns", "");
            list.put("vendor", android.os.Build.MANUFACTURER.replaceAll(" ", ""));
            list.put("os", android.os.Build.MODEL.replaceAll(" ", ""));
            list.put("lang", getString(R.string.LANG));
            list.put("dpi", dm1.densityDpi + "");
            list.put("w", dm1.widthPixels + "");
            list.put("h", dm1.heightPixels + "");
            // 生成签名
            String API = MD5.createSign(list);
            // The string returned by MD5.createSign from these parameters is used as the request
            // URL below.
            S.out("穿过来的是：" + API);

            //访问网络
            HttpUtils http = new HttpUtils();
            // The request times out after 3 seconds.
            http.configCurrentHttpCacheExpiry(3000); // 设置缓存3秒

            http.configTimeout(3000);
            http.configSoTimeout(3000);

            // The response body is ignored; a failure only prints its message.
            http.send(HttpRequest.HttpMethod.GET,
                    API,
                    new RequestCallBack<String>() {

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            //失败
                            S.out(msg);
                        }
                    });
        } catch (Exception e) {

        }
    }

    /**
     * Returns an empty string for a null context, a missing package or missing meta-data, and
     * never returns null.
     */
    public static String getChannelName(Context ctx) {
        if (ctx == null) {
            return "";
        }
        String channelName = "";
        try {
            PackageManager packageManager = ctx.getPackageManager();
            if (packageManager != null) {
                ApplicationInfo applicationInfo = packageManager
                        .getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    if (applicationInfo.metaData != null) {
                        channelName = applicationInfo.metaData.getString("");
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // A missing meta-data key makes getString return null, which is turned into an empty
        // string here.
        if (channelName == null) {
            channelName = "";
        }
        return channelName;
    }

    /**
     * Returns an empty string when the version name is null or empty or when the package lookup
     * throws.
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            if (versionName != null && versionName.length() > 0) {
            } else {
                versionName = "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }
}
