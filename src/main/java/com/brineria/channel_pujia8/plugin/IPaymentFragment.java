package com.brineria.channel_pujia8.plugin;

import com.brineria.gameworks_payment_java.payment.BasePaymentController;

/**
 * One pay method (Alipay or WeChat Pay) as the payment network drives it.
 */
public interface IPaymentFragment {
    boolean IsPluginLoaded();

    void InitPlugin(BasePaymentController parent);

    void SetEnvironment(String app_id, String channel_id);

    void ExecutePay(String orderInfo, String purchaseID, String tradeNo);
}
