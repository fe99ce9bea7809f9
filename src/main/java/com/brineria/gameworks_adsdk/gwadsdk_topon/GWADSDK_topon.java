/*
 * Adapts the ATSDK ad library's interstitial, rewarded video and banner classes to the Gameworks
 * ad template interface. initComponents reads the app id, app key and placement ids from plugin
 * config and local properties, then initialises the SDK. preload_internal is reached through
 * preloadAd, reloadAd or a failed show; it repeats initialisation if needed and loads each
 * full-screen slot whose placement is set and whose priority is at least 1. SDK callbacks held in
 * the three listener fields forward events to the host's listeners and schedule reloads with
 * Handler delays. Banners are built into a FrameLayout that GWADBannerManager places on the
 * activity root.
 */
package com.brineria.gameworks_adsdk.gwadsdk_topon;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.anythink.banner.api.ATBannerListener;
import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.brineria.gameworks_adsdk.data.GWADAppConfig;
import com.brineria.gameworks_adsdk.data.GWADLocalData;
import com.brineria.gameworks_adsdk.gwadsdkcore.BaseGameworksAdTemplate;
import com.brineria.gameworks_adsdk.gwadsdkcore.GWADBannerManager;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADBannerListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADPreloadListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADRewardListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADShowListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADTemplate;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksAdEventTrackListener;
import com.brineria.gameworks_payment_java.utility.GLog;
import com.brineria.gwjniutils.gwcoreutils.GWCoreUtils;

import java.util.Locale;

public class GWADSDK_topon extends BaseGameworksAdTemplate implements IGameworksADTemplate {

    /**
     * Local property key for the app key, read through GWADLocalData in getAppKey.
     */
    private static final String APPKEY_TAG = "topon.appkey";

    /**
     * Written only by initComponents, and true only after ATSDK.init ran without an exception.
     * preload_internal, loadBannerAdSlot, showBanner and hideBanner all check it before doing any
     * work.
     */
    private boolean isInitialized = false;
    private boolean isDebug = false;
    /**
     * Both availability flags are written by the load and close callbacks, while isInstAdAvaliable
     * and isVideoAdAvaliable ask the SDK objects through isAdReady instead.
     */
    private boolean instAdAvaliable = false;
    private boolean videoAdAvaliable = false;
    /**
     * Retry budget shared by the interstitial and video load-failure handlers, each of which
     * decrements it before deciding to reload. Starting from 6, failures one to five leave 5 down
     * to 1 and retry, and the sixth leaves 0 and stops. Nothing here raises it again, so across
     * both types at most five failure-driven reloads are scheduled.
     */
    private int retryTimes = 6;
    /**
     * Set by enableTestMode, and it only affects initialisation if it is set before initComponents
     * runs.
     */
    private boolean isTestMode = false;
    /**
     * Holds only Gravity.TOP or Gravity.BOTTOM, because setBannerLayoutGravity ignores any other
     * value.
     */
    private int view_gravity = Gravity.BOTTOM;

    /**
     * Container on the activity root that holds the banner view; loadBannerAdSlot replaces it on
     * each call and hideBanner clears it.
     */
    private FrameLayout mBannerContainer;

    private ATInterstitial mInstAd = null;
    private ATBannerView mBannerAd = null;
    private ATRewardVideoAd mRewardVideoAd = null;
    /**
     * Tag passed to the host listeners, and also returned as the plugin name used for every config
     * lookup.
     */
    public final static String ADSRV_MARK = "topon";
    private String userid = "0";
    /**
     * Set true in onReward and cleared when a video loads or fails to play.
     */
    private boolean isRewardGot = false;
    /**
     * Activity used to construct ad objects and banner views. initComponents sets it before any
     * early return, so it is non-null after the first call even if initialisation was skipped.
     */
    private Activity currentActivity;
    /**
     * Receives show, click, close and complete events for both interstitial and rewarded video.
     * The show methods call it directly on their failure paths, so setAdListener has to be called
     * before any show.
     */
    private IGameworksADShowListener videoListener;
    private IGameworksADBannerListener bannerlistener;
    /**
     * Stored by preloadAd and reused by reloadAd, by show failures and by every delayed reload.
     */
    private IGameworksADPreloadListener preloadListener;
    private IGameworksADRewardListener rewardListener;
    private static final String ADSRV_VERSION = "5.7.8";

