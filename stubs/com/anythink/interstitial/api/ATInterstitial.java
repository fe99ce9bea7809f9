/*
 * Stand-in for TopOn's ATInterstitial: a shown ad closes at once.
 */
package com.anythink.interstitial.api;

import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.core.api.StandInFullScreenAd;

public class ATInterstitial extends StandInFullScreenAd {
    private ATInterstitialListener mListener;

    /**
     * The context is ignored, and no click or video callback is ever made, unlike TopOn's
     * interstitial.
     */
    public ATInterstitial(Context context, String placementId) {
        super(placementId);
    }

    public void setAdListener(ATInterstitialListener listener) {
        mListener = listener;
    }

    @Override
    protected void onLoaded() {
        mListener.onInterstitialAdLoaded();
    }

    @Override
    protected void onLoadFailed(AdError adError) {
        mListener.onInterstitialAdLoadFail(adError);
    }

    @Override
    protected void onShown(ATAdInfo atAdInfo) {
        mListener.onInterstitialAdShow(atAdInfo);
        mListener.onInterstitialAdClose(atAdInfo);
    }
}
