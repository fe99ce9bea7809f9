/*
 * Keeps process-wide payment state in one instance: the channel, created by reflection when the
 * application starts, the activity that Elysium.Initalize records, and the sandbox flag that
 * Elysium.EnableDebug sets. The setters are package-private, so only code in this package, such as
 * Elysium, changes that state. ShowAlertDialog relies on the recorded activity both for its UI
 * thread and as the dialog's context.
 */
package com.brineria.gameworks_payment_java;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;

import com.brineria.gameworks_payment_java.utility.GLog;
import com.brineria.gwjniutils.gwcoreutils.ui.MaterialDialog;

/**
 * Holds the one channel of the process, the game's current activity and the sandbox flag. The game
 * and the WeChat entry activity reach the channel through getChannel().
 */
public class ChannelStoreManager {
    private static final ChannelStoreManager sInstance = new ChannelStoreManager();

    private BaseGameCenterChannel2 mChannel;
    private Activity mCurrentActivity;
    private boolean mSandboxEnabled = false;

    public static ChannelStoreManager GetInstance() {
        return sInstance;
    }

    /**
     * Creates the channel named by the meta-data "gameworks_channel" the first time only.
     */
    void onApplicationCreate(Application application) {
        // The channel is built only once; later calls reuse it and just forward
        // onApplicationCreate again.
        if (mChannel == null) {
            try {
                ApplicationInfo info = application.getPackageManager().getApplicationInfo(
                        application.getPackageName(), PackageManager.GET_META_DATA);
                // A missing meta-data bundle or key, an unknown class, a class without an
                // accessible no-argument constructor or one that is not a BaseGameCenterChannel2
                // all throw into the catch below.
                String channelClsName = info.metaData.getString("gameworks_channel");
                mChannel = (BaseGameCenterChannel2) Class.forName(channelClsName).getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                GLog.LogError("ChannelStoreManager", "no channel created from meta-data gameworks_channel: " + e);
                // On failure mChannel stays null, so getChannel returns null and the next call
                // tries to create the channel again.
                return;
            }
        }
        mChannel.onApplicationCreate(application);
    }

    void setCurrentActivity(Activity activity) {
        mCurrentActivity = activity;
    }

    void setSandboxEnabled(boolean enabled) {
        mSandboxEnabled = enabled;
    }

    public BaseGameCenterChannel2 getChannel() {
        return mChannel;
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public boolean isSandboxEnabled() {
        return mSandboxEnabled;
    }

    public void ShowAlertDialog(String title, String msg) {
        ShowAlertDialog(title, msg, null);
    }

    /**
     * One button "确定" closes the dialog, then runs the callback.
     */
    public void ShowAlertDialog(final String title, final String msg, final GDialogCallback callback) {
        // Posting to the UI thread lets this be called from any thread; mCurrentActivity must
        // already be set or this call throws NullPointerException.
        mCurrentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final MaterialDialog dialog = new MaterialDialog(mCurrentActivity);
                dialog.setTitle(title)
                        .setMessage(msg)
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The callback runs only after the dialog is dismissed; with a
                                // null callback the button just closes the dialog.
                                dialog.dismiss();
                                if (callback != null) {
                                    callback.Execute();
                                }
                            }
                        });
                dialog.show();
            }
        });
    }
}
