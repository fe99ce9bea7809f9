/*
 * Runs an in-app purchase for this channel. PurchaseItem packs the product into a comma-separated
 * order string and asks the server for prices. It passes the price in micros to
 * AntiAddictionKit.checkPayLimit, then shows a dialog to choose Alipay or WeChat Pay. The chosen
 * method lands in CurrentPayMethod through Purchase_exec_handler, which calls RequestPurchaseItem
 * to build the order request map. requestPayItem sends that map, then either hands the
 * Base64-decoded order info to the matching payment fragment or restores a non-consumable item
 * already bought. mPurchaseID and mIsConsumable are shared by all these asynchronous callbacks and
 * hold only the latest purchase's values.
 */
package com.brineria.channel_pujia8.payment;

import com.brineria.channel_pujia8.data.Product;
import com.brineria.channel_pujia8.data.QAndroidConfigFile;
import com.brineria.channel_pujia8.plugin.AlipayFragment;
import com.brineria.channel_pujia8.plugin.IPaymentFragment;
import com.brineria.channel_pujia8.plugin.WxpayFragment;
import com.brineria.channel_pujia8.ui.UIPayListAdapter;
import com.brineria.channel_pujia8.ui.UIPaymentDialog;
import com.brineria.gameworks_payment_java.ChannelStoreManager;
import com.brineria.gameworks_payment_java.GDialogCallback;
import com.brineria.gameworks_payment_java.payment.BasePaymentController;
import com.brineria.gameworks_payment_java.payment.BasePaymentNetwork;
import com.brineria.gameworks_payment_java.payment.INetworkEventCallback;
import com.brineria.gameworks_payment_java.payment.TradeData;
import com.brineria.gameworks_payment_java.utility.GLog;
import com.brineria.gameworks_payment_java.utility.Utility;
import com.brineria.gwaddiction.AntiAddictionKit;
import com.brineria.gwaddiction.entity.ISrvCheckPayListener;
import com.brineria.gwaddiction.entity.PayLimitResponseData;

import java.util.HashMap;
import java.util.Map;

public class PaymentNetwork extends BasePaymentNetwork {
    /**
     * Both fragments are created once in InitPlugin and receive their app id and channel in
     * SetEnvironment.
     */
    private IPaymentFragment mAlipayFragment;
    private IPaymentFragment mWxpayFragment;
    /**
     * Replaced by the parsed gamepayConf.json in SetEnvironment, and keeps this default instance
     * if reading or parsing throws.
     */
    private QAndroidConfigFile mPayInfo = new QAndroidConfigFile();
    /**
     * Guards InitPlugin so that calling it again after the constructor does not rebuild the
     * fragments.
     */
    private boolean mIsPluginInited = false;
    /**
     * Set in PurchaseItem and used as the purchase id in the reports from requestPayItem's
     * callbacks.
     */
    private String mPurchaseID = "";
    private String mTradeNo = "";
    /**
     * Written by RequestPurchaseItem and read by requestPayItem to decide whether an already
     * purchased item is restored instead of paid again.
     */
    private boolean mIsConsumable = true;
    /**
     * Reset to REQUEST_TYPE_NONE each time the dialog opens, then set by Purchase_exec_handler or
     * Purchase_dismiss_handler; RequestPurchaseItem refuses to run while it is NONE.
     */
    public int CurrentPayMethod = UIPayListAdapter.REQUEST_TYPE_NONE;
    /**
     * Filled from Utility.GetFakeDeviceCRC in SetEnvironment and sent as the "imei" field of every
     * order request.
     */
    private String mIMEI;
    /**
     * Holds the dialog from the latest ShowPaymentMethodDialog and is set back to null by
     * onDialogDismiss_handler.
     */
    UIPaymentDialog uiPaymentDialog;

    public PaymentNetwork(BasePaymentController paymentController) {
        super(paymentController);
        // Runs here so both fragments exist before any SetAlipayEnvironment, SetWxpayEnvironment
        // or ExecutePay call dereferences them.
        InitPlugin();
    }

