/*
 * A WebView that caps its own measured height so a long policy page cannot push the dialog around
 * it beyond a chosen size.
 */
package com.brineria.gameworks_payment_java.privacy;

import android.content.Context;
import android.webkit.WebView;

/**
 * The policy's web view; it never measures taller than the height set with setMaxHeight.
 */
public class PrivacyWebView extends WebView {
    /**
     * Zero or less means no cap, and onMeasure then passes the parent's height spec through
     * unchanged.
     */
    private int mMaxHeight = 0;

    public PrivacyWebView(Context context) {
        super(context);
    }

    public void setMaxHeight(int maxHeight) {
        mMaxHeight = maxHeight;
        // The cap is only read in onMeasure, so a new layout pass is needed for it to take effect.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An unbounded or too-large height spec becomes AT_MOST the cap, so with a cap of 800 an
        // EXACTLY 1200 spec turns into AT_MOST 800, while an EXACTLY 600 spec is kept as it is.
        if (mMaxHeight > 0 && (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                || MeasureSpec.getSize(heightMeasureSpec) > mMaxHeight)) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
