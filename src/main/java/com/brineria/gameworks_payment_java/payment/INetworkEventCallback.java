/*
 * Success and failure callbacks of a network request, each given its results as a string-keyed
 * map.
 */
package com.brineria.gameworks_payment_java.payment;

import java.util.Map;

public interface INetworkEventCallback {
    void OnSuccess(Map<String, String> args);

    void OnFail(Map<String, String> args);
}
