/*
 * Gives ad adapters null-free access to their plugin's settings. Each getter looks the plugin up
 * by name in the current GWADAppConfig on every call and falls back to an empty PluginConfig when
 * there is no entry. A null string becomes "" and a null priority becomes the caller's default.
 * Nothing is cached, so a later GWADAppConfig.Load is seen at once.
 */
package com.brineria.gameworks_adsdk.gwadsdkcore;

import com.brineria.gameworks_adsdk.data.GWADAppConfig;

/**
 * An adapter's settings, read from its plugin's entry in gwadconfig.json: "" or the given default
 * where the entry or the value is missing.
 */
public abstract class BaseGameworksAdTemplate {

    private static GWADAppConfig.PluginConfig plugin(String name) {
        GWADAppConfig.PluginConfig plugin = GWADAppConfig.GetInstance().getPlugin(name);
        return plugin != null ? plugin : new GWADAppConfig.PluginConfig();
    }

    private static String orEmpty(String value) {
        return value != null ? value : "";
    }

    private static int orDefault(Integer value, int defValue) {
        // For example, with no INST_PRIORITY in the entry, getInstAdPriority(name, 5) returns 5,
        // while a stored 2 returns 2.
        return value != null ? value : defValue;
    }

    public String getAppid(String name) {
        return orEmpty(plugin(name).APP_ID);
    }

    public String getBannerSceneID(String name) {
        return orEmpty(plugin(name).BANNER_ID);
    }

    public String getInstSceneID(String name) {
        return orEmpty(plugin(name).INST_ID);
    }

    public String getVideoSceneID(String name) {
        return orEmpty(plugin(name).VIDEO_ID);
    }

    public int getInstAdPriority(String name, int defValue) {
        return orDefault(plugin(name).INST_PRIORITY, defValue);
    }

    public int getVideoAdPriority(String name, int defValue) {
        return orDefault(plugin(name).VIDEO_PRIORITY, defValue);
    }

    public int getBannerAdPriority(String name, int defValue) {
        return orDefault(plugin(name).BANNER_PRIORITY, defValue);
    }
}
