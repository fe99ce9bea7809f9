/*
 * Static entry point of the ad layer. initialize reloads gwadconfig.json and gwadlocal.properties,
 * builds the adapter class named in the application meta-data by reflection and registers one
 * UnityADListener as its show, reward and banner listener. It then starts a preload with that same
 * listener. The listener turns each callback into a UnitySendMessage whose method name matches the
 * callback. The lifecycle methods forward to the adapter and do nothing while none exists, so they
 * may be called before initialize or after it failed.
 */
package com.brineria.gameworks_adsdk.gwadsdkcore;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.brineria.gameworks_adsdk.data.GWADAppConfig;
import com.brineria.gameworks_adsdk.data.GWADLocalData;
import com.brineria.gameworks_payment_java.utility.GLog;
import com.unity3d.player.UnityPlayer;

/**
 * The ad SDK's entry points: creates the adapter that the meta-data "gameworks_ad_template" names,
 * preloads its ads and passes every ad event to Unity's "GWADBox" object.
 */
public class GWADBox {
    private static final String UNITY_OBJECT = "GWADBox";
    private static IGameworksADTemplate sAdTemplate;

    /**
     * One object serves all four listener interfaces, so every adapter event reaches the same
     * Unity object under the callback's own name.
     */
    private static class UnityADListener implements IGameworksADShowListener, IGameworksADPreloadListener,
            IGameworksADRewardListener, IGameworksADBannerListener {
        /**
         * UnitySendMessage carries a single string, so the two-argument callbacks below pick one
         * of their arguments to send.
         */
        private void send(String method, String message) {
            UnityPlayer.UnitySendMessage(UNITY_OBJECT, method, message);
        }

        @Override
        public void onADClick(String mark) {
            send("onADClick", mark);
        }

        @Override
        public void onShowSuccess(String mark) {
            send("onShowSuccess", mark);
        }

        @Override
        public void onADClose(String mark) {
            send("onADClose", mark);
        }

        @Override
        public void onADComplete(String mark) {
            send("onADComplete", mark);
        }

        @Override
        public void onShowFailed(String mark, String msg) {
            // Unity receives the failure text, not the mark, here and in onPreloadFailed.
            send("onShowFailed", msg);
        }

        @Override
        public void onPreloadSuccess(String mark) {
            send("onPreloadSuccess", mark);
        }

        @Override
        public void onVideoADLoaded(String mark) {
            send("onVideoADLoaded", mark);
        }

        @Override
        public void onPreloadFailed(String mark, String msg) {
            send("onPreloadFailed", msg);
        }

        @Override
        public void onADRewardSuccess(String mark) {
            send("onADRewardSuccess", mark);
        }

        @Override
        public void onBannerLoaded(String mark) {
            send("onBannerLoaded", mark);
        }

        @Override
        public void onBannerShow(String mark) {
            send("onBannerShow", mark);
        }

        @Override
        public void onBannerClose(String mark) {
            send("onBannerClose", mark);
        }

        @Override
        public void onBannerError(String msg) {
            send("onBannerError", msg);
        }
    }

    public static void initialize(Activity activity) {
        // Both configs are loaded before the adapter exists, so adapter getters that read
        // GWADAppConfig see the new values from the start.
        GWADAppConfig.Load(activity);
        GWADLocalData.Load(activity);
        try {
            ApplicationInfo info = activity.getPackageManager().getApplicationInfo(
                    activity.getPackageName(), PackageManager.GET_META_DATA);
            // A missing meta-data bundle or key, an unknown class, a class without an accessible
            // no-argument constructor or one that is not an IGameworksADTemplate all throw into
            // the catch below.
            String templateClsName = info.metaData.getString("gameworks_ad_template");
            sAdTemplate = (IGameworksADTemplate) Class.forName(templateClsName).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            GLog.LogError("GWADBox", "no ad template created from meta-data gameworks_ad_template: " + e);
            // Cleared so an adapter from an earlier initialize is no longer used; no listener is
            // set and nothing is preloaded.
            sAdTemplate = null;
            return;
        }
        UnityADListener listener = new UnityADListener();
        sAdTemplate.setAdListener(listener);
        sAdTemplate.setAdRewardListener(listener);
        sAdTemplate.setBannerListener(listener);
        // Preloading comes after every listener is in place, so load events raised during the
        // preload already have a receiver.
        sAdTemplate.preloadAd(activity, listener);
    }

    /**
     * Null until initialize succeeds, and null again after a failed initialize.
     */
    public static IGameworksADTemplate getAdTemplate() {
        return sAdTemplate;
    }

    public static void onStart(Activity activity) {
        if (sAdTemplate != null) sAdTemplate.onActivityStart(activity);
    }

    public static void onStop(Activity activity) {
        if (sAdTemplate != null) sAdTemplate.onActivityStop(activity);
    }

    public static void onPause(Activity activity) {
        if (sAdTemplate != null) sAdTemplate.onActivityPause(activity);
    }

    public static void onResume(Activity activity) {
        if (sAdTemplate != null) sAdTemplate.onActivityResume(activity);
    }

    public static void onDestroy(Activity activity) {
        if (sAdTemplate != null) sAdTemplate.onActivityDestroy(activity);
    }
}
