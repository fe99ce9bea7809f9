/*
 * Part of the TopOn stand-in, not a TopOn class: what the interstitial and reward video stand-ins
 * share. Load and show report on the main looper; the ad is ready from loaded until shown.
 */
package com.anythink.core.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public abstract class StandInFullScreenAd {
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final String mPlacementId;
    private boolean mReady = false;

    protected StandInFullScreenAd(String placementId) {
        mPlacementId = placementId;
    }

    protected abstract void onLoaded();

    protected abstract void onLoadFailed(AdError adError);

    protected abstract void onShown(ATAdInfo atAdInfo);

    public void load() {
        final AdError error = ATSDK.checkLoad(mPlacementId);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    mReady = true;
                    onLoaded();
                } else {
                    onLoadFailed(error);
                }
            }
        });
    }

    public boolean isAdReady() {
        return mReady;
    }

    /**
     * Ignores the activity and displays nothing; TopOn shows the ad in that activity.
     */
    public void show(Activity activity) {
        mReady = false;
        final ATAdInfo info = new ATAdInfo();
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                onShown(info);
            }
        });
    }
}
