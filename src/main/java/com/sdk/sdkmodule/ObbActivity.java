/*
 * Shows a background image while it looks for the app's main expansion file in the OBB directory,
 * unzips it into the directory given by the "tarDir" intent extra, and then closes itself.
 * onCreate sorts the file into readable, unreadable or missing. A readable file starts the unzip.
 * An unreadable file first needs storage permission. A missing file brings up a dialog that opens
 * the market. If the permission is refused, a dialog lets the user ask again, go to the app's
 * settings page (onResume asks again on return, guarded by goToAppSetting) or kill the process.
 */
package com.sdk.sdkmodule;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ImageView;

import com.sdk.sdkmodule.utils.ApkInfoUtil;
import com.sdk.sdkmodule.utils.FileUtil;
import com.sdk.sdkmodule.utils.MarketUtil;
import com.sdk.sdkmodule.utils.PermissionUtil;
import com.sdk.sdkmodule.utils.SdcardUtil;
import com.sdk.sdkmodule.utils.ZipUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class ObbActivity extends AppCompatActivity {
    /**
     * Set only just before the system settings page is opened; onResume clears it and repeats the
     * permission request once on the next resume.
     */
    private boolean goToAppSetting = false;

    /**
     * Unzip target taken from the "tarDir" extra; it is null when the launching intent lacks that
     * extra.
     */
    private String desUnzipPath;

    /**
     * Created in onCreate, shown by startUnzipObb, and dismissed both when the worker ends and in
     * onDestroy.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置背景图
        ImageView iv = new ResizableImageView(this);
        iv.setImageBitmap(FileUtil.getImageFromAssetsFile(this,"map/init_bg.jpg"));
        iv.setScaleType(ImageView.ScaleType.CENTER);
        setContentView(iv);


        this.desUnzipPath = getIntent().getStringExtra("tarDir");

        Log.i("","unzipPath="+this.desUnzipPath);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setIndeterminate(true);
        // back is ignored while it shows too (see onBackPressed)
        progressDialog.setCancelable(false);
        Log.i("Starpy", "obb activity onCreate");

        SDKUtil.hideActivityBottomBar(this);
        int result = this.checkNeedPermission();
        if (result == 0) {
            // When this call returns true the unzip starts right away; otherwise
            // onRequestPermissionsResult starts it once every requested permission is granted.
            if (PermissionUtil.requestPermissions_STORAGE(this, 401)) {
                startUnzipObb(this.desUnzipPath);
            }

        } else if (result == 1) {
            startUnzipObb(this.desUnzipPath);
        } else {
            // Code 2 covers no external storage, no OBB directory and no file alike, so all three
            // lead to the market dialog.
            this.downLoadApp();
        }
    }

    /**
     * The activity stays open after the market is opened; nothing here finishes it.
     */
    private void downLoadApp() {
        // 提示玩家，并跳转到应用市场下载
       AlertDialog downloadDialog = new AlertDialog.Builder(this)
                .setMessage(R.string.obb_tips_message)
                .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MarketUtil.openMarket(ObbActivity.this);
                    }
                })
                .create();
        downloadDialog.show();
    }

    // 0：没有存储权限无法读取obb，需要申请权限
    // 1：可以读取obb，直接进行解压操作
    // 2：obb不存在，提示跳转下载
    private int checkNeedPermission() {

        // Stays 2 unless the file exists. A successful open raises it to 1, and only an
        // IOException from opening drops it to 0, so a missing directory or file keeps 2.
        int result = 2;

        SDKUtil.log("Build.VERSION.SDK_INT " + android.os.Build.VERSION.SDK_INT);
        try {
            if (SdcardUtil.isExternalStorageExist()) {
                if (this.getObbDir() != null && this.getObbDir().exists()) {

                    // Expansion file naming: version code 12 and package p give
                    // <obbDir>/main.12.p.obb; doUnzipObb builds the same path, so both must change
                    // together.
                    String tmpObbPath = this.getObbDir().getAbsolutePath()
                            + File.separator + "main."
                            + ApkInfoUtil.getVersionCode(this) + "."
                            + this.getPackageName() + ".obb";

                    Log.i("Starpy","obbFile Path:"+tmpObbPath);
                    File obbFile = new File(tmpObbPath);
                    if (obbFile.exists()) {
                        // Opening a reader is the readability probe: FileReader throws
                        // FileNotFoundException, an IOException, when the file cannot be opened
                        // for reading, and the reader is closed at once without reading.
                        BufferedReader ReadObbFile = new BufferedReader(
                                new FileReader(obbFile));
                        ReadObbFile.close();
                        SDKUtil.log("can Read ObbFile without EXTERNAL_STORAGE permission");
                        result = 1;
                    } else {
                        SDKUtil.log("obb file NOT exists");
                    }
                }
            }
        } catch (IOException e) {
            SDKUtil.log("ReadObbFile NOT OK");
            SDKUtil.log("ReadObbFile error msg -- " + e.getMessage());
            SDKUtil.log("can not Read ObbFile without EXTERNAL_STORAGE permission");

            result = 0;
        }
        return result;
    }


    @Override
    protected void onResume() {
        super.onResume();
        Log.i("Starpy", "obb activity onResume");

        if (goToAppSetting) {
            // Cleared before the request so that each return from settings triggers only one
            // request.
            goToAppSetting = false;

            if (PermissionUtil.requestPermissions_STORAGE(this, 401)) {
                startUnzipObb(this.desUnzipPath);
            }

        }
    }

    //开始进行文件的解压
    @SuppressLint("StaticFieldLeak")
    private void startUnzipObb(final String desUnzipPath) {
        // 在后台线程解压，期间显示进度框，结束后回到主线程关闭它
        progressDialog.show();
        // Only doUnzipObb runs off the main thread; the dismissal is posted back after it returns,
        // whether the unzip succeeded, failed or found no file.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 执行文件解压功能
                doUnzipObb(desUnzipPath);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                    }
                });
            }
        }).start();
    }

    private  void doUnzipObb(String targetUnzipPath) {
       // If any guard fails, the method just returns, leaving the activity open with the
       // background image and no message.
       if (SdcardUtil.isExternalStorageExist()) {
            if (this.getObbDir() != null && this.getObbDir().exists()) {

                String tmpObbPath = this.getObbDir().getAbsolutePath()
                        + File.separator + "main."
                        + ApkInfoUtil.getVersionCode(this) + "."
                        + this.getPackageName() + ".obb";
                Log.i("Starpy","obbFile Path:"+tmpObbPath);

                File obbFile = new File(tmpObbPath);
                // isFile also rules out a directory sitting at that path.
                if (obbFile.isFile() && obbFile.exists()) {
                    Log.i("Starpy", "star unzip obb-------------");
                    try {
                        // Whatever came from the "tarDir" extra, null included, is passed on as
                        // is.
                        ZipUtil.upZipFile(obbFile, targetUnzipPath);
                        Log.i("Starpy", "finish unzip obb ok ok");

                        // The activity closes, on the main thread, only after a successful unzip.
                        // On IOException it stays open with the background only.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        });

                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.i("Starpy", "finish unzip obb IOException:"+e.getMessage());
                    }
                } else {
                    Log.i("Starpy", "obb file not exists");
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // 解压中界面被销毁（如旋转屏幕）时关闭进度框，以免窗口泄漏
        progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        SDKUtil.log("activity onRequestPermissionsResult");
        if (permissions != null) {
            // Logs the pairs by index, assuming grantResults is at least as long as permissions.
            for (int i = 0; i < permissions.length; i++) {
                SDKUtil.log("permissions:" + permissions[i] + "  grantResults:" + grantResults[i]);
            }
        }

        // Check if all permission granted
        boolean isAllGranted = PermissionUtil.verifyPermissions(grantResults);
        // requestCode is not checked, so any permission result decides here between unzipping and
        // the refusal dialog.
        if (isAllGranted) {
            Log.i("Starpy", "user agaree permission");

            // unzip obb
            startUnzipObb(this.desUnzipPath);
        } else {
            Log.i("Starpy", "user refuser permission");

            this.refuserPermissionTips(this);
        }
    }


    /**
     * The dialog is built non-cancelable, so the user has to pick one of its two buttons.
     */
    private void refuserPermissionTips(final Activity activity) {
        AlertDialog closedDialog = new AlertDialog.Builder(activity)
                .setMessage(R.string.obb_tips_title)
                .setNegativeButton(R.string.obb_tips_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Log.i("Starpy", "requestPermissions_STORAGE");

                        // True means the system permission dialog can still be shown, so the
                        // request is made directly; every other case goes through the settings
                        // page.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            Log.i("Starpy", "shouldShowRequestPermissionRationale true");
                            // 请求授权
                            PermissionUtil.requestPermissions_STORAGE(activity, 401);
                        } else {
                            Log.i("Starpy", "shouldShowRequestPermissionRationale false");
                            // 设置跳转标志，回到游戏后，进行权限再次判定
                            goToAppSetting = true;

                            // 如果shouldShow为false，说明用户之前可能选择过“不再提示”
                            // 需要跳转到系统界面进行手动设置
                            Intent localIntent = new Intent();
                            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // The two branches cover every API level: 9 and above use the
                            // application details settings action, and 8 and below open the legacy
                            // settings screen by class name.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                                localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                localIntent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                            } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                                localIntent.setAction(Intent.ACTION_VIEW);
                                localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                                localIntent.putExtra("com.android.settings.ApplicationPkgName", activity.getPackageName());
                            }
                            // The settings screen opens in its own task; on return onResume sees
                            // goToAppSetting and requests the permission again.
                            startActivity(localIntent);
                            dialog.dismiss();
                        }
                    }
                })
                .setPositiveButton(R.string.obb_tips_exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Log.i("Starpy", "exit the game");

                        // finish is followed by killing the current process and System.exit, so
                        // the whole app ends, not just this screen.
                        finish();
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                    }
                })
                .setCancelable(false)
                .create();

        closedDialog.show();
    }

    @Override
    public void onBackPressed() {
        // 拦截back操作
    }

    /**
     * Recursively logs the absolute path of every file under path, descending into subdirectories;
     * listFiles returns null for a path that is not a directory or cannot be read, which ends that
     * branch.
     */
    public void pathName(String path) {
        File file = new File(path);
        File[] files = file.listFiles();
        if (files == null) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                Log.i("FILES", "DIR NAME:" + files[i].getAbsolutePath());
            }
            else if (files[i].isDirectory()) {
                this.pathName(files[i].getAbsolutePath());
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Re-applied on each focus change, not only once in onCreate, so the bar stays hidden
        // after dialogs or other screens hand focus back.
        SDKUtil.hideActivityBottomBar(this);
    }
}
