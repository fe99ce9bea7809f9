/*
 * Receives a pay-limit check's parsed answer or a failure message.
 */
package com.brineria.gwaddiction.entity;

public interface ISrvCheckPayListener {
    void onResponse(PayLimitResponseData result);

    void onFail(String msg);
}