    /**
     * Synchronized, so overlapping calls from preload and show paths run initialisation one at a
     * time. It returns without touching isInitialized when neither interstitial nor video priority
     * reaches 1. Otherwise it needs a non-empty app id and app key and at least one non-empty
     * placement before calling ATSDK.init with the application context. Any exception leaves
     * isInitialized false.
     */
    @Override
    public synchronized void initComponents(Activity activity) {
        currentActivity = activity;

        userid = GWCoreUtils.getDeviceCRC(activity);

        // Banner priority is not consulted here, so a setup with only a banner enabled never
        // initialises the SDK.
        if(getPriority("inst")<1 && getPriority("video")<1) {
            return;
        }

        try {
            String appId = getAppid(getPluginName());
            String bannerPlacement = getBannerSceneID(getPluginName());
            String instPlacement = getInstSceneID(getPluginName());
            String videoPlacement = getVideoSceneID(getPluginName());
            String appKey = getAppKey();

            if ( TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey) ) {
                isInitialized = false;
                GLog.LogError("GWADSDK_topon::appId 或appKey 为空，无法完成初始化");
                return;
            }

            if ( TextUtils.isEmpty(bannerPlacement) && TextUtils.isEmpty(instPlacement) && TextUtils.isEmpty(videoPlacement) ) {
                isInitialized = false;
                GLog.LogError("GWADSDK_topon::placement为空，无法完成初始化");
                return;
            }
            GLog.Log(String.format("GWADSDK_topon::initComponents: Init topon using appid:%s", appId));

            Context context = activity.getApplicationContext();

            if(isTestMode) {
                ATSDK.integrationChecking(context);
            }

            // 请使用您后台应用对应的App ID和App key
            ATSDK.init(context, appId, appKey);

            // Tags SDK traffic with the host's sub-channel id from GWADAppConfig.
            ATSDK.setChannel(GWADAppConfig.GetInstance().getSubChannelID());

            // 在初始化方法之后 检查用户是否在欧盟地区，如果在，则需要在SDK初始化之后将数据上传等级进行设置
            if (ATSDK.isEUTraffic(context)) {
                // 将此参数设置为1代表将向不同渠道传递更少的数据以用于个性化广告
                ATSDK.setGDPRUploadDataLevel(context, 1);
            }

            if(isTestMode) {
                ATSDK.setNetworkLogDebug(true);
            }

            isInitialized = true;
        }catch (Exception e) {
            e.printStackTrace();
            isInitialized = false;
        }
    }

    /**
     * Returns an empty string when the property is absent, which makes initComponents abort.
     */
    private String getAppKey() {
        return GWADLocalData.GetInstance().readProperty(APPKEY_TAG, "");
    }

    @Override
    public boolean isInstAdAvaliable() {
        // Stays false until loadFullScreenAdSlot has created an interstitial object.
        if(mInstAd == null) return false;
        return mInstAd.isAdReady();
    }

    @Override
    public boolean isVideoAdAvaliable() {
        if(mRewardVideoAd == null) return false;
        return mRewardVideoAd.isAdReady();
    }

    @Override
    public boolean isBannerAdAvaliable() {
        // Requires a banner priority of at least 2, a stricter test than the at-least-1 rule used
        // for interstitial and video. For example, a banner priority of 1 returns false.
        if(getPriority("banner")<=1 || TextUtils.isEmpty(getBannerSceneID(getPluginName()))) {
            return false;
        }else {
            return true;
        }
    }

    @Override
    public int getPriority(String s) {
        // Each type falls back to a default priority of 10 when config gives none. Unknown type
        // names return 0, which every caller treats as disabled.
        if (s.equals("inst")) {
            return getInstAdPriority(getPluginName(), 10);
        } else if (s.equals("video")) {
            return getVideoAdPriority(getPluginName(), 10);
        } else if (s.equals("banner")) {
            // A banner placement of "0", "null" or empty forces priority 0, whatever priority is
            // configured.
            if (!TextUtils.equals(getBannerSceneID(getPluginName()), "0") && !TextUtils.equals(getBannerSceneID(getPluginName()), "null") && !TextUtils.isEmpty(getBannerSceneID(getPluginName()))) {
                return getBannerAdPriority(getPluginName(), 10);
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    @Override
    public void enableTestMode() {
        isTestMode = true;
    }

    @Override
    public void preloadAd(Activity activity, IGameworksADPreloadListener listener) {
        preloadListener = listener;
        preload_internal(activity,listener);
    }

    /**
     * Initialises lazily, then handles each full-screen type on its own. A missing placement or a
     * priority below 1 for one type only logs an error and does not stop the other from loading.
     */
    private void preload_internal(Activity activity, IGameworksADPreloadListener listener) {
        if(!isInitialized) {
            initComponents(activity);
        }
        if(!isInitialized) {
            GLog.LogError("GWADSDK_topon::preloadAd，无法完成初始化, 预加载失败");
            return;
        }
        GLog.LogWarning("GWADSDK_topon::preloadAd，广告加载中");
        if (TextUtils.isEmpty(getInstSceneID(getPluginName())) || getPriority("inst") < 1) {
            GLog.LogError(String.format(Locale.getDefault(), "GWADSDK_topon::preloadAd，loadFullScreenAdSlot fail , inst id: %s  priority: %d", getInstSceneID(getPluginName()), getPriority("inst")));
        } else {
            loadFullScreenAdSlot(listener);
        }
        if (TextUtils.isEmpty(getVideoSceneID(getPluginName())) || getPriority("video") < 1) {
            GLog.LogError(String.format(Locale.getDefault(), "GWADSDK_topon::preloadAd，loadRewardVideoAdSlot fail , video id: %s  priority: %d", getVideoSceneID(getPluginName()), getPriority("video")));
        } else {
            loadRewardVideoAdSlot(listener);
        }
    }

    /**
     * Creates an interstitial on first use. Later calls skip while an ad is ready, and otherwise
     * replace the object with a fresh one and load it. Load results reach the preloadListener
     * field through interstitialADListener, not through the parameter.
     */
    private void loadFullScreenAdSlot(final IGameworksADPreloadListener listener) {
        if(mInstAd == null) {
            mInstAd = new ATInterstitial(currentActivity, getInstSceneID(getPluginName()));
            mInstAd.setAdListener(interstitialADListener);
            mInstAd.load();
        }
        else if(isInstAdAvaliable()){
            GLog.LogError("GWADSDK_topon::loadFullScreenAdSlot inst ad is available, skip loading");
        }else {
            if(!mInstAd.isAdReady()) {
                mInstAd = new ATInterstitial(currentActivity, getInstSceneID(getPluginName()));
                mInstAd.setAdListener(interstitialADListener);
                instAdAvaliable = false;
                mInstAd.load();
            }
        }
    }

    /**
     * Follows the same pattern as the interstitial: create on first use, keep an object whose ad
     * is ready, and otherwise discard the stale object and load a new one for the current
     * placement.
     */
    private void loadRewardVideoAdSlot(final IGameworksADPreloadListener listener) {
        Log.d("Topon","loadRewardVideoAdSlot");
        String placement = getVideoSceneID(getPluginName());
        if(mRewardVideoAd==null) {
            mRewardVideoAd = new ATRewardVideoAd(currentActivity,placement);
            videoAdAvaliable = false;
            mRewardVideoAd.setAdListener(rewardVideoADListener);
            mRewardVideoAd.load();
        }else {
            if(!mRewardVideoAd.isAdReady()) {
                mRewardVideoAd = null;
                videoAdAvaliable = false;
                mRewardVideoAd = new ATRewardVideoAd(currentActivity,placement);
                mRewardVideoAd.setAdListener(rewardVideoADListener);
                mRewardVideoAd.load();
            }
        }
    }

    /**
     * Video callbacks drive the reloads: a load failure spends one retry and reloads after 75
     * seconds, a play failure reloads after 5 seconds, and a close reloads after 15 seconds. Every
     * reload reports to preloadListener.
     */
    private ATRewardVideoListener rewardVideoADListener=new ATRewardVideoListener() {
        @Override
        public void onRewardedVideoAdLoaded() {
            GLog.Log("GWADSDK_topon::loadRewardVideoAd video onAdLoaded");
            GLog.Log("GWADSDK_topon::loadRewardVideoAd video onVideoCached");
            Log.w("Topon","ATRewardVideoListener->onRewardedVideoAdLoaded");
            videoAdAvaliable = true;
            // Clearing the flag here means each newly loaded video starts with no reward recorded.
            isRewardGot = false;
            if(preloadListener != null) {
                preloadListener.onPreloadSuccess(ADSRV_MARK);
            }

            // A video load fires both onPreloadSuccess and onVideoADLoaded, while an interstitial
            // load only fires onPreloadSuccess.
            if(preloadListener != null) {
                preloadListener.onVideoADLoaded(ADSRV_MARK);
            }
        }

        @Override
        public void onRewardedVideoAdFailed(AdError adError) {
            // 激励视频广告加载失败回调
            Log.w("Topon","ATRewardVideoListener->onRewardedVideoAdFailed" + betterPrintError(adError));
            GLog.LogError("[GWADSDK_topon]loadRewardVideoAd-> onAdFailed, " + betterPrintError(adError));
            videoAdAvaliable = false;
            if(preloadListener != null) { preloadListener.onPreloadFailed(ADSRV_MARK, adError.getDesc()); }
            // new Handler() binds to the looper of the thread delivering this callback, and that
            // thread must have one for the delayed retry to run.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The decrement happens when the 75 second delay ends, not when the failure is
                    // reported.
                    --retryTimes;
                    if( retryTimes>0) {
                        loadRewardVideoAdSlot(preloadListener);
                    }
                }
            },75000);
        }

        @Override
        public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo atAdInfo) {
            Log.w("Topon","ATRewardVideoListener->onRewardedVideoAdPlayFailed" + betterPrintError(adError));
            GLog.LogError("[GWADSDK_topon]onRewardedVideoAdPlayFailed" + adError.toString());
            isRewardGot = false;
            // A play failure does not spend the retry budget.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadRewardVideoAdSlot(preloadListener);
                }
            },5000);
        }

        @Override
        public void onRewardedVideoAdPlayStart(ATAdInfo atAdInfo) {

        }

        @Override
        public void onRewardedVideoAdPlayEnd(ATAdInfo atAdInfo) {

        }

        @Override
        public void onRewardedVideoAdPlayClicked(ATAdInfo atAdInfo) {

        }

        // The host sees show success, completion and close, in that order, on every close, whether
        // or not onReward fired. Reward status travels separately through rewardListener.
        @Override
        public void onRewardedVideoAdClosed(ATAdInfo atAdInfo) {
            // 成功展现广告
            Log.w("Topon","ATRewardVideoListener->onRewardedVideoAdClosed");
            GLog.Log("[GWADSDK_topon]onRewardedVideoAdClosed");
            videoAdAvaliable = false;
            if(videoListener!=null) {
                videoListener.onShowSuccess("topen");
            }

            if (videoListener != null) {
                videoListener.onADComplete("topen");
            }

            if (videoListener != null) {
                videoListener.onADClose("topen");
            }

            // Reloads after 15 seconds so that a fresh video is ready for the next show.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadRewardVideoAdSlot(preloadListener);
                }
            },15000);
        }

        @Override
        public void onReward(ATAdInfo atAdInfo) {
            // Reward delivery does not depend on close, and rewardListener may be unset.
            isRewardGot = true;
            if (rewardListener != null) {
                rewardListener.onADRewardSuccess(ADSRV_MARK);
            }
            videoAdAvaliable = false;
            GLog.LogError("GWADSDK_topon:onVideoComplete");
        }
    };


    /**
     * Interstitial events also go to videoListener, so one host listener receives events for both
     * full-screen types.
     */
    private ATInterstitialListener interstitialADListener=new ATInterstitialListener() {
        @Override
        public void onInterstitialAdLoaded() {
            GLog.Log("GWADSDK_topon::loadFullScreenAdSlot inst onAdLoaded");
            if(preloadListener != null) {
                preloadListener.onPreloadSuccess(ADSRV_MARK);
            }
            instAdAvaliable = true;
        }

        @Override
        public void onInterstitialAdVideoStart(ATAdInfo atAdInfo) {

        }

        @Override
        public void onInterstitialAdVideoEnd(ATAdInfo atAdInfo) {

        }

        @Override
        public void onInterstitialAdVideoError(AdError adError) {

        }

        @Override
        public void onInterstitialAdLoadFail(AdError adError) {
            GLog.LogError("GWADSDK_topon::loadFullScreenAdSlot inst onAdFailed, ERROR :" + betterPrintError(adError));
            instAdAvaliable = false;
            // Passes the network's platform message to the host, whereas the video failure path
            // passes the SDK's own description.
            if(preloadListener != null) { preloadListener.onPreloadFailed(ADSRV_MARK, adError.getPlatformMSG()); }
            instAdAvaliable = false;
            // Uses the same shared retry budget as the video failure path. Once the budget is
            // spent, failures no longer reload, but closes still do.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    --retryTimes;
                    if( retryTimes>0) {
                        loadFullScreenAdSlot(preloadListener);
                    }
                }
            },75000);
        }

        @Override
        public void onInterstitialAdClicked(ATAdInfo atAdInfo) {
            if(videoListener!=null) {
                videoListener.onADClick(ADSRV_MARK);
            }
        }

        @Override
        public void onInterstitialAdShow(ATAdInfo atAdInfo) {
            if(videoListener!=null) {
                videoListener.onShowSuccess(ADSRV_MARK);
            }
        }

        // Reports close before complete, the reverse of the video path's complete-then-close
        // order, then reloads after 5 seconds.
        @Override
        public void onInterstitialAdClose(ATAdInfo atAdInfo) {
            if(videoListener!=null) {
                videoListener.onADClose(ADSRV_MARK);
            }
            if(videoListener!=null) {
                videoListener.onADComplete(ADSRV_MARK);
            }
            instAdAvaliable = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadFullScreenAdSlot(preloadListener);
                }
            },5000);
        }

    };

    /**
     * Builds a multi-line log text from an AdError, joining the SDK's own code and description
     * with the underlying network's code and message.
     */
    private String betterPrintError (AdError adError) {
        return "[Error Code:]" + adError.getCode() + "\n"
                + "[Error Desc:]" + adError.getDesc() + "\n"
                + "[Platform Code:]" + adError.getPlatformCode() + "\n"
                + "[Platform msg:]" + adError.getPlatformMSG() + "\n";

    }

    /**
     * Any existing banner is destroyed and its old container emptied and taken off the root before
     * a new container is added to the root. With show false, the view is built and hidden but
     * loadAd is not called.
     */
    private void loadBannerAdSlot(boolean show) {
        if(!isInitialized) {
            return;
        }
        // Uses the same gate as isBannerAdAvaliable, so the banner priority must be at least 2.
        if(TextUtils.isEmpty(getBannerSceneID(getPluginName())) || getPriority("banner")<=1) {
            return;
        }
        // The old banner is torn down first so that repeated calls never stack containers on the
        // root. A failing destroy is ignored, and the container is emptied anyway.
        if(mBannerContainer!=null) {
            if (mBannerAd != null) {
                try {
                    mBannerAd.destroy();
                    mBannerAd = null;
                }catch (Exception ex) {

                }
            }
            mBannerContainer.removeAllViews();
            GWADBannerManager.GetInstance().removeViewFromRoot(currentActivity, mBannerContainer);
        }

        // Any stored value other than TOP falls back to bottom placement.
        int gravity = Gravity.BOTTOM;
        if (view_gravity == Gravity.TOP) {
            gravity = Gravity.TOP;
        }

        DisplayMetrics display = currentActivity.getResources().getDisplayMetrics();

        // Banner keeps a 640:100 aspect ratio
        int w = 0;
        int h = 0;
        // In landscape the height is 100/1136 of the screen width, and the width then follows the
        // 640:100 ratio. For example, 2272 px wide gives h = 200 and w = 1280. In portrait the
        // banner fills the width: 1080 px gives h = 168, with 168.75 truncated.
        if (display.widthPixels > display.heightPixels) {
            h = (int)(100f / 1136f * display.widthPixels);
            w = (int)(h * 640f / 100f);
        } else {
            w = display.widthPixels;
            h = (int)(w * 100f / 640f);
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
        params.width = w;
        params.height = h;
        // The banner is centred horizontally and pinned to the top or bottom edge.
        params.gravity = gravity | Gravity.CENTER_HORIZONTAL;

        mBannerContainer = new FrameLayout(currentActivity);

        GWADBannerManager.GetInstance().addViewToRoot(currentActivity, mBannerContainer, params);

        mBannerAd = new ATBannerView(currentActivity);
        mBannerAd.setPlacementId(getBannerSceneID(getPluginName()));

        mBannerContainer.addView(mBannerAd);

        if (show) {
            mBannerContainer.setVisibility(View.VISIBLE);
            // bringToFront raises the container above the views already on the root.
            mBannerContainer.bringToFront();
            mBannerAd.loadAd();
        } else {
            mBannerContainer.setVisibility(View.GONE);
        }


        mBannerAd.setBannerAdListener(bannerADListener);
    }

    /**
     * Forwards load, show and close events to bannerlistener. A failure only hides the container
     * and leaves it on the root, while a close goes through hideBanner, which removes it.
     */
    private ATBannerListener bannerADListener = new ATBannerListener() {
        @Override
        public void onBannerLoaded() {
            GLog.LogWarning("[GWADSDK_topon]BANNER广告加载成功");
            if(bannerlistener!=null) {
                bannerlistener.onBannerLoaded(ADSRV_MARK);
            }
        }

        @Override
        public void onBannerFailed(AdError adError) {
            GLog.LogError("[GWADSDK_topon]BANNER广告加载错误" + betterPrintError(adError));

            if(bannerlistener!=null) {
                bannerlistener.onBannerError(adError.getPlatformMSG());
            }

            // The null check matters because hideBanner may already have cleared the container
            // before this callback arrives.
            if(mBannerContainer!=null) mBannerContainer.setVisibility(View.GONE);
        }

        @Override
        public void onBannerClicked(ATAdInfo atAdInfo) {

        }

        @Override
        public void onBannerShow(ATAdInfo atAdInfo) {
            GLog.LogWarning("[GWADSDK_topon]BANNER广告曝光");
            if(bannerlistener!=null) {
                bannerlistener.onBannerShow(ADSRV_MARK);
            }
        }

        @Override
        public void onBannerClose(ATAdInfo atAdInfo) {
            GLog.LogWarning("[GWADSDK_topon]BANNER广告关闭");

            hideBanner(currentActivity);

            if(bannerlistener!=null) {
                bannerlistener.onBannerClose(ADSRV_MARK);
            }
        }

        @Override
        public void onBannerAutoRefreshed(ATAdInfo atAdInfo) {

        }

        @Override
        public void onBannerAutoRefreshFail(AdError adError) {

        }
    };



    @Override
    public void reloadAd(Activity activity) {
        // Refuses to preload when the app id is empty or the text "null". Otherwise it reuses the
        // listener stored by preloadAd, which stays null if preloadAd was never called.
        Log.d("Topon","reloadAd");
        String appid = getAppid(getPluginName());
        if(TextUtils.isEmpty(appid) || TextUtils.equals(appid,"null")) {
            GLog.LogWarning("GWADSDK_topon::preloadAd: topon appid is null.Exit");
            return;
        }

        preload_internal(activity,preloadListener);
    }

    @Override
    public void showAd(Activity activity, String s) {
        // Any type other than "inst" is shown as rewarded video.
        if(s.equals("inst")) {
            showInstAd(activity);
        }else {
            showVideoAd(activity);
        }
    }

    @Override
    public void setBannerLayoutGravity(int gravity) {
        // Other gravity values are ignored and the previous setting is kept.
        if(gravity == Gravity.BOTTOM || gravity == Gravity.TOP) {
            view_gravity = gravity;
        }
    }

    @Override
    public void showBanner(Activity activity) {
        // Needs initComponents to have run and succeeded. The banner is built by a task posted to
        // the activity's UI thread, because it creates and attaches views.
        if(currentActivity == null) {
            return;
        }

        if(!isInitialized) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadBannerAdSlot(true);
            }
        });
    }

    @Override
    public void hideBanner(final Activity activity) {
        // Destroys the banner and removes its container from the root on the UI thread, nulling
        // both so the next showBanner starts fresh. Errors are only printed.
        if(currentActivity == null) {
            return;
        }

        if(!isInitialized) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mBannerAd != null) {
                        mBannerAd.destroy();
                    }
                    mBannerAd = null;

                    if(mBannerContainer!=null) {
                        mBannerContainer.removeAllViews();
                    }

                    if (mBannerContainer != null) {
                        GWADBannerManager.GetInstance().removeViewFromRoot(activity, mBannerContainer);
                        mBannerContainer = null;
                    }
                }catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds a hidden banner without loading an ad. It runs on the caller's thread rather than
     * posting to the UI thread, so callers must already be on it.
     */
    @Override
    public void reloadBanner(Activity activity) {
        try {
            loadBannerAdSlot(false);
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void showInstAd(final Activity activity) {
        // Runs on the UI thread. When no interstitial is ready it reports failure and triggers a
        // preload, so that a later call can succeed.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (isInstAdAvaliable()) {
                    if (mInstAd != null) {
                        try {
                            // The listener is attached again just before show, so show events
                            // reach interstitialADListener.
                            mInstAd.setAdListener(interstitialADListener);
                            mInstAd.show(activity);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            videoListener.onShowFailed(ADSRV_MARK, "topon show failed");
                        }
                    } else {
                        videoListener.onShowFailed(ADSRV_MARK, "topon inst ad not ready");
                        preload_internal(activity, preloadListener);
                    }
                } else {
                    videoListener.onShowFailed(ADSRV_MARK, "topon inst ad not ready");
                    preload_internal(activity, preloadListener);
                }
            }
        });
    }

    @Override
    public void showVideoAd(final Activity activity) {
        // Follows the same flow as showInstAd for rewarded video. Unlike showInstAd, it also
        // preloads after show throws an exception.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (isVideoAdAvaliable()) {
                    if (mRewardVideoAd != null) {
                        try {
                            mRewardVideoAd.setAdListener(rewardVideoADListener);
                            mRewardVideoAd.show(activity);
                        } catch (Exception ex) {
                            Log.e("Topon","showVideoAd fail, got exception");
                            ex.printStackTrace();
                            videoListener.onShowFailed(ADSRV_MARK, "topon reward ad not ready");
                            preload_internal(activity, preloadListener);
                        }
                    } else {
                        videoListener.onShowFailed(ADSRV_MARK, "topon inst ad not ready");
                        preload_internal(activity, preloadListener);
                    }
                } else {
                    videoListener.onShowFailed(ADSRV_MARK, "topon inst ad not ready");
                    preload_internal(activity, preloadListener);
                }
            }
        });
    }

    @Override
    public void setBannerListener(IGameworksADBannerListener listener) {
        bannerlistener = listener;
    }

    @Override
    public void setAdListener(IGameworksADShowListener listener) {
        videoListener = listener;
    }

    /**
     * The listener is discarded, and this adapter emits no tracking events.
     */
    @Override
    public void setAdEventTrackListener(IGameworksAdEventTrackListener listener) {

    }

    @Override
    public void setAdRewardListener(IGameworksADRewardListener listener) {
        rewardListener = listener;
    }

    /**
     * Also serves as the key for the base template's app id, placement and priority lookups.
     */
    @Override
    public String getPluginName() {
        return ADSRV_MARK;
    }

    @Override
    public String getVersionCode() {
        return ADSRV_VERSION;
    }

    /**
     * Lifecycle hooks do nothing, so ad objects and banners are not released here; only hideBanner
     * destroys the banner.
     */
    @Override
    public void onActivityDestroy(Activity activity) {

    }

    @Override
    public void onActivityPause(Activity activity) {

    }

    @Override
    public void onActivityResume(Activity activity) {

    }

    @Override
    public void onActivityStart(Activity activity) {

    }

    @Override
    public void onActivityStop(Activity activity) {

    }
}
