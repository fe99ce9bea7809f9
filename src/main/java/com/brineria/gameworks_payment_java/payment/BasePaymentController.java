/*
 * Base for a channel's payment controller. Subclasses implement login, purchase, restore,
 * missing-order and WeChat entry-activity handling and report back through the Send methods. Each
 * Send method packs its arguments into JSON and passes it to the IPaymentCallback stored by
 * Initalize. The controller stays tied to the channel given to its constructor. Initalize must run
 * before any Send method, since each one calls the stored callback directly.
 */
package com.brineria.gameworks_payment_java.payment;

import android.app.Activity;
import android.content.Intent;

import com.brineria.gameworks_payment_java.BaseGameCenterChannel2;
import com.brineria.gameworks_payment_java.ILoginCallback;
import com.brineria.gameworks_payment_java.IPaymentCallback;
import com.brineria.gameworks_payment_java.utility.Utility;

import java.util.HashMap;
import java.util.Map;

/**
 * A channel's payment controller. The Send methods turn results into the JSON the game reads and
 * hand it to the callback given to Initalize.
 */
public abstract class BasePaymentController {
    private final BaseGameCenterChannel2 mGameCenter;
    /**
     * Null until Initalize; Elysium.Initalize sets it to the callback that relays results to
     * Unity.
     */
    private IPaymentCallback mCallback;

    public BasePaymentController(BaseGameCenterChannel2 gamecenter) {
        mGameCenter = gamecenter;
    }

    public BaseGameCenterChannel2 getGameCenter() {
        return mGameCenter;
    }

    public void Initalize(IPaymentCallback pGameCallback) {
        mCallback = pGameCallback;
    }

    protected abstract void RequestPriceTable(INetworkEventCallback requestCallback);

    protected abstract void RequestNonConsumablesTable(INetworkEventCallback networkEventCallback);

    protected abstract void RequestMissingOrders(IMissingOrderEventHandler missingOrderEventHandler);

    public abstract void NotifyMissingOrderComplete(String productId, String cpOrderId);

    public abstract Activity getActivity();

    public abstract void Login(ILoginCallback pLoginCallback);

    public abstract void SetEnvironment();

    public abstract void PurchaseItem(String purchaseID, String itemName, String itemDesc, boolean isConsumable);

    public abstract void RestorePurchase();

    public abstract void RequestMissingOrders();

    public abstract String getCurrentPurchaseID();

    public abstract String getCurrentTradeNo();

    public abstract void setCurrentTradeNo(String value);

    public abstract String GetFakeDeviceCRC();

    /**
     * Called from the WeChat pay entry activity's onCreate with that activity and its launch
     * intent; WxpayActivityonNewIntent receives each later intent.
     */
    public abstract void WxpayActivityonCreate(Activity activity, Intent intent);

    public abstract void WxpayActivityonNewIntent(Intent intent);

    public abstract void WxpayActivityonReq();

    public abstract void WxpayActivityononResp();

    public abstract void GetPriceTable();

    /**
     * A paid purchase: code "9000".
     */
    public void SendProcessPurchase(String purchaseId, String code, String tradeNo) {
        // For example, SendProcessPurchase("coins_100", "9000", "T42") sends an object with
        // purchaseid coins_100, code 9000 and tradeno T42; HashMap leaves the key order open.
        Map<String, String> map = new HashMap<String, String>();
        map.put("purchaseid", purchaseId);
        map.put("code", code);
        map.put("tradeno", tradeNo);
        mCallback.OnPurchaseCallback(Utility.CreateJson(map));
    }

    /**
     * Goes through the same OnPurchaseCallback as a paid purchase; only the code and the absent
     * tradeno key differ.
     */
    public void SendPurchaseFailed(String purchaseId, String code) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("purchaseid", purchaseId);
        map.put("code", code);
        mCallback.OnPurchaseCallback(Utility.CreateJson(map));
    }

    /**
     * An order was placed and handed to the pay method.
     */
    public void SendRequestPurchase(String tradeNo, String purchaseId, String price, String payMethod) {
        // Four string keys, tradeno, purchaseid, price and paymethod, each holding the argument as
        // given.
        Map<String, String> map = new HashMap<String, String>();
        map.put("tradeno", tradeNo);
        map.put("purchaseid", purchaseId);
        map.put("price", price);
        map.put("paymethod", payMethod);
        mCallback.OnRequestPurchaseCallback(Utility.CreateJson(map));
    }

    public void SendRestore(String restoreResult) {
        // The result is passed through unchanged, so it must already be the JSON string the game
        // reads.
        mCallback.OnRestoreCallback(restoreResult);
    }

    public void SendMissingOrder(String[] purchases, String[] cpOrders) {
        Map<String, String[]> map = new HashMap<String, String[]>();
        // Null arrays become empty ones, so both keys are always present; SendMissingOrder(null,
        // null) puts two empty arrays in the map.
        map.put("purchases", purchases != null ? purchases : new String[0]);
        map.put("cporders", cpOrders != null ? cpOrders : new String[0]);
        mCallback.OnMissingOrderCallback(Utility.JsonSerialize(map, false));
    }
}
