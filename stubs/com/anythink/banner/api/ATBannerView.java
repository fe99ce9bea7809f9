/*
 * Stand-in for TopOn's ATBannerView: a loaded banner is a plain coloured strip that reports loaded
 * and shown on the main looper; a destroyed banner reports nothing more.
 */
package com.anythink.banner.api;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;

public class ATBannerView extends FrameLayout {
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private String mPlacementId;
    private ATBannerListener mListener;
    private boolean mDestroyed = false;

    public ATBannerView(Context context) {
        super(context);
    }

    public void setPlacementId(String placementId) {
        mPlacementId = placementId;
    }

    public void setBannerAdListener(ATBannerListener listener) {
        mListener = listener;
    }

    /**
     * Unlike TopOn's banner, no ad is fetched, clicked, closed or auto-refreshed here, so only the
     * failed, loaded and shown callbacks ever fire.
     */
    public void loadAd() {
        final AdError error = ATSDK.checkLoad(mPlacementId);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDestroyed || mListener == null) {
                    return;
                }
                if (error != null) {
                    mListener.onBannerFailed(error);
                    return;
                }
                setBackgroundColor(Color.rgb(255, 152, 0));
                mListener.onBannerLoaded();
                mListener.onBannerShow(new ATAdInfo());
            }
        });
    }

    public void destroy() {
        mDestroyed = true;
        removeAllViews();
    }
}
