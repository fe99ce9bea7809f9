/*
 * Preload outcomes; on failure GWADBox relays msg, not mark.
 */
package com.brineria.gameworks_adsdk.gwadsdkcore;

public interface IGameworksADPreloadListener {
    void onPreloadSuccess(String mark);

    void onVideoADLoaded(String mark);

    void onPreloadFailed(String mark, String msg);
}
