/*
 * Lists what the ad layer asks of an ad network adapter: availability checks, priorities, loading
 * and showing of interstitial, video and banner ads, listener registration and activity lifecycle
 * hooks. GWADBox creates an implementation through its no-argument constructor, sets the show,
 * reward and banner listeners, calls preloadAd and then forwards the lifecycle calls.
 */
package com.brineria.gameworks_adsdk.gwadsdkcore;

import android.app.Activity;

/**
 * An ad network adapter as GWADBox and the game drive it.
 */
public interface IGameworksADTemplate {
    void initComponents(Activity activity);

    boolean isInstAdAvaliable();

    boolean isVideoAdAvaliable();

    boolean isBannerAdAvaliable();

    int getPriority(String adType);

    void enableTestMode();

    /**
     * GWADBox passes the same listener object it registered for shows, rewards and banners.
     */
    void preloadAd(Activity activity, IGameworksADPreloadListener listener);

    void reloadAd(Activity activity);

    void showAd(Activity activity, String adType);

    void setBannerLayoutGravity(int gravity);

    void showBanner(Activity activity);

    void hideBanner(Activity activity);

    void reloadBanner(Activity activity);

    void showInstAd(Activity activity);

    void showVideoAd(Activity activity);

    void setBannerListener(IGameworksADBannerListener listener);

    void setAdListener(IGameworksADShowListener listener);

    void setAdEventTrackListener(IGameworksAdEventTrackListener listener);

    void setAdRewardListener(IGameworksADRewardListener listener);

    String getPluginName();

    String getVersionCode();

    void onActivityDestroy(Activity activity);

    void onActivityPause(Activity activity);

    void onActivityResume(Activity activity);

    void onActivityStart(Activity activity);

    void onActivityStop(Activity activity);
}
