/*
 * Callback handed two string arrays, purchases and CP orders, for a missing-order pass.
 */
package com.brineria.gameworks_payment_java.payment;

public interface IMissingOrderEventHandler {
    void onMissingProcess(String[] purchases, String[] cpOrders);
}
