/*
 * Wraps the AdView banner and interstitial SDK managers for a Unity game in a headless fragment
 * that adds itself to Unity's current activity when it is constructed. InitPlugin reads
 * AdviewConf.json through AFHelperPlugin, builds the shared static key list and SDK configuration,
 * and then initializes both managers on the UI thread. The request and show methods post SDK calls
 * to the UI thread using keys from that config, so InitPlugin must run first, because mConfig is
 * null until then. The SDK reports back through the listener methods, and each one forwards the
 * event to the Unity object "GameworksMgr" as a string message.
 */
package com.brineria.gameworks.plugin;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;

import com.kyview.InitConfiguration;
import com.kyview.interfaces.AdViewBannerListener;
import com.kyview.interfaces.AdViewInstlListener;
import com.kyview.manager.AdViewBannerManager;
import com.kyview.manager.AdViewInstlManager;
import com.brineria.gameworks.unity.QAndroidConfigFile;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

public class ADViewInstlPlugin extends Fragment implements AdViewInstlListener, AdViewBannerListener {

    private Activity mActivity;
    private QAndroidConfigFile mConfig;
    private boolean mIsAdPrepared = false;
    /**
     * Replaced as a whole in InitPlugin; it starts as an empty array, so any reader that runs
     * before initialization sees zero keys.
     */
    public static String[] KeySet = new String[0];
    /**
     * Assigned inside the UI-thread runnable posted by InitPlugin, so it stays null until that
     * runnable has actually run, even after InitPlugin returns.
     */
    public static InitConfiguration InstlConfiguration;

    public ADViewInstlPlugin() {
        super();
        // The transaction commit is scheduled rather than run immediately, so onCreate happens
        // later. Each new instance adds another fragment under the same tag.
        UnityPlayer.currentActivity.getFragmentManager().beginTransaction().add(this, "ADViewInstlPlugin").commit();
        Log.d("ADViewInstlPlugin", "init Instance");
        // Every later UI-thread post and SDK call uses this captured activity, not whatever
        // activity is current at call time.
        mActivity = UnityPlayer.currentActivity;
    }

    /**
     * Only detaches the fragment; the config, key set and SDK managers are left as they are.
     */
    public void Dispose() {
        UnityPlayer.currentActivity.getFragmentManager().beginTransaction().remove(this).commit();
    }

