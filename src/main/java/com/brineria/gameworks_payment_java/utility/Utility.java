package com.brineria.gameworks_payment_java.utility;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import com.brineria.gameworks.plugin.AFHelperPlugin;
import com.brineria.gwjniutils.gwcoreutils.GWCoreUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.Map;

/**
 * JSON, asset, device and price helpers of the payment SDK. Where the core utilities or the Unity
 * helper plugin already do the work, these hand on to them.
 */
public class Utility {

    public static String CreateJson(Map<String, String> map) {
        // Compact output, without pretty printing.
        return JsonSerialize(map, false);
    }

    public static String ReadTextFileFromAssets(Context context, String fileName) {
        return GWCoreUtils.readTextFileFromAssets(context, fileName);
    }

    public static <T> T JsonDeserialize(String json, Class<T> c) {
        return AFHelperPlugin.JsonDeserialize(json, c);
    }

    /**
     * A flat JSON object as a map; null when the text is empty or not a JSON object.
     */
    @SuppressWarnings("unchecked")
    public static <T> Map<String, T> JsonMapConverter(String json) {
        try {
            // Gson reads an untyped map, so numbers come back as Double whatever T is. Empty text
            // gives null; text that is not an object throws a JsonParseException, which is caught
            // here.
            return new Gson().fromJson(json, Map.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static String JsonSerialize(Object obj, boolean isPrettyPrint) {
        return AFHelperPlugin.JsonSerialize(obj, isPrettyPrint);
    }

    public static String GetFakeDeviceCRC(Context context) {
        return GWCoreUtils.getDeviceCRC(context);
    }

    /**
     * "6" or "6.00" gives 6000000.
     */
    public static long getPriceAmountMicros(String price) {
        // trim allows surrounding spaces; a non-number throws NumberFormatException. Digits past
        // the sixth decimal are dropped: "1.2345678" gives 1234567.
        return new BigDecimal(price.trim()).movePointRight(6).longValue();
    }

    public static String DecodeBase64(String data) {
        try {
            return AFHelperPlugin.DecodeBase64(data);
        } catch (UnsupportedEncodingException e) {
            // An unsupported encoding gives "" instead of an exception.
            return "";
        }
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int getVersionCode(Context context) {
        try {
            // A failed lookup of this app's own package gives 0.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
