/*
 * Stand-in for Alipay's PayTask, which no registry serves; no payment is made. It answers as a user
 * who cancelled (resultStatus 6001) unless a test's own call to setPaid(true) came first; then it
 * answers paid (9000) with a result naming the out_trade_no that the order string carries.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static boolean sPaid = false;

    public PayTask(Activity activity) {
    }

    /**
     * For tests only: whether the next payments succeed.
     */
    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    /**
     * orderInfo is an Alipay order string: key=value pairs joined by '&', the order itself URL-encoded
     * as JSON under biz_content.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<String, String>();
        if (!sPaid) {
            result.put("resultStatus", "6001");
            result.put("memo", "用户中途取消");
            result.put("result", "");
            return result;
        }
        try {
            JSONObject order = new JSONObject(Uri.parse("alipay://pay?" + orderInfo).getQueryParameter("biz_content"));
            JSONObject response = new JSONObject()
                    .put("code", "10000")
                    .put("msg", "Success")
                    .put("out_trade_no", order.getString("out_trade_no"))
                    .put("total_amount", order.optString("total_amount"));
            result.put("resultStatus", "9000");
            result.put("memo", "");
            result.put("result", new JSONObject().put("alipay_trade_app_pay_response", response).toString());
        } catch (JSONException | NullPointerException e) {
            result.put("resultStatus", "4000");
            result.put("memo", "订单信息无效");
            result.put("result", "");
        }
        return result;
    }
}