    /*
     * 初始化支付宝和微信的支付插件
     * */
    public void InitPlugin() {
        if (!mIsPluginInited) {
            mAlipayFragment = new AlipayFragment();
            mWxpayFragment = new WxpayFragment();
            // The fragments must be constructed before SetEnvironment, because it calls
            // SetEnvironment on both of them.
            mAlipayFragment.InitPlugin(getPaymentController());
            mWxpayFragment.InitPlugin(getPaymentController());
            SetEnvironment();
            // Set even when SetEnvironment failed, since that method catches its own exceptions,
            // so a bad config is not retried by a later InitPlugin.
            mIsPluginInited = true;
        } else {
            GLog.Log("BasePaymentNetwork", "已经加载过支付宝和微信插件了，没有必要重复加载");
        }
    }

    public void SetEnvironment() {
        try {
            String configText = Utility.ReadTextFileFromAssets(getPaymentController().getActivity(), "gamepayConf.json");
            mPayInfo = Utility.JsonDeserialize(configText, QAndroidConfigFile.class);
            // Read after the config is parsed, so a parse failure also leaves mIMEI null.
            mIMEI = Utility.GetFakeDeviceCRC(getPaymentController().getActivity());
            GLog.Log("BasePaymentNetwork", String.format("Got Alipay APP ID:%s; Alipay Channel ID:%s", mPayInfo.ALIPAY_APP_ID, mPayInfo.SUB_CHANNEL_ID));
            GLog.Log("BasePaymentNetwork", String.format("Got Wxpay APP ID:%s; Wxpay Channel ID:%s", mPayInfo.WXPAY_APP_ID, mPayInfo.SUB_CHANNEL_ID));
            GLog.Log("BasePaymentNetwork", String.format("ActiveAlipay ID:%b;ActiveWxpay:%b", mPayInfo.ACTIVE_ALIPAY, mPayInfo.ACTIVE_WXPAY));
            // Both payment methods get the same SUB_CHANNEL_ID; only the app id differs.
            SetAlipayEnvironment(mPayInfo.ALIPAY_APP_ID, mPayInfo.SUB_CHANNEL_ID);
            SetWxpayEnvironment(mPayInfo.WXPAY_APP_ID, mPayInfo.SUB_CHANNEL_ID);
        } catch (Exception e) {
            // If deserialisation throws, neither fragment gets SetEnvironment and mPayInfo keeps
            // its default values.
            GLog.Log("BasePaymentNetwork", "Error: gamepayConf.json serilization failed");
            e.printStackTrace();
        }
    }

    public void SetAlipayEnvironment(String app_id, String channel_id) {
        mAlipayFragment.SetEnvironment(app_id, channel_id);
    }

    public void SetWxpayEnvironment(String app_id, String channel_id) {
        mWxpayFragment.SetEnvironment(app_id, channel_id);
    }

    /**
     * Example: purchaseID "gem10", name "Gems", description "Ten gems", consumable true gives
     * "gem10,Gems,Ten gems,true,". String.split drops the trailing empty field, so
     * RequestPurchaseItem sees four fields. Name and description must not contain commas, or the
     * fields shift.
     */
    public void PurchaseItem(String purchaseID, String productName, String productDesc, boolean IsConsumable) {
        // Stored before the price request so that every later asynchronous callback reports
        // against this purchase.
        mPurchaseID = purchaseID;
        StringBuilder sb = new StringBuilder();
        sb.append(purchaseID);
        sb.append(",");
        sb.append(productName);
        sb.append(",");
        sb.append(productDesc);
        sb.append(",");
        if (IsConsumable)
            sb.append("true");
        else
            sb.append("false");
        sb.append(",");
        PurchaseItem(purchaseID, sb.toString());
    }