    /**
     * The Fragment lifecycle override: the fragment is kept across configuration changes.
     */
    public void onCreate(Bundle savedInstanceState) {
        Log.d("ADViewInstlPlugin", "OnCreate");
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    public void InitPlugin() {
        // A missing or unreadable asset comes back as an empty string, and Gson returns null for
        // empty input, so the check below then falls back to a default config.
        String configText = AFHelperPlugin.GetInstance().ReadTextFileFromAssets("AdviewConf.json");
        mConfig = AFHelperPlugin.JsonDeserialize(configText, QAndroidConfigFile.class);
        if (mConfig == null) {
            mConfig = new QAndroidConfigFile();
        }

        // Keeps only keys that are non-null and start with "SDK", skips duplicates, and keeps the
        // order banner, interstitial, reward video. Example: banner "SDKA", interstitial "SDKA",
        // reward video null gives KeySet = ["SDKA"].
        List<String> keysets = new ArrayList<String>();
        if (mConfig.ADVIEW_BANNER_KEY!=null && mConfig.ADVIEW_BANNER_KEY.startsWith("SDK")&&(!keysets.contains(mConfig.ADVIEW_BANNER_KEY))) {
            keysets.add(mConfig.ADVIEW_BANNER_KEY);
        }
        if (mConfig.ADVIEW_INSTL_KEY!=null && mConfig.ADVIEW_INSTL_KEY.startsWith("SDK")&&(!keysets.contains(mConfig.ADVIEW_INSTL_KEY))) {
            keysets.add(mConfig.ADVIEW_INSTL_KEY);
        }
        if (mConfig.ADVIEW_REWARDVIDEO_KEY!=null && mConfig.ADVIEW_REWARDVIDEO_KEY.startsWith("SDK")&&(!keysets.contains(mConfig.ADVIEW_REWARDVIDEO_KEY))) {
            keysets.add(mConfig.ADVIEW_REWARDVIDEO_KEY);
        }
        String[] temp = new String[keysets.size()];
        keysets.toArray(temp);
        // KeySet is assigned before the runnable is posted, so the init calls below always see the
        // finished list.
        KeySet = temp;

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // AdView SDK 初始化
                if(mConfig.UseDebugMode){
                    // UseDebugMode selects the TEST run mode; the else branch differs only in
                    // using NORMAL.
                    InstlConfiguration = new InitConfiguration.Builder(mActivity)
                            .setUpdateMode(InitConfiguration.UpdateMode.EVERYTIME)
                            .setBannerCloseble(InitConfiguration.BannerSwitcher.CANCLOSED)
                            .setInstlCloseble(InitConfiguration.InstlSwitcher.CANCLOSED)
                            .setRunMode(InitConfiguration.RunMode.TEST)
                            .build();
                }else {
                    InstlConfiguration = new InitConfiguration.Builder(mActivity)
                            .setUpdateMode(InitConfiguration.UpdateMode.EVERYTIME)
                            .setBannerCloseble(InitConfiguration.BannerSwitcher.CANCLOSED)
                            .setInstlCloseble(InitConfiguration.InstlSwitcher.CANCLOSED)
                            .setRunMode(InitConfiguration.RunMode.NORMAL)
                            .build();

                }
                // Both managers receive the same configuration and the same key set.
                AdViewBannerManager.getInstance(mActivity).init(ADViewInstlPlugin.InstlConfiguration, ADViewInstlPlugin.KeySet);
                AdViewInstlManager.getInstance(mActivity).init(ADViewInstlPlugin.InstlConfiguration, ADViewInstlPlugin.KeySet);
            }
        });
    }

    public void RequestInstlAD() {
        Log.d("ADViewInstlPlugin", String.format("[RequestInstlAD:current key]ADVIEW_INSTL_KEY:%s", mConfig.ADVIEW_INSTL_KEY));
        // Inside the anonymous Runnable, this would refer to the runnable, so the listener is
        // captured here first.
        final AdViewInstlListener plugin = this;

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Results arrive through this object's listener methods, which relay them to
                // Unity.
                AdViewInstlManager.getInstance(mActivity).requestAd(mActivity, mConfig.ADVIEW_INSTL_KEY, plugin);
            }
        });
    }

    public void ShowInstlAD() {
        Log.d("ADViewInstlPlugin", String.format("[ShowInstlAD:current key]ADVIEW_INSTL_KEY:%s", mConfig.ADVIEW_INSTL_KEY));
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Uses the same interstitial key as the request, so the ad shown is the one
                // requested under that key.
                AdViewInstlManager.getInstance(mActivity).showAd(mActivity, mConfig.ADVIEW_INSTL_KEY);
            }
        });
    }

    public void RequestBannerAD() {
        // Captured for the same reason as in RequestInstlAD; banner events come back through the
        // same callback methods as interstitial events.
        final AdViewBannerListener plugin = this;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdViewBannerManager.getInstance(mActivity).requestAd(mActivity, mConfig.ADVIEW_BANNER_KEY, plugin);
            }
        });
    }

    @Override
    public void onAdClick(String message) {
        // A null SDK message is sent as an empty string; the remaining callbacks follow the same
        // pattern with their own Unity method names.
        UnityPlayer.UnitySendMessage("GameworksMgr", "OnAdClickCallback", message == null ? "" : message);
    }

    @Override
    public void onAdDisplay(String message) {
        UnityPlayer.UnitySendMessage("GameworksMgr", "OnAdDisplayCallback", message == null ? "" : message);
    }

    @Override
    public void onAdClose(String message) {
        UnityPlayer.UnitySendMessage("GameworksMgr", "OnAdCloseCallback", message == null ? "" : message);
    }

    @Override
    public void onAdDismiss(String message) {
        UnityPlayer.UnitySendMessage("GameworksMgr", "OnAdDismissCallback", message == null ? "" : message);
    }

    @Override
    public void onAdRecieved(String message) {
        UnityPlayer.UnitySendMessage("GameworksMgr", "OnAdRecievedCallback", message == null ? "" : message);
    }

    @Override
    public void onAdFailed(String message) {
        message = message == null ? "" : message;
        // A failure clears the readiness flag, and onAdReady sets it again.
        mIsAdPrepared = false;
        UnityPlayer.UnitySendMessage("GameworksMgr", "OnAdFailedCallback", message);
    }

    @Override
    public void onAdReady(String message) {
        message = message == null ? "" : message;
        mIsAdPrepared = true;
        UnityPlayer.UnitySendMessage("GameworksMgr", "OnAdReadyCallback", message);
    }

}
