/*
 * Stand-in for the TopOn (AnyThink) ad SDK's ATSDK, which no registry serves. No ad network is
 * reached: init only records whether an app id and key were given, and loads succeed once init ran
 * for a placement id that is set. A test's call to failLoads makes the next loads fail.
 */
package com.anythink.core.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

public class ATSDK {
    private static final String TAG = "ATSDK";
    private static boolean sInitialized = false;
    private static int sFailingLoads = 0;

    public static void integrationChecking(Context context) {
        Log.i(TAG, "integration checking");
    }

    public static void init(Context context, String appId, String appKey) {
        sInitialized = !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey);
    }

    public static void setChannel(String channel) {
        Log.i(TAG, "channel " + channel);
    }

    /**
     * Always false here, where TopOn tells whether the user's traffic comes from the EU.
     */
    public static boolean isEUTraffic(Context context) {
        return false;
    }

    public static void setGDPRUploadDataLevel(Context context, int level) {
    }

    public static void setNetworkLogDebug(boolean debug) {
    }

    /**
     * For tests: the next count loads fail.
     */
    public static void failLoads(int count) {
        sFailingLoads = count;
    }

    /**
     * The stand-in's own rule for a load: null when it succeeds, else why it fails.
     */
    public static AdError checkLoad(String placementId) {
        if (!sInitialized) {
            return new AdError("2001", "SDK not initialised", "", "sdk not init");
        }
        if (TextUtils.isEmpty(placementId)) {
            return new AdError("2002", "placement id is empty", "", "no placement");
        }
        if (sFailingLoads > 0) {
            sFailingLoads--;
            return new AdError("4001", "no fill", "204", "no ad to show");
        }
        return null;
    }
}
