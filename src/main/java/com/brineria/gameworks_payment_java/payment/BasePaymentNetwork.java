/*
 * Sends requests to the payment server on behalf of one controller. Each helper builds a small map
 * with a "state" key and hands it to PostJson under the PAY_SERVER_URL key. PostJson reads
 * gamepayConf.json afresh on every call and does the blocking HTTP work on a new thread. It then
 * posts one OnSuccess or OnFail to the main looper, so callers may use it from the main thread and
 * the callbacks run there.
 */
package com.brineria.gameworks_payment_java.payment;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.brineria.gameworks_payment_java.utility.Utility;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * Talks to the payment service named by PAY_SERVER_URL in gamepayConf.json: each request is a map
 * POSTed as JSON on a background thread; the answer comes back on the main thread.
 */
public class BasePaymentNetwork {
    private static final String CONFIG_NAME = "gamepayConf.json";

    private final BasePaymentController mPaymentController;

    public BasePaymentNetwork(BasePaymentController paymentController) {
        mPaymentController = paymentController;
    }

    public BasePaymentController getPaymentController() {
        return mPaymentController;
    }

    public void SendJsonRequest(Map<String, String> map, INetworkEventCallback callback) {
        // The controller's activity is the Context used to read the config from assets.
        PostJson(mPaymentController.getActivity(), "PAY_SERVER_URL", map, callback);
    }

    public void RequestProductPrice(INetworkEventCallback callback) {
        Map<String, String> map = new HashMap<String, String>();
        // The request body is then {"state":"getprice"}.
        map.put("state", "getprice");
        SendJsonRequest(map, callback);
    }

    public void RequestNonConsumables(INetworkEventCallback callback) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("state", "getnonconsumables");
        // Adds the controller's GetFakeDeviceCRC value under imei, next to the state.
        map.put("imei", mPaymentController.GetFakeDeviceCRC());
        SendJsonRequest(map, callback);
    }

    /**
     * POSTs the map to the URL that gamepayConf.json gives under urlKey. HTTP 200 gives
     * OnSuccess({"result": body}); anything else, a failed connection included, gives
     * OnFail({"code": status or "4000", "msg": reason}).
     */
    public static void PostJson(final Context context, final String urlKey, final Map<String, String> map,
                                final INetworkEventCallback callback) {
        // Created on the calling thread but bound to the main looper, so results reach the main
        // thread whichever thread calls PostJson.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Map<String, String> result = new HashMap<String, String>();
                boolean success = false;
                try {
                    // A missing file, a missing key or a non-string value all throw inside the
                    // try, for instance from new URL(null) or the cast, and end as code "4000".
                    Map<String, Object> config = Utility.JsonMapConverter(Utility.ReadTextFileFromAssets(context, CONFIG_NAME));
                    String url = config == null ? null : (String) config.get(urlKey);
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // Connecting gives up after 10 s and each read after 15 s; a timeout throws
                    // and is reported as code "4000".
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(15000);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    // Closing the output stream ends the body before getResponseCode completes the
                    // request and waits for the status.
                    try (OutputStream os = conn.getOutputStream()) {
                        os.write(Utility.CreateJson(map).getBytes(StandardCharsets.UTF_8));
                    }
                    int status = conn.getResponseCode();
                    // Only 200 counts as success; a 201 or 404, for example, goes to OnFail with
                    // code "201" or "404" and the server's reason phrase as msg.
                    if (status == HttpURLConnection.HTTP_OK) {
                        try (InputStream is = conn.getInputStream(); Scanner scanner = new Scanner(is, "UTF-8")) {
                            // The \A delimiter makes the whole body a single token; an empty body
                            // gives "" instead of Scanner.next throwing.
                            result.put("result", scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "");
                        }
                        success = true;
                    } else {
                        result.put("code", Integer.toString(status));
                        result.put("msg", conn.getResponseMessage());
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    // Every exception, from reading the config to network I/O, is reported as code
                    // "4000" with the exception's text as msg.
                    result.put("code", "4000");
                    result.put("msg", e.toString());
                }
                // A final copy is needed for the anonymous Runnable, because success is reassigned
                // above.
                final boolean isSuccess = success;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isSuccess) {
                            // Success carries the body under "result"; failure carries "code" and
                            // "msg" in the same map.
                            callback.OnSuccess(result);
                        } else {
                            callback.OnFail(result);
                        }
                    }
                });
            }
        }).start();
    }
}
