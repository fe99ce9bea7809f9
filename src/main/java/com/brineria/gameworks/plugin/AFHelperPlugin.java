/*
 * Shared helpers for the ad plugins: a lazily created singleton fragment attached to Unity's
 * activity, reading text from packaged assets, UTF-8 Base64 conversion, Gson JSON conversion, and
 * reading and writing private files in internal storage. Every asset and file access goes through
 * UnityPlayer.currentActivity rather than the fragment's own context. Failures are absorbed: the
 * asset reader returns an empty string, LoadFromData returns null, and SaveToData only prints the
 * stack trace.
 */
package com.brineria.gameworks.plugin;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class AFHelperPlugin extends Fragment
{
    private static final String TAG = "AFHelperPlugin";
    /**
     * Created on the first GetInstance call and never cleared, so every caller shares one
     * fragment.
     */
    private static AFHelperPlugin Instance = null;
    private static String GameobjectName = "AFHelper";

    public static AFHelperPlugin GetInstance()
    {
        if (Instance == null)
        {
            Instance = new AFHelperPlugin();
            UnityPlayer.currentActivity.getFragmentManager().beginTransaction().add(Instance, "AFHelperPlugin").commit();
            Log.d(TAG, "init Instance");
        }
        return Instance;
    }

    public void InitPlugin()
    {

    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    public  String ReadTextFileFromAssets(String filePath)
    {


        String dst = "";
        // Reads through the Unity activity, so it works before the fragment is attached.
        try (InputStream inputStream = UnityPlayer.currentActivity.getAssets().open(filePath))
        {
            InputStreamReader isReader = new InputStreamReader(inputStream, "UTF-8");
            BufferedReader reader = new BufferedReader(isReader);
            // Every line gets "\n" appended, so line endings are normalized and the result always
            // ends with a newline; for example, "a\r\nb" becomes "a\nb\n".
            StringBuffer buffer = new StringBuffer("");
            String line = "";
            while ((line = reader.readLine()) != null)
            {
                buffer.append(line);
                buffer.append("\n");
            }
            dst = buffer.toString();
        }
        catch (IOException e)
        {
            // dst is assigned only after a full read, so a missing asset or a read error returns
            // "".
            e.printStackTrace();
        }
        return dst;
    }

    //编码
    public static String EncodeBase64(String text) throws UnsupportedEncodingException
    {
        // Base64.DEFAULT wraps the output at 76 characters and ends it with a newline.
        return Base64.encodeToString(text.getBytes("UTF-8"), Base64.DEFAULT);
    }
    //解码
    public static String DecodeBase64(String base64) throws UnsupportedEncodingException
    {
        // DEFAULT decoding ignores the line breaks that EncodeBase64 adds, and text that is not
        // valid Base64 throws IllegalArgumentException.
        byte[] decoded = Base64.decode(base64.getBytes(), Base64.DEFAULT);
        return new String(decoded, "UTF-8");
    }

    public static <T> T JsonDeserialize(String json, Class<T> c)
    {
        Gson gson = new Gson();
        // Gson returns null for empty input and throws JsonSyntaxException for malformed JSON.
        return gson.fromJson(json, c);
    }

    public static String JsonSerialize(Object c, Boolean IsPrettyPrint)
    {
        String rs = null;
        // IsPrettyPrint is unboxed here, so passing null throws a NullPointerException.
        if (IsPrettyPrint)
        {
            GsonBuilder gb = new GsonBuilder();
            rs = gb.setPrettyPrinting().create().toJson(c);
        }
        else
        {
            GsonBuilder gb = new GsonBuilder();
            rs = gb.create().toJson(c);
        }
        return rs;
    }

    public  byte[] LoadFromData(String name )
    {
        FileInputStream fs = null;
        byte[] datas = null;
        try
        {
            fs = UnityPlayer.currentActivity.openFileInput(name);
        }catch (Exception e)
        {
            // A missing or unopenable file returns null instead of throwing.
            return datas;
        }

        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        try
        {
            // Copies in 1024-byte chunks; a 2500-byte file is read as 1024, 1024 and then 452
            // bytes.
            while ((len = fs.read(buffer)) != -1)
            {
                outStream.write(buffer, 0, len);
            }
        datas = outStream.toByteArray();
        outStream.close();

            fs.close();
        }
        catch (Exception e)
        {
            // Any read error discards the partial data and returns null.
            datas = null;
        }
        return datas;

    }

    public  void SaveToData(byte[] data, String filename)
    {
        try
        {
            // MODE_PRIVATE replaces any existing file of that name.
            FileOutputStream outStream = UnityPlayer.currentActivity.openFileOutput(filename, Context.MODE_PRIVATE);
            outStream.write(data);
            outStream.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


}
