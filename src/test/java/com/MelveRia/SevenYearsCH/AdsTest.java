/*
 * Robolectric tests that launch the game and drive the ad template from GWADBox. They check the
 * Unity messages counted from the captured log, whether each ad kind is available, and the banner
 * containers added to the content view. Time-based reloads and retries are run by idling or
 * advancing the main looper. ATSDK.failLoads forces a number of ad loads to fail.
 */
package com.MelveRia.SevenYearsCH;

import static com.MelveRia.SevenYearsCH.GameTestSupport.launchGame;
import static com.MelveRia.SevenYearsCH.GameTestSupport.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATSDK;
import com.brineria.gameworks_adsdk.data.GWADAppConfig;
import com.brineria.gameworks_adsdk.gwadsdk_topon.GWADSDK_topon;
import com.brineria.gameworks_adsdk.gwadsdkcore.GWADBox;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADPreloadListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADTemplate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * Resets the forced load failures after each test so a test that sets them does not affect the
     * next one.
     */
    @After
    public void loadsSucceedAgain() {
        ATSDK.failLoads(0);
    }

    /**
     * Advances the main looper's clock and runs every task due within that time, such as delayed
     * reloads and retries.
     */
    private static void idleFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /**
     * Counts exact matches in the captured Unity messages, so a different suffix does not count.
     */
    private static int count(String message) {
        return Collections.frequency(unityMessages(), message);
    }

    /**
     * The interstitial reports the platform message, the reward video the description.
     */
    private static int failedPreloads() {
        return count("GWADBox.onPreloadFailed: no ad to show") + count("GWADBox.onPreloadFailed: no fill");
    }

    private static GWADAppConfig.PluginConfig topon() {
        return GWADAppConfig.GetInstance().getPlugin("topon");
    }

    /**
     * Finds banners as direct children of the content view that are FrameLayouts holding exactly
     * one ATBannerView.
     */
    private static List<View> bannerContainers(GameMainActivity game) {
        ViewGroup content = game.findViewById(android.R.id.content);
        List<View> banners = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof FrameLayout && ((FrameLayout) child).getChildCount() == 1
                    && ((FrameLayout) child).getChildAt(0) instanceof ATBannerView) {
                banners.add(child);
            }
        }
        return banners;
    }

    @Test
    public void setupPreloadsInterstitialAndRewardVideoAndTellsUnity() throws Exception {
        launchGame();
        IGameworksADTemplate ads = GWADBox.getAdTemplate();
        assertTrue(ads instanceof GWADSDK_topon);
        assertTrue(ads.isInstAdAvaliable());
        assertTrue(ads.isVideoAdAvaliable());
        // Two preload successes are expected, one for the interstitial and one for the reward
        // video, plus one video-loaded message.
        assertEquals(2, count("GWADBox.onPreloadSuccess: topon"));
        assertEquals(1, count("GWADBox.onVideoADLoaded: topon"));
    }

    @Test
    public void readyRewardVideoRewardsAndReloadsAfterClose() throws Exception {
        GameMainActivity game = launchGame();
        // Clearing the captured log first means the exact-list assertion below sees only this
        // show's messages.
        ShadowLog.clear();
        GWADBox.getAdTemplate().showAd(game, "video");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("GWADBox.onADRewardSuccess: topon", "GWADBox.onShowSuccess: topen",
                "GWADBox.onADComplete: topen", "GWADBox.onADClose: topen"), unityMessages());
        // Right after closing, the video is unavailable. It returns only after the 15 seconds
        // advanced below.
        assertFalse(GWADBox.getAdTemplate().isVideoAdAvaliable());

        idleFor(Duration.ofSeconds(15));
        assertTrue(GWADBox.getAdTemplate().isVideoAdAvaliable());
        // The count stays at 1 because the log was cleared, so only the reload's message is
        // counted.
        assertEquals(1, count("GWADBox.onVideoADLoaded: topon"));
    }

    @Test
    public void readyInterstitialShowsAndReloadsAfterClose() throws Exception {
        GameMainActivity game = launchGame();
        ShadowLog.clear();
        GWADBox.getAdTemplate().showAd(game, "inst");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("GWADBox.onShowSuccess: topon", "GWADBox.onADClose: topon",
                "GWADBox.onADComplete: topon"), unityMessages());
        assertFalse(GWADBox.getAdTemplate().isInstAdAvaliable());

        // The interstitial comes back after a 5-second wait, shorter than the video's.
        idleFor(Duration.ofSeconds(5));
        assertTrue(GWADBox.getAdTemplate().isInstAdAvaliable());
    }

    @Test
    public void adNotReadyReportsTheFailureAndPreloadsAgain() throws Exception {
        // Two failures make both launch preloads fail. Later loads succeed, which is why both
        // kinds are available after the failed show.
        ATSDK.failLoads(2);
        GameMainActivity game = launchGame();
        assertEquals(2, failedPreloads());

        GWADBox.getAdTemplate().showAd(game, "video");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, count("GWADBox.onShowFailed: topon inst ad not ready"));
        assertTrue(GWADBox.getAdTemplate().isVideoAdAvaliable());
        assertTrue(GWADBox.getAdTemplate().isInstAdAvaliable());
    }

    @Test
    public void failedLoadsRetryAfter75SecondsAtMostFiveTimesAcrossBothKinds() throws Exception {
        // Enough failures that every load in the test fails.
        ATSDK.failLoads(100);
        launchGame();
        // At launch, one failed preload is reported per kind.
        assertEquals(2, failedPreloads());

        // No retry happens before 75 seconds have passed.
        idleFor(Duration.ofSeconds(74));
        assertEquals(2, failedPreloads());
        // At exactly 75 seconds both kinds retry, which takes the count from 2 to 4.
        idleFor(Duration.ofSeconds(1));
        assertEquals(4, failedPreloads());
        // After ten more minutes the count stops at 7: the 2 initial failures plus 5 retries
        // shared by both kinds.
        idleFor(Duration.ofMinutes(10));
        assertEquals(7, failedPreloads());
    }

    @Test
    public void bannerShowsAtTheBottomOrTopHidesAndReloadsHidden() throws Exception {
        GameMainActivity game = launchGame();
        IGameworksADTemplate ads = GWADBox.getAdTemplate();
        assertTrue(ads.isBannerAdAvaliable());

        ads.showBanner(game);
        shadowOf(Looper.getMainLooper()).idle();
        List<View> banners = bannerContainers(game);
        assertEquals(1, banners.size());
        assertEquals(View.VISIBLE, banners.get(0).getVisibility());
        // The default placement is bottom center.
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) banners.get(0).getLayoutParams()).gravity);
        assertEquals(1, count("GWADBox.onBannerLoaded: topon"));
        assertEquals(1, count("GWADBox.onBannerShow: topon"));

        // Hiding removes the container from the content view rather than only making it invisible.
        ads.hideBanner(game);
        assertTrue(bannerContainers(game).isEmpty());

        // The vertical gravity given is combined with horizontal centering.
        ads.setBannerLayoutGravity(Gravity.TOP);
        ads.showBanner(game);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) bannerContainers(game).get(0).getLayoutParams()).gravity);
        ads.hideBanner(game);

        // A reload adds the container again but keeps it GONE until showBanner is called.
        ads.reloadBanner(game);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, bannerContainers(game).get(0).getVisibility());
        assertEquals(2, count("GWADBox.onBannerLoaded: topon"));
    }

    @Test
    public void bannerPriorityOfOneOrAnEmptySceneIdKeepsTheBannerOff() throws Exception {
        GameMainActivity game = launchGame();
        IGameworksADTemplate ads = GWADBox.getAdTemplate();
        // A banner priority of 1 already makes the banner unavailable and stops showBanner from
        // adding anything.
        topon().BANNER_PRIORITY = 1;
        assertFalse(ads.isBannerAdAvaliable());
        ads.showBanner(game);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bannerContainers(game).isEmpty());

        topon().BANNER_PRIORITY = 10;
        // With a normal priority, the scene ids "0", "null" and "" each give priority 0 and no
        // banner.
        for (String sceneId : new String[] {"0", "null", ""}) {
            topon().BANNER_ID = sceneId;
            assertEquals(0, ads.getPriority("banner"));
            ads.showBanner(game);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(bannerContainers(game).isEmpty());
        }
    }

    @Test
    public void priorityComesFromTheConfigWithTenAsDefaultAndBelowOneSkipsThatKind() throws Exception {
        GameMainActivity game = launchGame();
        // A null priority falls back to 10, while an explicit 0 and an unknown kind both give 0.
        topon().INST_PRIORITY = null;
        topon().VIDEO_PRIORITY = 0;
        // A new template instance reads the priorities as changed above.
        GWADSDK_topon ads = new GWADSDK_topon();
        assertEquals(10, ads.getPriority("inst"));
        assertEquals(0, ads.getPriority("video"));
        assertEquals(0, ads.getPriority("other"));

        // Only the interstitial loads, because a kind with priority below 1 is skipped.
        ads.preloadAd(game, new CountingListener());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ads.isInstAdAvaliable());
        assertFalse(ads.isVideoAdAvaliable());
    }

    @Test
    public void missingAppIdMeansNoInitialisationAndTheNextPreloadTriesAgain() throws Exception {
        GameMainActivity game = launchGame();
        String appId = topon().APP_ID;
        // With an empty app id the preload reports neither success nor failure to the listener.
        topon().APP_ID = "";
        CountingListener listener = new CountingListener();
        GWADSDK_topon ads = new GWADSDK_topon();
        ads.preloadAd(game, listener);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, listener.loaded + listener.failed);

        topon().APP_ID = appId;
        // After the app id is restored, reloadAd initialises the SDK and loads both kinds, which
        // gives 2 successes.
        ads.reloadAd(game);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, listener.loaded);
    }

    @Test
    @Config(qualifiers = "w640dp-h1136dp-port-mdpi")
    public void bannerFillsThePortraitWidthAt640To100() throws Exception {
        // Portrait at 640dp wide gives a banner of 640 by 100.
        assertBannerSize(640, 100);
    }

    @Test
    @Config(qualifiers = "w2272dp-h1280dp-land-mdpi")
    public void landscapeBannerHeightScalesWithTheWidthAgainst1136() throws Exception {
        // At 2272dp wide, the ratio against 1136 is 2, so a height of 100 becomes 200. In both
        // size tests the expected width equals the screen's shorter side.
        assertBannerSize(1280, 200);
    }

    /**
     * Reads the size from the container's layout params, not from a measured view.
     */
    private static void assertBannerSize(int width, int height) throws Exception {
        GameMainActivity game = launchGame();
        GWADBox.getAdTemplate().showBanner(game);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup.LayoutParams params = bannerContainers(game).get(0).getLayoutParams();
        assertEquals(width, params.width);
        assertEquals(height, params.height);
    }

    /**
     * Counts preload results; video-loaded notices are not counted.
     */
    private static class CountingListener implements IGameworksADPreloadListener {
        int loaded;
        int failed;

        @Override
        public void onPreloadSuccess(String mark) {
            loaded++;
        }

        @Override
        public void onVideoADLoaded(String mark) {
        }

        @Override
        public void onPreloadFailed(String mark, String msg) {
            failed++;
        }
    }
}