    /*
     * 购买商品接口
     * 接收purchaseID和订单字符串
     * */
    private void PurchaseItem(final String purchaseID, String order) {
        //_ok 选择支付方式后发起下单，_cancel 取消或失败时通知购买失败
        Purchase_exec_handler _ok = new Purchase_exec_handler();
        // _ok carries the order string until a method is picked, and then passes it to
        // RequestPurchaseItem.
        _ok.Register(order);
        Purchase_dismiss_handler _cancel = new Purchase_dismiss_handler();
        // Registered with the id just stored, so a cancel reports this purchase with code 6001.
        _cancel.Register(mPurchaseID);

        //向服务器请求商品价格信息，返回purchaseId与价格的映射
        RequestProductPrice(new INetworkEventCallback() {

            @Override
            public void OnSuccess(Map<String, String> args) {
                Map<String, String> data = null;
                // Without a "result" key, data stays null and the purchase is cancelled below.
                if (args.containsKey("result")) {
                    String eventData = args.get("result");
                    // A null result is turned into an empty string before the JSON conversion.
                    if (eventData == null)
                        eventData = "";
                    data = Utility.JsonMapConverter(eventData);
                }
                // The price map must contain this purchase id; a missing id cancels the purchase.
                if (data != null && data.containsKey(purchaseID)) {
                    long amountMicros = Utility.getPriceAmountMicros(data.get(purchaseID));

                    // 加入支付控制功能
                    AntiAddictionKit.checkPayLimit(amountMicros, new ISrvCheckPayListener() {

                        // 限制类型为0或3时显示支付方式选择框，否则取消购买
                        @Override
                        public void onResponse(PayLimitResponseData result) {
                            // Restrict types 0 and 3 both open the dialog, while a null result or
                            // any other type cancels the purchase. The try only covers posting the
                            // dialog, because ShowPaymentMethodDialog returns before the dialog is
                            // built.
                            if (result != null && result.getRestrictType() == 0) {
                                try {
                                    ShowPaymentMethodDialog(_ok, _cancel);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // Execute with NONE also resets CurrentPayMethod before the
                                    // failure is sent.
                                    _cancel.Execute(UIPayListAdapter.REQUEST_TYPE_NONE);
                                }
                            } else if (result != null && result.getRestrictType() == 3) {
                                try {
                                    ShowPaymentMethodDialog(_ok, _cancel);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    _cancel.Execute(UIPayListAdapter.REQUEST_TYPE_NONE);
                                }
                            } else {
                                _cancel.Execute(UIPayListAdapter.REQUEST_TYPE_NONE);
                            }
                        }

                        /*
                         * 远程接口访问失败回调
                         */
                        @Override
                        public void onFail(String logMessage) {
                            // A failed pay-limit call is treated the same as a refusal.
                            _cancel.Execute(UIPayListAdapter.REQUEST_TYPE_NONE);
                        }
                    });

                } else {
                    _cancel.Execute(UIPayListAdapter.REQUEST_TYPE_NONE);
                }
            }

            @Override
            public void OnFail(Map<String, String> args) {
                // A failed price request cancels the purchase with the same code as a user cancel.
                _cancel.Execute(UIPayListAdapter.REQUEST_TYPE_NONE);
            }
		});

    }

