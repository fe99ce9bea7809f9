/*
 * Static facade between the game and the payment layer. onApplicationCreate has
 * ChannelStoreManager build the channel. Initalize records the activity and wires the channel and
 * its payment controller to a callback that relays each payment result to Unity by method name, so
 * it finds no channel unless onApplicationCreate ran first. The lifecycle, Login and onKeyDown
 * methods look the channel up again on each call and do nothing, or return false, when there is
 * none.
 */
package com.brineria.gameworks_payment_java;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.brineria.gameworks_payment_java.utility.GLog;
import com.brineria.gameworks_payment_java.utility.Utility;
import com.unity3d.player.UnityPlayer;

/**
 * The payment SDK's entry points for the game: set-up, lifecycle, login and the back key, all
 * handed on to the channel. Results reach Unity's "Elysium" object.
 */
public class Elysium {
    private static final String TAG = "Elysium";
    private static final String UNITY_OBJECT = "Elysium";

    /**
     * Each method passes its JSON payload unchanged to the Unity method of the same name.
     */
    private static final IPaymentCallback sUnityCallback = new IPaymentCallback() {
        @Override
        public void OnPriceGetCallback(String priceTable) {
            UnityPlayer.UnitySendMessage(UNITY_OBJECT, "OnPriceGetCallback", priceTable);
        }

        @Override
        public void OnPurchaseCallback(String purchaseResult) {
            UnityPlayer.UnitySendMessage(UNITY_OBJECT, "OnPurchaseCallback", purchaseResult);
        }

        @Override
        public void OnRequestPurchaseCallback(String requestInfo) {
            UnityPlayer.UnitySendMessage(UNITY_OBJECT, "OnRequestPurchaseCallback", requestInfo);
        }

        @Override
        public void OnRestoreCallback(String restoreResult) {
            UnityPlayer.UnitySendMessage(UNITY_OBJECT, "OnRestoreCallback", restoreResult);
        }

        @Override
        public void OnMissingOrderCallback(String missingOrders) {
            UnityPlayer.UnitySendMessage(UNITY_OBJECT, "OnMissingOrderCallback", missingOrders);
        }
    };

    private static BaseGameCenterChannel2 channel() {
        return ChannelStoreManager.GetInstance().getChannel();
    }

    public static void onApplicationCreate(Application application) {
        ChannelStoreManager.GetInstance().onApplicationCreate(application);
    }

    public static void Initalize(Activity activity) {
        ChannelStoreManager storeManager = ChannelStoreManager.GetInstance();
        // Recorded before the channel check, so ShowAlertDialog and FastSafeCheck have an activity
        // even when there is no channel.
        storeManager.setCurrentActivity(activity);
        BaseGameCenterChannel2 channel = storeManager.getChannel();
        if (channel == null) {
            GLog.LogError(TAG, "Initalize: no channel");
            return;
        }
        channel.onCreate(activity, null);
        channel.Initalize(storeManager);
        // The controller gets its callback before SetEnvironment runs, so Send calls made from
        // then on reach Unity; getPaymentController must not return null here.
        channel.getPaymentController().Initalize(sUnityCallback);
        channel.SetEnvironment();
    }

    public static void EnableDebug(boolean enable) {
        // One switch drives both debug logging and the flag that
        // ChannelStoreManager.isSandboxEnabled reports.
        GLog.isDebug = enable;
        ChannelStoreManager.GetInstance().setSandboxEnabled(enable);
    }

    /**
     * Logs an error for each part that Initalize should have set up and did not; the game goes on.
     */
    public static void FastSafeCheck() {
        // Without a channel the remaining checks are skipped.
        if (channel() == null) {
            GLog.LogError(TAG, "FastSafeCheck: no channel, check the meta-data gameworks_channel");
            return;
        }
        if (channel().getPaymentController() == null) {
            GLog.LogError(TAG, "FastSafeCheck: the channel has no payment controller");
        }
        Activity activity = ChannelStoreManager.GetInstance().getCurrentActivity();
        // TextUtils.isEmpty treats null and "" alike, so either result from the read counts as a
        // missing file.
        if (activity == null || TextUtils.isEmpty(Utility.ReadTextFileFromAssets(activity, "gamepayConf.json"))) {
            GLog.LogError(TAG, "FastSafeCheck: gamepayConf.json is missing from the assets");
        }
    }

    public static void onActivityStart() {
        if (channel() != null) channel().onStart();
    }

    public static void onActivityStop() {
        if (channel() != null) channel().onStop();
    }

    public static void onActivityPause() {
        if (channel() != null) channel().onPause();
    }

    public static void onActivityResume() {
        if (channel() != null) channel().onResume();
    }

    public static void onActivityDestroy() {
        if (channel() != null) channel().onDestroy();
    }

    public static void Login(ILoginCallback callback) {
        // Only the channel is checked here; its payment controller must exist.
        if (channel() != null) channel().getPaymentController().Login(callback);
    }

    public static boolean onKeyDown(int keyCode, KeyEvent event) {
        // Short-circuits: without a channel the key is reported as not handled.
        return channel() != null && channel().onKeyDown(keyCode, event);
    }
}
