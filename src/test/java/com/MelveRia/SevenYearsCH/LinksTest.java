/*
 * Launches the game, takes the channel from ChannelStoreManager, and passes openHPLink one link of
 * each kind, reading the intent the game activity started after each. A link ending in .APK shows
 * a dialog first and opens only after "下载" is pressed. http, https and market links open at once.
 * A weixin link opens a web page unless WXAPIFactory reports WeChat installed, in which case it
 * becomes a mini-program deep link. An ftp link starts nothing and logs an error line.
 */
package com.MelveRia.SevenYearsCH;

import static com.MelveRia.SevenYearsCH.GameTestSupport.findButton;
import static com.MelveRia.SevenYearsCH.GameTestSupport.latestDialogView;
import static com.MelveRia.SevenYearsCH.GameTestSupport.launchGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brineria.channel_pujia8.social.SocialLinker;
import com.brineria.gameworks_payment_java.BaseGameCenterChannel2;
import com.brineria.gameworks_payment_java.ChannelStoreManager;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * One test only: the channel's link opener keeps the first game activity of the process.
 */
@RunWith(RobolectricTestRunner.class)
public class LinksTest {

    @Test
    public void openHPLinkOpensEachKindOfLinkAsItsRuleSays() throws Exception {
        GameMainActivity game = launchGame();
        BaseGameCenterChannel2 channel = ChannelStoreManager.GetInstance().getChannel();

        // Even with an upper-case extension the download dialog appears, and nothing starts until
        // it is answered.
        channel.openHPLink("https://cdn.example.com/Game.APK");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(game).getNextStartedActivity());
        findButton(latestDialogView(), "下载").performClick();
        assertEquals("https://cdn.example.com/Game.APK", shadowOf(game).getNextStartedActivity().getDataString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // These three open without idling the looper, so the intent is started synchronously.
        for (String link : new String[] {"http://example.com/a", "https://example.com/b", "market://details?id=x"}) {
            channel.openHPLink(link);
            assertEquals(link, shadowOf(game).getNextStartedActivity().getDataString());
        }

        channel.openHPLink("weixin://gh_0123456789ab/page");
        assertEquals("https://www.gamestore.example/", shadowOf(game).getNextStartedActivity().getDataString());

        // With WeChat reported installed, the gh_ id from the link is moved into a miniprogram
        // deep link. The flag is set back to false right after, so the later calls see WeChat
        // missing.
        WXAPIFactory.setWXAppInstalled(true);
        channel.openHPLink("weixin://gh_0123456789ab/page");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("weixin://dl/miniprogram?username=gh_0123456789ab", shadowOf(game).getNextStartedActivity().getDataString());
        WXAPIFactory.setWXAppInstalled(false);

        // A SocialLinker created without an activity still starts the fallback page on the game
        // activity.
        new SocialLinker().showWxMiniApp("gh_0123456789ab");
        assertEquals("https://www.gamestore.example/", shadowOf(game).getNextStartedActivity().getDataString());

        // An unsupported scheme starts nothing. The only trace is the log line checked below.
        channel.openHPLink("ftp://example.com/file");
        assertNull(shadowOf(game).getNextStartedActivity());
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("[openHPLink] 错误的url")));
    }
}
