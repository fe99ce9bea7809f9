/*
 * Launches GameMainActivity through launchGame, which also starts the local GameService, and
 * checks what the running game sets up and answers. It covers the payment channel kept by
 * ChannelStoreManager, login through Elysium, quitting with two back presses, the developer page
 * link, and the AFHelperPlugin helpers. Replies from other threads are awaited with waitFor or
 * awaitUnity, both of which idle the main looper while they poll. Tests that stop the service or
 * change the age put back age 18 and a running service in finally.
 */
package com.MelveRia.SevenYearsCH;

import static com.MelveRia.SevenYearsCH.GameTestSupport.launchGame;
import static com.MelveRia.SevenYearsCH.GameTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;

import com.brineria.channel_pujia8.ChannelSDK_pujia8;
import com.brineria.channel_pujia8.payment.PaymentController;
import com.brineria.gameworks.plugin.AFHelperPlugin;
import com.brineria.gameworks_payment_java.BaseGameCenterChannel2;
import com.brineria.gameworks_payment_java.ChannelStoreManager;
import com.brineria.gameworks_payment_java.Elysium;
import com.brineria.gameworks_payment_java.ILoginCallback;
import com.brineria.gameworks_payment_java.utility.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import gameservice.GameService;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    /**
     * Toast text shown on a back press that does not quit.
     */
    private static final String EXIT_TOAST = "再按一次退出键离开游戏";

    /**
     * The expected JSON lists name before level, matching the declaration order here.
     */
    public static class SaveData {
        String name;
        int level;
    }

    /**
     * Only a down event is sent, straight to onKeyDown. No up event follows.
     */
    private static void pressBack(GameMainActivity game) {
        game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void gameSetupCreatesTheChannelOnceAndHandsItThePaymentCallback() throws Exception {
        GameMainActivity game = launchGame();
        BaseGameCenterChannel2 channel = ChannelStoreManager.GetInstance().getChannel();
        assertTrue(channel instanceof ChannelSDK_pujia8);
        // The channel is bound to the launched game activity.
        assertSame(game, channel.getCurrentActivity());
        assertEquals("wx00000000000001", ((PaymentController) channel.getPaymentController()).getWxpayAppID());

        // A second application-create call must keep the existing channel. assertSame shows it was
        // created only once.
        Elysium.onApplicationCreate(RuntimeEnvironment.getApplication());
        assertSame(channel, ChannelStoreManager.GetInstance().getChannel());

        channel.getPaymentController().RequestMissingOrders();
        // With no orders, the missing-order callback sends empty purchases and cporders arrays,
        // and nothing is logged under the Elysium tag.
        assertEquals("{\"purchases\":[],\"cporders\":[]}", GameTestSupport.awaitUnity("Elysium.OnMissingOrderCallback"));
        assertTrue(ShadowLog.getLogsForTag("Elysium").isEmpty());
    }

    @Test
    public void loginGivesTheAccountAsJsonAndRet1WhenTheServiceIsDown() throws Exception {
        launchGame();
        // Age 16 comes back as age "16" with restrictTyp "1", and the token is 36 characters long.
        GameService.setAge(16);
        // Slot 0 holds the success message and slot 1 the failure reason. An array lets the
        // anonymous callback write results that the test can read.
        final String[] result = new String[2];
        ILoginCallback callback = new ILoginCallback() {
            @Override
            public void onComplete(String message) {
                result[0] = message;
            }

            @Override
            public void onFailed(String reason) {
                result[1] = reason;
            }
        };
        try {
            Elysium.Login(callback);
            waitFor(() -> result[0] != null);
            Map<String, String> account = Utility.JsonMapConverter(result[0]);
            assertEquals("0", account.get("ret"));
            assertEquals("16", account.get("age"));
            assertEquals("2", account.get("accountType"));
            assertEquals("1", account.get("restrictTyp"));
            assertEquals(36, account.get("token").length());

            // With the service stopped, login reaches onFailed with ret "1" and a message
            // containing "Connect".
            GameService.stop();
            Elysium.Login(callback);
            waitFor(() -> result[1] != null);
            Map<String, String> failure = Utility.JsonMapConverter(result[1]);
            assertEquals("1", failure.get("ret"));
            assertTrue(failure.get("msg").contains("Connect"));
        } finally {
            GameService.setAge(18);
            GameService.start();
        }
    }

    @Test
    public void secondBackPressWithinTwoSecondsQuits() throws Exception {
        GameMainActivity game = launchGame();
        pressBack(game);
        assertEquals(EXIT_TOAST, ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        // The second press follows at once, within the two-second window, so the process is
        // killed.
        pressBack(game);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void backPressAfterMoreThanTwoSecondsOnlyShowsTheToastAgain() throws Exception {
        GameMainActivity game = launchGame();
        pressBack(game);
        // This is a real sleep, not looper time. A 2100 ms gap is past the two-second window, so
        // the second press only shows the toast again and two toasts are counted.
        Thread.sleep(2100);
        pressBack(game);
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void showUrlOpensTheDeveloperPage() throws Exception {
        GameMainActivity game = launchGame();
        game.ShowUrl();
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.taptap.com/developer/00000/apps", intent.getDataString());
    }

    @Test
    public void afHelperPluginReadsConvertsAndSavesOnTheRunningGame() throws Exception {
        launchGame();
        AFHelperPlugin plugin = AFHelperPlugin.GetInstance();
        // Reads a properties file from assets. Idling afterwards runs anything the read posted to
        // the main looper.
        assertTrue(plugin.ReadTextFileFromAssets("gwadlocal.properties").startsWith("topon.appkey="));
        shadowOf(Looper.getMainLooper()).idle();

        String encoded = AFHelperPlugin.EncodeBase64("存档 save 1");
        // The expected encoding ends in a newline, so the decode must accept that trailing line
        // break.
        assertEquals("5a2Y5qGjIHNhdmUgMQ==\n", encoded);
        assertEquals("存档 save 1", AFHelperPlugin.DecodeBase64(encoded));

        SaveData data = new SaveData();
        data.name = "七年";
        data.level = 3;
        String json = AFHelperPlugin.JsonSerialize(data, false);
        assertEquals("{\"name\":\"七年\",\"level\":3}", json);
        SaveData back = AFHelperPlugin.JsonDeserialize(json, SaveData.class);
        assertEquals("七年", back.name);
        assertEquals(3, back.level);

        byte[] bytes = "slot one".getBytes(StandardCharsets.UTF_8);
        // Bytes saved under a name load back unchanged. A name that was never saved loads as null.
        plugin.SaveToData(bytes, "slot1.sav");
        assertArrayEquals(bytes, plugin.LoadFromData("slot1.sav"));
        assertNull(plugin.LoadFromData("missing.sav"));
    }
}
