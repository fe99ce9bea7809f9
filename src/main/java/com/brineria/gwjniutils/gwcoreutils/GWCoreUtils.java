package com.brineria.gwjniutils.gwcoreutils;

import android.content.Context;
import android.provider.Settings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.zip.CRC32;

/**
 * Core helpers shared by the SDK layers: quitting, the system language, a device id and asset text.
 */
public class GWCoreUtils {

    public static void execApplicationQuit() {
        // Kills the process at once; no activity lifecycle callbacks run afterwards.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static Locale getSystemLanguage() {
        return Locale.getDefault();
    }

    /**
     * CRC32 of ANDROID_ID, as a decimal string, so the raw id never leaves the device.
     */
    public static String getDeviceCRC(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        CRC32 crc = new CRC32();
        // String.valueOf turns a null id into "null", so a CRC is still produced.
        crc.update(String.valueOf(androidId).getBytes(StandardCharsets.UTF_8));
        // The CRC is an unsigned 32-bit value, so the text ranges from 0 to 4294967295.
        return Long.toString(crc.getValue());
    }

    /**
     * Returns "" when the asset is missing or unreadable.
     */
    public static String readTextFileFromAssets(Context context, String fileName) {
        // try-with-resources closes the stream on a read failure too.
        try (InputStream is = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = is.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Decoding only after all bytes are read keeps a multi-byte character that spans two
            // buffers whole.
            return out.toString("UTF-8");
        } catch (IOException e) {
            return "";
        }
    }
}
