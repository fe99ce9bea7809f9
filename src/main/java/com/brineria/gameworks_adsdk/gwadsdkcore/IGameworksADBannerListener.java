/*
 * Banner events an ad adapter reports; GWADBox relays each to Unity.
 */
package com.brineria.gameworks_adsdk.gwadsdkcore;

public interface IGameworksADBannerListener {
    void onBannerLoaded(String mark);

    void onBannerShow(String mark);

    void onBannerClose(String mark);

    void onBannerError(String msg);
}
