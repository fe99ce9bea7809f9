/*
 * Hosts the Unity player and forwards its lifecycle callbacks to the Elysium and GWADBox SDKs. On
 * the first start in a process it starts an Elysium login. It pins the font scale at 1.0 before
 * the activity's resources load. A back press is ignored unless it follows an earlier back press
 * by at most two seconds, and that second press is passed to Elysium.onKeyDown.
 */
package com.MelveRia.SevenYearsCH;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.Toast;

import com.brineria.gameworks_adsdk.gwadsdkcore.GWADBox;
import com.brineria.gameworks_payment_java.Elysium;
import com.brineria.gameworks_payment_java.ILoginCallback;

public class GameMainActivity extends UnityPlayerActivity {
    public static Handler hd = new Handler();
    public static boolean haspay = false;
    public static boolean kbfcm = false;
    public static boolean isfcm = false;
    /**
     * Time of the last back press that showed the prompt. Because it starts at 0, the first press
     * always shows the prompt.
     */
    private long mExitTime = 0;
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Elysium.Initalize(this);
        GWADBox.initialize(this);
        Elysium.EnableDebug(false);
        Elysium.FastSafeCheck();

    }

    /**
     * A Handler built here binds to the calling thread's Looper, so this must be called from a
     * thread that has one. hykbfcm then runs on that thread 3000 ms later.
     */
    public void hykbfcm_delay(){
        Handler hd = new Handler();
        hd.postDelayed(new Runnable() {
            @Override
            public void run() {
                hykbfcm();
            }
        },3 * 1000);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent() would keep returning the intent that first created this
        // activity.
        setIntent(intent);
    }


    @Override
    protected void onStart() {
        super.onStart();
        Elysium.onActivityStart();

        GWADBox.onStart(this);
        // isfcm is static, so login is requested once per process, not on every return to the
        // foreground or every recreation of the activity. The login callbacks ignore both
        // outcomes.
        if(!isfcm){
            Elysium.Login(new ILoginCallback() {
                @Override
                public void onComplete(String u5id) {

                }

                @Override
                public void onFailed(String reason) {

                }
            });
            isfcm = true;
        }

    }


    @Override
    protected void attachBaseContext(Context base) {
        // 固定字体缩放为 1.0，忽略系统字体大小设置
        Configuration newConfig = new Configuration(base.getResources().getConfiguration());
        newConfig.fontScale = 1.0f;
        // The configuration context is built from the application context, so every resource this
        // activity resolves uses fontScale 1.0.
        super.attachBaseContext(base.getApplicationContext().createConfigurationContext(newConfig));
    }


    @Override
    protected void onStop() {
        // When stopping or destroying, the SDKs are told before super runs. When starting, pausing
        // or resuming, super runs first.
        Elysium.onActivityStop();

        GWADBox.onStop(this);
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        Elysium.onActivityDestroy();
        GWADBox.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Elysium.onActivityPause();

        GWADBox.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Elysium.onActivityResume();

        GWADBox.onResume(this);
    }

    private void ForceExit(int keyCode, KeyEvent event){
        if (System.currentTimeMillis() - mExitTime > 2000) {// 如果两次按键时间间隔大于2秒，则不退出
            Toast.makeText(getApplicationContext(), "再按一次退出键离开游戏", Toast.LENGTH_SHORT).show();// 提示用户

            mExitTime = System.currentTimeMillis();// 更新mExitTime

        } else {//否则退出游戏
            // For example, a press at t=10000 prompts and sets mExitTime to 10000. A press at
            // 11500 (gap 1500 ms) is forwarded here. A press at 12500 instead (gap 2500 ms) would
            // prompt again. This method never calls finish itself.
            Elysium.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        //判断是否是返回键
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            ForceExit(keyCode, event);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void PaidCheck() {

    }
    public void hykbfcm(){
    }

    public void ShowUrl() {
        String url = "https://www.taptap.com/developer/00000/apps";
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
        // If no installed app handles ACTION_VIEW for this URI, startActivity throws
        // ActivityNotFoundException.
        startActivity(intent);
    }

}
