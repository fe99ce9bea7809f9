package com.brineria.gameworks_payment_java.payment;

import com.brineria.gameworks_payment_java.utility.Utility;

/**
 * The service's answer to an order request.
 */
public class TradeData {
    public boolean isVaild = false;
    public String haspurchased = "false";
    public String tradeno;
    public String paymethod;
    public String value;
    public String price;

    /**
     * Valid only when the JSON parses and names both the pay method and the trade number.
     */
    public void ParseTradeData(String json) {
        TradeData data;
        try {
            // Parsing into a second instance leaves this one's fields untouched when the text is
            // rejected.
            data = Utility.JsonDeserialize(json, TradeData.class);
        } catch (Exception e) {
            data = null;
        }
        isVaild = data != null && data.paymethod != null && data.tradeno != null;
        if (!isVaild) {
            return;
        }
        // Anything but the exact text "true", null included, is stored as "false".
        haspurchased = "true".equals(data.haspurchased) ? "true" : "false";
        tradeno = data.tradeno;
        paymethod = data.paymethod;
        value = data.value;
        price = data.price;
    }
}
