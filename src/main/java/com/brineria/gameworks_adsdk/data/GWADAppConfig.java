package com.brineria.gameworks_adsdk.data;

import android.content.Context;

import com.brineria.gameworks_payment_java.utility.Utility;

import java.util.HashMap;
import java.util.Map;

/**
 * The ad settings from gwadconfig.json: the sub-channel id and, for each ad plugin, its app id,
 * placement ids and priorities.
 */
public class GWADAppConfig {
    /**
     * Never null: it starts empty and Load always stores an object.
     */
    private static GWADAppConfig sInstance = new GWADAppConfig();

    public String SUB_CHANNEL_ID;
    /**
     * Can become null if the file sets it so; getPlugin allows for that.
     */
    public Map<String, PluginConfig> PLUGINS = new HashMap<String, PluginConfig>();

    public static class PluginConfig {
        public String APP_ID;
        public String BANNER_ID;
        public String INST_ID;
        public String VIDEO_ID;
        /**
         * Integer, not int, so a missing priority stays null and the caller's default applies.
         */
        public Integer INST_PRIORITY;
        public Integer VIDEO_PRIORITY;
        public Integer BANNER_PRIORITY;
    }

    public static GWADAppConfig GetInstance() {
        return sInstance;
    }

    /**
     * Reads gwadconfig.json again; a missing or broken file leaves empty settings.
     */
    public static void Load(Context context) {
        GWADAppConfig config = null;
        try {
            config = Utility.JsonDeserialize(Utility.ReadTextFileFromAssets(context, "gwadconfig.json"), GWADAppConfig.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null result is handled like an exception: empty settings, not the old ones.
        sInstance = config != null ? config : new GWADAppConfig();
    }

    public String getSubChannelID() {
        return SUB_CHANNEL_ID;
    }

    public PluginConfig getPlugin(String name) {
        return PLUGINS != null ? PLUGINS.get(name) : null;
    }
}
