/*
 * Runs an Alipay payment for a prepared order string on a background thread and reports the
 * outcome to the owning payment controller. InitPlugin must run before ExecutePay, because the
 * controller and its activity are used both there and in the result handler. ExecutePay calls the
 * SDK off the caller's thread, adds the purchase id and trade number to the SDK's result map, and
 * posts that map to a Handler. The handler wraps the map in PayResult and calls
 * SendProcessPurchase when the status is "9000", or SendPurchaseFailed otherwise. PayResult takes
 * the trade number it reports from the SDK's JSON result when it can parse one, and from the
 * passed-in value otherwise.
 */
package com.brineria.channel_pujia8.plugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.PayTask;
import com.brineria.gameworks_payment_java.payment.BasePaymentController;
import com.brineria.gameworks_payment_java.utility.GLog;
import com.brineria.gameworks_payment_java.utility.Utility;

import java.util.Map;

public class AlipayFragment implements IPaymentFragment {
    private final String DEBUG_TAG = "AliPayPlugin";
    private BasePaymentController mParent;
	private Activity mActivity;
	private String mChannelId;
    private boolean isLoaded = false;
    
    @Override
    public boolean IsPluginLoaded()
    {
        return false;
    }
    
    @Override
    public void InitPlugin(BasePaymentController parent) {
        // ExecutePay and the handler dereference mParent and mActivity, so this must run first.
        mParent = parent;
        mActivity = parent.getActivity();
    }
    
    @Override
    public void SetEnvironment(String app_id, String channel_id) {
        isLoaded = true;
        mChannelId = channel_id;
    }
    
    @SuppressLint("HandlerLeak")
	private Handler mAliPayHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SDK_PAY_FLAG: {
                // msg.obj is the map built in ExecutePay, which carries the extra "purchaseid" and
                // "tradeno" keys alongside the SDK's own keys.
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                GLog.Log(DEBUG_TAG, payResult.toString());
                String resultStatus = payResult.getResultStatus();
                String purchaseid   = payResult.getPurchaseid();
                // Never null: falls back from the parsed out_trade_no to the passed-in trade
                // number, then to the literal "null".
                String tradeno      = payResult.getTradeno();
                
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    Toast.makeText(mActivity, "支付成功", Toast.LENGTH_SHORT).show();
                    mParent.SendProcessPurchase(purchaseid, resultStatus, tradeno);
                } else {
                    // 判断resultStatus 为非"9000"则代表可能支付失败
                    Toast.makeText(mActivity, "支付失败", Toast.LENGTH_SHORT).show();
                    // A map without resultStatus gives a null status, which is reported as "6004"
                    // so the failure callback never receives null.
                    resultStatus = resultStatus == null ? "6004" : resultStatus;
                    mParent.SendPurchaseFailed(purchaseid, resultStatus);
                }
                break;
            }
            default:
                break;
            }
        };
    };
    /**
     * Tags pay results; the handler ignores any message with another what value.
     */
    private final int SDK_PAY_FLAG = 1;
    
    @Override
    public void ExecutePay(final String pOrderInfo, final String pPurchaseID, final String pTradeNo) {
        // Switches the SDK to sandbox only when the game center asks for it and the SDK is not
        // already in sandbox; nothing here switches it back.
        if (mParent.getGameCenter().isSandboxEnabled() && !EnvUtils.isSandBox())
        {
            EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX);
        }
        GLog.Log(DEBUG_TAG, "[Alipay Execute]Get方式请求，result--->" + pOrderInfo);
        
        // pOrderInfo must be non-null, since length() is called on it; an empty string skips the
        // SDK and fails with "6002".
        if (pOrderInfo.length() > 0)
        {            
            Runnable payRunnable = new Runnable() {

                @Override
                public void run() {
                    // payV2 blocks until the payment flow ends, which is why it runs on its own
                    // thread.
                    PayTask alipay = new PayTask(mActivity);
                    Map<String, String> result = alipay.payV2(pOrderInfo, true);
                    // These keys are the ones PayResult reads back as purchaseid and reftradeno.
                    result.put("purchaseid", pPurchaseID);
                    result.put("tradeno", pTradeNo);
                    Message msg = new Message();
                    msg.what = SDK_PAY_FLAG;
                    msg.obj = result;
                    mAliPayHandle.sendMessage(msg);
                }
            };
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        } else {
            // 订单数据为空，或许是网络错误
            mParent.SendPurchaseFailed(pPurchaseID, "6002");
        }
    }
    
    /**
     * 支付宝支付结果代表类
     */
    public class PayResult {
        private String resultStatus;
        private String tradeno;
        private String result;
        private String memo;
        private String purchaseid;
        private String reftradeno;

        /**
         * A null map leaves every field null, so getResultStatus returns null and getTradeno
         * returns "null".
         */
        public PayResult(Map<String, String> rawResult) {
            if (rawResult == null) 
                return;

            for (String key : rawResult.keySet()) {
                if (TextUtils.equals(key, "resultStatus")) {
                    resultStatus = rawResult.get(key);
                } else if (TextUtils.equals(key, "result")) {
                    result = rawResult.get(key);
                    try {
                        // Only text longer than four characters that contains "{" is parsed, after
                        // removing every backslash; for example {\"a\":1} becomes {"a":1}.
                        if (result.length() > 4 && result.contains("{")) {
                            String ret_string = result.replace("\\", "");
                            GLog.Log(DEBUG_TAG, "Get result:" + ret_string);
                            TResult data = Utility.JsonDeserialize(ret_string, TResult.class);
                            tradeno = data.alipay_trade_app_pay_response.out_trade_no;
                        }
                    } catch (Exception e) {
                        // Any parse failure, including a missing alipay_trade_app_pay_response,
                        // leaves "" here, so getTradeno falls back to reftradeno.
                        tradeno = "";
                    }
                } else if (TextUtils.equals(key, "memo")) {
                    memo = rawResult.get(key);
                } else if (TextUtils.equals(key, "purchaseid")) {
                    purchaseid = rawResult.get(key);
                    GLog.Log(DEBUG_TAG, "Get purchaseid:" + purchaseid);
                } else if (TextUtils.equals(key, "tradeno")) {
                    reftradeno = rawResult.get(key);
                    GLog.Log(DEBUG_TAG, "Get tradeno:" + reftradeno);
                }
            }
        }
        
        /**
         * Shape used to deserialize the payment response object; field names must match the JSON
         * keys.
         */
        public class TAlipay_trade_app_pay_response {
            public String code;
            public String msg;
            public String app_id;
            public String timestamp;
            public String out_trade_no;
            public String total_amount;
            public String seller_id;            
            public String trade_no;
            public String charset;
        }
        
        public class TResult {
            public TAlipay_trade_app_pay_response alipay_trade_app_pay_response;
            public String sign;
            public String sign_type;
        }

        @Override
        public String toString() {
            // Leaves out purchaseid and both trade numbers.
            return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
        }

        public String getResultStatus() {
            return resultStatus;
        }

        public String getMemo() {
            return memo;
        }

        public String getResult() {
            return result;
        }
        
        public String getPurchaseid() {
            return purchaseid;
        }
        
        public String getTradeno() {
            // A value needs at least two characters to count; for example tradeno "" after a
            // failed parse and reftradeno "T123" give "T123".
            if (tradeno != null) {
                if (tradeno.length() > 1) {
                    return tradeno;
                }
            }
            if (reftradeno != null) {
                if (reftradeno.length() > 1) {
                    return reftradeno;
                }
            }
            return "null";
        }
    }
}
