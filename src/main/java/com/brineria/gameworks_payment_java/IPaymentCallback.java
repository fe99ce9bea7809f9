package com.brineria.gameworks_payment_java;

/**
 * What the payment controller reports to the game; every payload is a JSON string.
 */
public interface IPaymentCallback {
    /**
     * Elysium forwards each payload to the Unity method of the same name.
     */
    void OnPriceGetCallback(String priceTable);

    void OnPurchaseCallback(String purchaseResult);

    void OnRequestPurchaseCallback(String requestInfo);

    void OnRestoreCallback(String restoreResult);

    void OnMissingOrderCallback(String missingOrders);
}
