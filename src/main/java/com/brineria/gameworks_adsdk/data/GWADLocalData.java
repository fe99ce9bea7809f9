package com.brineria.gameworks_adsdk.data;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

/**
 * Keys that stay out of the shared ad config, from gwadlocal.properties.
 */
public class GWADLocalData {
    private static GWADLocalData sInstance = new GWADLocalData();

    private final Properties mProperties = new Properties();

    public static GWADLocalData GetInstance() {
        return sInstance;
    }

    /**
     * Reads gwadlocal.properties again; a missing file leaves no keys.
     */
    public static void Load(Context context) {
        // A fresh set each time, so keys from an earlier Load are dropped.
        GWADLocalData data = new GWADLocalData();
        try (InputStream is = context.getAssets().open("gwadlocal.properties")) {
            data.mProperties.load(is);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If reading fails midway, the keys read before the failure are kept.
        sInstance = data;
    }

    public String readProperty(String key, String defValue) {
        return mProperties.getProperty(key, defValue);
    }
}
