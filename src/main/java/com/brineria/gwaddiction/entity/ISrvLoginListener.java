/*
 * Receives a login's parsed answer or a failure message.
 */
package com.brineria.gwaddiction.entity;

public interface ISrvLoginListener {
    void onResponse(LoginResponseData responseData);

    void onFail(String msg);
}
