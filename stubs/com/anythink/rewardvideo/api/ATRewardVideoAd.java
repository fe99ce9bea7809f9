/*
 * Stand-in for TopOn's ATRewardVideoAd: a shown video plays to its end, rewards, then closes.
 */
package com.anythink.rewardvideo.api;

import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.core.api.StandInFullScreenAd;

public class ATRewardVideoAd extends StandInFullScreenAd {
    private ATRewardVideoListener mListener;

    /**
     * The context is ignored, and no click or play failure is ever reported, unlike TopOn's reward
     * video.
     */
    public ATRewardVideoAd(Context context, String placementId) {
        super(placementId);
    }

    public void setAdListener(ATRewardVideoListener listener) {
        mListener = listener;
    }

    @Override
    protected void onLoaded() {
        mListener.onRewardedVideoAdLoaded();
    }

    @Override
    protected void onLoadFailed(AdError adError) {
        mListener.onRewardedVideoAdFailed(adError);
    }

    @Override
    protected void onShown(ATAdInfo atAdInfo) {
        mListener.onRewardedVideoAdPlayStart(atAdInfo);
        mListener.onReward(atAdInfo);
        mListener.onRewardedVideoAdPlayEnd(atAdInfo);
        mListener.onRewardedVideoAdClosed(atAdInfo);
    }
}
