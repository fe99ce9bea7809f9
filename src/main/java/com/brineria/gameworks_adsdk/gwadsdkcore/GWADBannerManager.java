/*
 * Adds and removes ad views on the activity's android.R.id.content container through one shared
 * instance; a view added there is drawn over the content already in it, placed by the given
 * FrameLayout parameters.
 */
package com.brineria.gameworks_adsdk.gwadsdkcore;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Puts banner views on top of the activity's content and takes them off again.
 */
public class GWADBannerManager {
    private static final GWADBannerManager sInstance = new GWADBannerManager();

    public static GWADBannerManager GetInstance() {
        return sInstance;
    }

    public void addViewToRoot(Activity activity, View view, FrameLayout.LayoutParams params) {
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view, params);
    }

    public void removeViewFromRoot(Activity activity, View view) {
        ((ViewGroup) activity.findViewById(android.R.id.content)).removeView(view);
    }
}
