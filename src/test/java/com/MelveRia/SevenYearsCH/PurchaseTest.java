/*
 * Drives the purchase flow against the local GameService, with PayTask and WXAPIFactory results
 * set by the tests. Before each test the game is launched and logged in, and the log is cleared so
 * awaitUnity sees only that test's messages. A purchase goes through the channel's payment
 * controller, which opens a payment-method dialog whose list rows choose Alipay or WeChat Pay.
 * Results reach Unity as JSON under the Unity log tag: code 9000 for paid, and 6001, 6002, 4000 or
 * 6004 for the failures checked here. After each test the PayTask, WXAPIFactory and GameService
 * settings go back to their defaults.
 */
package com.MelveRia.SevenYearsCH;

import static com.MelveRia.SevenYearsCH.GameTestSupport.awaitUnity;
import static com.MelveRia.SevenYearsCH.GameTestSupport.findButton;
import static com.MelveRia.SevenYearsCH.GameTestSupport.findViews;
import static com.MelveRia.SevenYearsCH.GameTestSupport.latestDialogView;
import static com.MelveRia.SevenYearsCH.GameTestSupport.launchGame;
import static com.MelveRia.SevenYearsCH.GameTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.MelveRia.SevenYearsCH.wxapi.WXPayEntryActivity;
import com.alipay.sdk.app.PayTask;
import com.brineria.channel_pujia8.payment.GCallbackHandler;
import com.brineria.channel_pujia8.plugin.AlipayFragment;
import com.brineria.channel_pujia8.ui.UIPayListAdapter;
import com.brineria.channel_pujia8.ui.UIPaymentDialog;
import com.brineria.gameworks_payment_java.ChannelStoreManager;
import com.brineria.gameworks_payment_java.Elysium;
import com.brineria.gameworks_payment_java.ILoginCallback;
import com.brineria.gameworks_payment_java.payment.BasePaymentController;
import com.brineria.gameworks_payment_java.payment.TradeData;
import com.brineria.gameworks_payment_java.utility.Utility;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import gameservice.GameService;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    /**
     * Row positions in the payment-method list. They hold when both methods are listed, and the
     * list count of 2 is checked below.
     */
    private static final int ALIPAY_ROW = 0;
    private static final int WXPAY_ROW = 1;

    private GameMainActivity game;

    /**
     * Login must finish before purchases. Clearing the log afterwards drops the login's Unity
     * messages.
     */
    @Before
    public void startGameAndLogIn() throws Exception {
        game = launchGame();
        final boolean[] loggedIn = {false};
        Elysium.Login(new ILoginCallback() {
            @Override
            public void onComplete(String message) {
                loggedIn[0] = true;
            }

            @Override
            public void onFailed(String reason) {
            }
        });
        waitFor(() -> loggedIn[0]);
        ShadowLog.clear();
    }

    /**
     * Restores the defaults the tests change: Alipay unpaid, WeChat missing with errCode -2, age
     * 18, and a running service.
     */
    @After
    public void resetStandIns() throws Exception {
        PayTask.setPaid(false);
        WXAPIFactory.setWXAppInstalled(false);
        WXAPIFactory.setPayErrCode(-2);
        GameService.setAge(18);
        GameService.start();
    }

    private static BasePaymentController payment() {
        return ChannelStoreManager.GetInstance().getChannel().getPaymentController();
    }

    /**
     * Starts a purchase as the game does and picks a row of the payment-method dialog.
     */
    private static void buy(String purchaseId, boolean consumable, int row) throws InterruptedException {
        // Reset so the wait below sees this purchase's dialog and not one left from an earlier
        // purchase.
        ShadowDialog.reset();
        payment().PurchaseItem(purchaseId, "name", "desc", consumable);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ListView methods = findViews(latestDialogView(), ListView.class).get(0);
        // Clicks the row directly, with position and id both equal to the row index.
        methods.performItemClick(null, row, row);
    }

    /**
     * awaitUnity returns the first matching message in the log. Clearing after each read makes the
     * next call wait for a new purchase result.
     */
    private static Map<String, String> purchaseResult() throws InterruptedException {
        Map<String, String> result = Utility.JsonMapConverter(awaitUnity("Elysium.OnPurchaseCallback"));
        ShadowLog.clear();
        return result;
    }

    @Test
    public void priceTableIsEmptyOnFailureThenFetchedInCnyThenServedFromTheCache() throws Exception {
        // Service down: the price table comes back empty. It is then fetched with three products
        // priced in CNY. With the service down again, the same table is returned, so the fetched
        // table is kept and reused.
        GameService.stop();
        payment().GetPriceTable();
        assertEquals("{}", awaitUnity("Elysium.OnPriceGetCallback"));

        GameService.start();
        // Cleared so the wait does not return the earlier "{}".
        ShadowLog.clear();
        payment().GetPriceTable();
        String table = awaitUnity("Elysium.OnPriceGetCallback");
        Map<String, Map<String, String>> prices = Utility.JsonMapConverter(table);
        assertEquals(3, prices.size());
        assertEquals("6", prices.get("gem_60").get("price"));
        assertEquals("CNY", prices.get("gem_60").get("currency"));
        assertEquals("full_game", prices.get("full_game").get("productId"));

        GameService.stop();
        ShadowLog.clear();
        payment().GetPriceTable();
        assertEquals(table, awaitUnity("Elysium.OnPriceGetCallback"));
    }

    @Test
    public void alipayAnswersUnpaidByDefaultAndPaidWithTheTradeNumber() throws Exception {
        buy("gem_60", true, ALIPAY_ROW);
        // By default PayTask reports unpaid, which ends in 6001.
        assertEquals("6001", purchaseResult().get("code"));

        PayTask.setPaid(true);
        ShadowDialog.reset();
        payment().PurchaseItem("gem_60", "name", "desc", true);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ListView methods = findViews(latestDialogView(), ListView.class).get(0);
        assertEquals(2, methods.getAdapter().getCount());
        methods.performItemClick(null, ALIPAY_ROW, ALIPAY_ROW);
        // The request callback arrives before the result. It carries the method, the price and the
        // tradeno that the paid result must repeat.
        Map<String, String> request = Utility.JsonMapConverter(awaitUnity("Elysium.OnRequestPurchaseCallback"));
        assertEquals("alipay", request.get("paymethod"));
        assertEquals("6", request.get("price"));
        Map<String, String> result = purchaseResult();
        assertEquals("9000", result.get("code"));
        assertEquals("gem_60", result.get("purchaseid"));
        assertEquals(request.get("tradeno"), result.get("tradeno"));
    }

    @Test
    public void paidNonConsumableIsRestoredAndNotPaidTwice() throws Exception {
        PayTask.setPaid(true);
        buy("full_game", false, ALIPAY_ROW);
        String tradeNo = purchaseResult().get("tradeno");
        // Marking the trade paid in the service is what makes restore report full_game with this
        // tradeno.
        GameService.markPaid(tradeNo);

        payment().RestorePurchase();
        assertEquals("{\"full_game\":\"" + tradeNo + "\"}", awaitUnity("Elysium.OnRestoreCallback"));

        ShadowLog.clear();
        // With Alipay back to unpaid, a second buy of the non-consumable does not charge again.
        // The service reports it as already bought, and after the notice is confirmed the result
        // is 9000 with the original tradeno.
        PayTask.setPaid(false);
        buy("full_game", false, ALIPAY_ROW);
        waitFor(() -> findViews(latestDialogView(), TextView.class).stream()
                .anyMatch(view -> view.getText().toString().startsWith("您已经购买过")));
        findButton(latestDialogView(), "确定").performClick();
        Map<String, String> result = purchaseResult();
        assertEquals("9000", result.get("code"));
        assertEquals(tradeNo, result.get("tradeno"));
    }

    @Test
    public void restoreGivesAnEmptyTableWhenTheServiceIsDown() throws Exception {
        GameService.stop();
        payment().RestorePurchase();
        assertEquals("{}", awaitUnity("Elysium.OnRestoreCallback"));
    }

    @Test
    public void unknownProductPayLimitRefusedOrDialogCancelledEndsIn6001() throws Exception {
        ShadowDialog.reset();
        // An unknown product fails with 6001 before any dialog opens.
        payment().PurchaseItem("gem_unknown", "name", "desc", true);
        assertEquals("6001", purchaseResult().get("code"));
        assertNull(ShadowDialog.getLatestDialog());

        // At age 12 the gem_680 purchase is refused by the pay limit, again with no dialog.
        GameService.setAge(12);
        payment().PurchaseItem("gem_680", "name", "desc", true);
        assertEquals("6001", purchaseResult().get("code"));
        assertNull(ShadowDialog.getLatestDialog());

        payment().PurchaseItem("gem_60", "name", "desc", true);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // Cancelling the method dialog closes it and reports 6001.
        findButton(latestDialogView(), "CANCEL").performClick();
        assertEquals("6001", purchaseResult().get("code"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void alipayFailsAnEmptyOrderAndFallsBackToTheServiceTradeNumber() throws Exception {
        AlipayFragment alipay = new AlipayFragment();
        alipay.InitPlugin(payment());
        // An empty order string fails with 6002.
        alipay.ExecutePay("", "gem_60", "T1");
        assertEquals("6002", purchaseResult().get("code"));

        Map<String, String> raw = new HashMap<>();
        raw.put("resultStatus", "9000");
        raw.put("result", "{not json");
        raw.put("tradeno", "T1");
        // When "result" is not JSON, the tradeno is taken from the raw map, here "T1".
        assertEquals("T1", alipay.new PayResult(raw).getTradeno());
    }

    @Test
    public void noEnabledPayMethodCancelsWithoutADialog() {
        final int[] cancelled = {0};
        GCallbackHandler handler = new GCallbackHandler() {
            @Override
            public void Register(String message) {
            }

            @Override
            public void Execute(int currentExecID) {
                cancelled[0]++;
                assertEquals(UIPayListAdapter.REQUEST_TYPE_NONE, currentExecID);
            }
        };
        // With both methods disabled, Execute is called once with REQUEST_TYPE_NONE and no dialog
        // is shown.
        new UIPaymentDialog(false, false).createPaymentMethodDialog(game, null, handler, null);
        assertEquals(1, cancelled[0]);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void payMethodLabelsFollowTheCountry() {
        // Mainland China gets simplified labels, Taiwan and Hong Kong traditional, and the US
        // English. The default locale is JVM-wide, so it is restored in finally.
        Locale[] countries = {Locale.CHINA, Locale.TAIWAN, new Locale("zh", "HK"), Locale.US};
        String[][] labels = {{"支付宝", "微信支付"}, {"支付寶", "微信支付"}, {"支付寶", "微信支付"}, {"ALIPAY", "WECHAT PAY"}};
        Locale saved = Locale.getDefault();
        try {
            for (int i = 0; i < countries.length; i++) {
                Locale.setDefault(countries[i]);
                UIPayListAdapter adapter = new UIPayListAdapter(game, true, true);
                for (int row = 0; row < 2; row++) {
                    // getView is called with no convertView and no parent. Each row's label is
                    // read from list_item_info.
                    TextView label = adapter.getView(row, null, null).findViewById(R.id.list_item_info);
                    assertEquals(labels[i][row], label.getText().toString());
                }
            }
        } finally {
            Locale.setDefault(saved);
        }
    }

    @Test
    public void wechatMissingShowsTheAlertAndFails4000() throws Exception {
        // WeChat is missing by default, so choosing it fails with 4000 and shows the install
        // alert.
        buy("gem_60", true, WXPAY_ROW);
        assertEquals("4000", purchaseResult().get("code"));
        assertTrue(findViews(latestDialogView(), TextView.class).stream()
                .anyMatch(view -> view.getText().toString().startsWith("您没有安装微信")));
    }

    @Test
    public void wechatPayResultReachesTheGameThroughTheEntryActivity() throws Exception {
        WXAPIFactory.setWXAppInstalled(true);
        // Paired by index: errCode -2 gives 6001, 0 gives 9000, -1 gives 4000 and -5 gives 6004.
        int[] errCodes = {-2, 0, -1, -5};
        String[] codes = {"6001", "9000", "4000", "6004"};
        for (int i = 0; i < errCodes.length; i++) {
            WXAPIFactory.setPayErrCode(errCodes[i]);
            buy("gem_60", true, WXPAY_ROW);
            Map<String, String> request = Utility.JsonMapConverter(awaitUnity("Elysium.OnRequestPurchaseCallback"));
            // The WeChat path starts WXPayEntryActivity from the game. Building that activity with
            // the started intent delivers the result, and the activity finishes itself at once.
            waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
            Intent wechat = shadowOf(game).getNextStartedActivity();
            assertEquals(WXPayEntryActivity.class.getName(), wechat.getComponent().getClassName());

            Activity entry = Robolectric.buildActivity(WXPayEntryActivity.class, wechat).setup().get();
            assertTrue(entry.isFinishing());
            Map<String, String> result = purchaseResult();
            assertEquals(codes[i], result.get("code"));
            // The tradeno is compared only on success.
            if (errCodes[i] == 0) {
                assertEquals(request.get("tradeno"), result.get("tradeno"));
            }
        }
    }

    @Test
    public void tradeDataIsValidOnlyWithPayMethodAndTradeNumber() {
        TradeData data = new TradeData();
        // A boolean true for haspurchased becomes the string "true", while the string "yes"
        // becomes "false". Validity needs both tradeno and paymethod; missing either, text that is
        // not JSON, or an empty string leaves isVaild false.
        data.ParseTradeData("{\"tradeno\":\"T1\",\"paymethod\":\"alipay\",\"value\":\"dg==\",\"price\":\"6\",\"haspurchased\":true}");
        assertTrue(data.isVaild);
        assertEquals("true", data.haspurchased);
        assertEquals("dg==", data.value);

        data = new TradeData();
        data.ParseTradeData("{\"tradeno\":\"T1\",\"paymethod\":\"wxpay\",\"haspurchased\":\"yes\"}");
        assertTrue(data.isVaild);
        assertEquals("false", data.haspurchased);

        for (String broken : new String[] {"{\"tradeno\":\"T1\"}", "{\"paymethod\":\"alipay\"}", "not json", ""}) {
            data = new TradeData();
            data.ParseTradeData(broken);
            assertFalse(broken, data.isVaild);
        }
    }
}
