/*
 * The callback Elysium.Login hands on to the payment controller.
 */
package com.brineria.gameworks_payment_java;

public interface ILoginCallback {
    void onComplete(String message);

    void onFailed(String reason);
}