    /*显示支付宝或者微信支付提示框
     * @param GCallbackHandler event_ok:选择支付方式时调用，由回调GCallbackHandler的Execute()方法处理
     * @param GCallbackHandler event_cancel:取消时调用，由回调GCallbackHandler的Execute()方法处理*/
    public void ShowPaymentMethodDialog(final GCallbackHandler event_ok, final GCallbackHandler event_cancel) {

        // Posted to the activity's UI thread as Android requires for dialogs, so this method
        // returns at once and its caller cannot see errors from dialog creation.
        getPaymentController().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onDialogDismiss_handler dismissHandler = new onDialogDismiss_handler();
                // The empty message is never read, because this handler's Execute only clears the
                // dialog reference.
                dismissHandler.Register("");

                // The config flags decide which of the two methods the dialog offers.
                uiPaymentDialog = new UIPaymentDialog(mPayInfo.ACTIVE_ALIPAY, mPayInfo.ACTIVE_WXPAY);
                // Cleared so that a method chosen for an earlier purchase cannot reach
                // RequestPurchaseItem before the user picks again.
                CurrentPayMethod = UIPayListAdapter.REQUEST_TYPE_NONE;
                uiPaymentDialog.createPaymentMethodDialog(getPaymentController().getActivity(), event_ok,
                        event_cancel, dismissHandler);
            }
        });
    }

    private boolean isSandboxEnabled() {
        return ChannelStoreManager.GetInstance().isSandboxEnabled();
    }

    private String getSandboxProperty() {
        // Turns the store manager's sandbox flag into the "true" or "false" text sent as
        // "debug_sandbox".
        if (isSandboxEnabled()) {
            return "true";
        } else {
            return "false";
        }
    }

    //购买道具，开始构建Product，根据支付宝还是微信等，赋值appid、channel等paymethod信息
    public void RequestPurchaseItem(String orderData) {

        // Stops here when no method was chosen; the controller gets the message text in place of a
        // purchase id.
        if (CurrentPayMethod == UIPayListAdapter.REQUEST_TYPE_NONE) {
            getPaymentController().SendPurchaseFailed("RequestPurchaseItem pay method is none", "4000");
            return;
        }

        try {
            GLog.Log("BasePaymentNetwork", "request purchase:" + orderData);
            // The order string comes from PurchaseItem and holds the id, name, description and
            // consumable flag in that order.
            String[] orderFields = orderData.split(",");
            // With fewer than three fields, the failure is reported under the first field, which
            // is the purchase id.
            if (orderFields.length < 3) {
                GLog.Log("BasePaymentNetwork", "Error order format error orderData.length < 3 :" + orderData);
                getPaymentController().SendPurchaseFailed(orderFields[0], "4000");
                return;
            }
            Product product = new Product();
            product.PurchaseID = orderFields[0];
            product.Name = orderFields[1];
            product.Desc = orderFields[2];

            // Only the exact text "false" marks the item non-consumable; any other value counts as
            // consumable.
            if (orderFields[3].equals("false"))
                product.IsConsumable = false;
            else
                product.IsConsumable = true;

            // Kept in a field because requestPayItem's callback needs it for the restore check.
            mIsConsumable = product.IsConsumable;
            GLog.Log("BasePaymentNetwork", "IsConsumable:" + product.IsConsumable);
            Map<String, String> map = new HashMap<String, String>();
            map.put("channeltag", "pujia8");
            // The bundle id is sent under both "package" and "bundle_id".
            map.put("package", getPaymentController().getGameCenter().getBundleID());
            map.put("bundle_id", getPaymentController().getGameCenter().getBundleID());
            map.put("purchaseid", product.PurchaseID);
            map.put("imei", mIMEI);
            map.put("state", "dopurchase");
            map.put("debug_sandbox", getSandboxProperty());
            // Each method gets its own app id. The default branch sends the literal text "null"
            // and paymethod "unknown", so the server decides what to do with it.
            switch (CurrentPayMethod) {
                case UIPayListAdapter.REQUEST_TYPE_ALIPAY:
                    map.put("appid", mPayInfo.ALIPAY_APP_ID);
                    map.put("channel", mPayInfo.SUB_CHANNEL_ID);
                    map.put("paymethod", "alipay");
                    break;
                case UIPayListAdapter.REQUEST_TYPE_WXPAY:
                    map.put("appid", mPayInfo.WXPAY_APP_ID);
                    map.put("channel", mPayInfo.SUB_CHANNEL_ID);
                    map.put("paymethod", "wxpay");
                    break;
                default:
                    map.put("appid", "null");
                    map.put("channel", mPayInfo.SUB_CHANNEL_ID);
                    map.put("paymethod", "unknown");
                    break;
            }
            map.put("subject", product.Name);
            if (product.IsConsumable)
                map.put("consumable", "true");
            else
                map.put("consumable", "false");

            // The request goes out asynchronously, and its outcome is handled in requestPayItem's
            // callback.
            requestPayItem(map);
        } catch (Exception e) {
            // Exceptions here are only logged, and this path makes no failure call to the
            // controller.
            GLog.Log("BasePaymentNetwork", e.toString());
        }
    }

    //向服务器请求下单
    //onSuccess方法中，根据支付宝还是微信调用各自的ExecutePay()继续执行交易
    private void requestPayItem(Map<String, String> map) {
        SendJsonRequest(map, new INetworkEventCallback() {

            @Override
            public void OnSuccess(Map<String, String> paramMap) {
                // A null response is only logged, and the controller gets no result from this
                // path.
                if (paramMap == null) {
                    GLog.LogError("BasePaymentNetwork", "PaymentNetwork.RequestPurchaseOrder return a null arg.Cancalled");
                    return;
                }
                if (paramMap.containsKey("result")) {

                    String content = paramMap.get("result");
                    final TradeData data = new TradeData();
                    // ParseTradeData fills isVaild, haspurchased, tradeno, paymethod, value and
                    // price from the server's result text.
                    data.ParseTradeData(content);

                    if (!data.isVaild) {
                        getPaymentController().SendPurchaseFailed(mPurchaseID, "4000");
                        return;
                    }
                    // Restore path: when the server reports an earlier purchase of a
                    // non-consumable item that has a trade number, payment is skipped. After the
                    // user closes the alert, SendProcessPurchase is called with code 9000 and that
                    // trade number.
                    if (data.haspurchased.equals("true") && !mIsConsumable && data.tradeno != null) {
                        final String tradeno = data.tradeno;
                        // The trade number is stored before the alert, so the controller already
                        // holds it while the alert is showing.
                        getPaymentController().setCurrentTradeNo(tradeno);
                        getPaymentController().getGameCenter().getStoreManager().ShowAlertDialog("支付", "您已经购买过这项内购买道具了，无需再次付款。\n我们会为您直接恢复这件内购道具。", new GDialogCallback() {
                            @Override
                            public void Execute() {
                                getPaymentController().SendProcessPurchase(mPurchaseID, "9000", tradeno);
                            }
                        });
                        return;
                    }

                    // data.value holds the Base64-encoded order info for the fragment. The
                    // controller is told the trade number, price and method through
                    // SendRequestPurchase before payment starts.
                    if (data.paymethod.equals("alipay")) {
                        String orderInfo = Utility.DecodeBase64(data.value);
                        String tradeno = data.tradeno;
                        String price = data.price;
                        getPaymentController().setCurrentTradeNo(tradeno);
                        //向Channel传入交易信息，进行交易操作
                        getPaymentController().SendRequestPurchase(tradeno, mPurchaseID, price, "alipay");
                        // The Alipay fragment runs the payment with the decoded order info, the
                        // purchase id and the trade number.
                        mAlipayFragment.ExecutePay(orderInfo, mPurchaseID, tradeno);

                    } else if (data.paymethod.equals("wxpay")) {
                        String orderInfo = Utility.DecodeBase64(data.value);
                        String tradeno = data.tradeno;
                        String price = data.price;
                        getPaymentController().setCurrentTradeNo(tradeno);
                        getPaymentController().SendRequestPurchase(tradeno, mPurchaseID, price, "wxpay");
                        // Same steps as the Alipay branch, but the WeChat Pay fragment runs the
                        // payment.
                        mWxpayFragment.ExecutePay(orderInfo, mPurchaseID, tradeno);

                    } else
                        getPaymentController().SendPurchaseFailed(mPurchaseID, "6002");
                } else {
                    GLog.LogError("BasePaymentNetwork", "PaymentNetwork.RequestPurchaseOrder doesn't contains a keycalled <result>");
                    // A response without "result" is reported as failure 4000.
                    getPaymentController().SendPurchaseFailed(mPurchaseID, "4000");
                }
            }

            @Override
            public void OnFail(Map<String, String> map) {
                GLog.LogError("BasePaymentNetwork", "PaymentNetwork.requestPayItem returns a failure result");
                // The server's own "code" value is forwarded as the failure code.
                getPaymentController().SendPurchaseFailed(mPurchaseID, map.get("code"));
            }
        });

    }

    //订单取消或失败的回调类
    class Purchase_dismiss_handler implements GCallbackHandler {

        /**
         * Holds the purchase id registered in PurchaseItem.
         */
        private String message;

        @Override
        public void Register(String message) {
            this.message = message;
        }

        /**
         * Stores the id it is given, which every caller in this file passes as REQUEST_TYPE_NONE,
         * and reports failure 6001 under the registered purchase id.
         */
        @Override
        public void Execute(int currentExecID) {
            CurrentPayMethod = currentExecID;
            getPaymentController().SendPurchaseFailed(message, "6001");
        }

    }

    //支付方式选择对话框关闭后的回调类
    class onDialogDismiss_handler implements GCallbackHandler {

        private String message;

        @Override
        public void Register(String message) {
            this.message = message;
        }

        @Override
        public void Execute(int currentExecID) {
            // Only drops the dialog reference; the registered message and the id are ignored.
            uiPaymentDialog = null;
        }
    }

    //选择支付方式后发起下单的回调类
    class Purchase_exec_handler implements GCallbackHandler {


        private String message;

        @Override
        public void Register(String message) {
            this.message = message;
        }

        @Override
        public void Execute(int currentExecID) {
            //支付方式：0支付宝，1微信
            CurrentPayMethod = currentExecID;

            // The order string registered in PurchaseItem is built into the server request now
            // that CurrentPayMethod holds a real method.
            RequestPurchaseItem(message);
        }

    }

}
