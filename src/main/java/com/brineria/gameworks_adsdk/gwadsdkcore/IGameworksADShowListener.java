/*
 * Events of a shown ad; GWADBox relays each to Unity by name.
 */
package com.brineria.gameworks_adsdk.gwadsdkcore;

public interface IGameworksADShowListener {
    void onADClick(String mark);

    void onShowSuccess(String mark);

    void onADClose(String mark);

    void onADComplete(String mark);

    void onShowFailed(String mark, String msg);
}
