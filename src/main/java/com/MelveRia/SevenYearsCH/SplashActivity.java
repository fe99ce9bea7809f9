/*
 * Launch screen. It shows an asset image for three seconds, then runs a privacy-consent popup,
 * skipped if consent is already stored. It then requests permissions and starts the activity named
 * in the manifest meta-data, finishing itself. Declining the privacy popup quits the application.
 * Every permission outcome still leads to the game start. The back key is swallowed throughout.
 */
package com.MelveRia.SevenYearsCH;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.brineria.gameworks_payment_java.privacy.IPrivacyDialogEventListener;
import com.brineria.gameworks_payment_java.privacy.PrivacyPolicyPopup;
import com.brineria.gameworks_payment_java.utility.GLog;
import com.brineria.gameworks_payment_java.utility.GlobalPreferences;
import com.brineria.gwjniutils.gwcoreutils.GWCoreUtils;
import com.brineria.gwjniutils.gwcoreutils.permissionext.AndPermissionHelper;
import com.brineria.gwjniutils.gwcoreutils.permissionext.PermissionListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class SplashActivity extends Activity {
    /**
     * Milliseconds between showing the splash image and starting the privacy step.
     */
    private final int SPLASH_DISPLAY_LENGTH = 3000;  //延迟三秒
    ImageView imgView;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置无标题栏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_splash_launcher);
        imgView = this.findViewById(R.id.splashView);
        imgView.setVisibility(View.VISIBLE);
        imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // onCreate already runs on the UI thread, so runOnUiThread executes this Runnable at once
        // rather than queueing it.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //首先会显示Splash组件的界面
                getImageResource("pujia8_splash2.png", imgView);
                GLog.Log("SplashActivity", "Loading splash");

                // The Handler is created on the UI thread, so the privacy step runs there after
                // 3000 ms and can show its dialog.
                handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        Log.d("SplashLauncherActivity", "Loading completed.");

                        startPrivacyOnStartup();
                    }
                }, SPLASH_DISPLAY_LENGTH);
            }
        });
    }

    private void startPrivacyOnStartup() {
        // The read defaults to false, so the popup appears when the key has never been stored.
        boolean isConfirmed = GlobalPreferences.getBoolean(this, "privacy_confirm", false);
        if (isConfirmed) {
            requestPermission(this);
        } else {
            PrivacyPolicyPopup popup = new PrivacyPolicyPopup(this);
            popup.setTitle("个人信息保护政策");
            popup.setDenyButtonText("拒绝");
            popup.setEventListener(new IPrivacyDialogEventListener() {
                @Override
                public void onConfirm() {
                    requestPermission(SplashActivity.this);
                }

                @Override
                public void onDeny() {
                    // Refusing ends the app at once. Neither the permission request nor the game
                    // start happens on this path.
                    GWCoreUtils.execApplicationQuit();
                }
            });
            popup.show();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed at every stage, so the user cannot leave the splash, popup wait or
        // permission wait with it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Any failure is printed and swallowed. A missing asset leaves the view without an image but
     * does not stop the startup chain.
     */
    public void getImageResource(String filename, ImageView image) {
        try {

            AssetManager assets = this.getAssets();
            InputStream is = null;

            try {
                is = assets.open(filename);
            } catch (IOException e) {
                e.printStackTrace();
            }
            Bitmap bitmap = BitmapFactory.decodeStream(is, null, new BitmapFactory.Options());
            image.setImageBitmap(bitmap);
            // The stream is closed inside the outer try, so an error from close is caught as well.
            if (is != null) is.close();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    private void reqPermissions() {

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                requestPermission(SplashActivity.this);
            }
        });
    }

    /**
     * Builds an explicit launch intent for the class named in the meta-data. If the name is null,
     * it logs and returns without finishing, so the splash stays on screen. If the class cannot be
     * loaded, the splash finishes without starting anything.
     */
    private void game_StartMainActivity() {
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.MAIN");
            intent.setPackage(getPackageName());
            String jumpActivityClsName = getJumpActivity();
            if (jumpActivityClsName == null) {
                GLog.LogError("no gameworks_jump_activity found in metadata,exit");
                return;
            }
            intent.setClass(this, Class.forName(jumpActivityClsName));

            // finish only marks this activity to close, so startActivity still runs and launches
            // the game after it.
            finish();
            startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * 从 application 的 meta-data "gameworks_jump_activity" 读取跳转活动类名
     *
     * @return 跳转活动类名，读取失败时为 null
     */
    private String getJumpActivity() {
        // Stays null if the package lookup fails. It is also null when the meta-data has no
        // "gameworks_jump_activity" key, because Bundle.getString then returns null.
        String jumpActivitiesStr = null;
        try {
            ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(
                    getApplicationContext().getPackageName(),
                    PackageManager.GET_META_DATA);
            jumpActivitiesStr = applicationInfo.metaData.getString("gameworks_jump_activity");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return jumpActivitiesStr;
    }

    /**
     * All four listener outcomes call game_StartMainActivity, so denied permissions never block
     * the launch. Only full success skips the warning toast.
     */
    private void requestPermission(Activity activity) {
        AndPermissionHelper.autoRequestPermission(activity, new PermissionListener() {
            @Override
            public void onAlwaysSucceed(List<String> permissionsAcquired) {
                game_StartMainActivity();
            }

            @Override
            public void onPartialSucceed(List<String> permissionsAcquired, List<String> permissionsDenied) {
                // 应用权限被拒绝，游戏可能无法正常启动
                showToast(activity, "应用权限被拒绝，游戏可能无法正常启动");
                game_StartMainActivity();
            }

            @Override
            public void onNoPermissionSucceed(List<String> permissionsDenied) {
                // 应用权限被拒绝，游戏可能无法正常启动
                showToast(activity, "应用权限被拒绝，游戏可能无法正常启动");
                game_StartMainActivity();
            }

            @Override
            public void onAlwaysDenied(List<String> denied) {
                // 应用权限被拒绝，游戏可能无法正常启动
                showToast(activity, "应用权限被拒绝，游戏可能无法正常启动");

                game_StartMainActivity();
            }
        });
    }

    public void showPermissionSettings(Context context) {
    }

    private void showToast(final Activity context, final CharSequence text) {
        // A null activity or text is ignored. Otherwise the toast is posted to the UI thread, so
        // permission callbacks may call this from any thread.
        if (context == null || text == null) {
            return;
        }

        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
