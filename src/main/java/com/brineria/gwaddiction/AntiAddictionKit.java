/*
 * Talks to the real-name service through one request helper. init stores the activity used as
 * context and the callback for restrictions. login then obtains the token that checkPayLimit and
 * the pause and resume reports send. Every call posts a map holding a "state" action to the same
 * server key and turns the JSON reply into a typed answer or a failure message.
 */
package com.brineria.gwaddiction;

import android.app.Activity;

import com.brineria.gameworks_payment_java.payment.BasePaymentNetwork;
import com.brineria.gameworks_payment_java.payment.INetworkEventCallback;
import com.brineria.gameworks_payment_java.utility.Utility;
import com.brineria.gwaddiction.entity.ISrvCheckPayListener;
import com.brineria.gwaddiction.entity.ISrvLoginListener;
import com.brineria.gwaddiction.entity.LoginResponseData;
import com.brineria.gwaddiction.entity.PayLimitResponseData;
import com.brineria.gwjniutils.gwcoreutils.GWCoreUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The anti-addiction kit: logs the device in at the real-name service named by ADDICTION_SERVER_URL,
 * checks payments against the account's limit and reports play sessions. Listeners run on the main
 * thread.
 */
public class AntiAddictionKit {

    public interface AntiAddictionCallback {
        void onAntiAddictionResult(int resultCode, String msg);
    }

    /**
     * The answer to a pause or resume report.
     */
    private static class SessionResponseData {
        int restrictType;
        String msg;
    }

    /**
     * Needed for the device id and the network call, so init must run before any other method.
     */
    private static Activity sActivity;
    private static AntiAddictionCallback sCallback;
    /**
     * Null until a login reply arrives; it stays null if that reply carries no token.
     */
    private static String sToken;

    public static void init(Activity activity, AntiAddictionCallback callback) {
        sActivity = activity;
        sCallback = callback;
    }

    /**
     * Sends only the device CRC as the identity, never the raw ANDROID_ID.
     */
    public static void login(final ISrvLoginListener listener) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("state", "login");
        map.put("imei", GWCoreUtils.getDeviceCRC(sActivity));
        request(map, LoginResponseData.class, new Reply<LoginResponseData>() {
            @Override
            public void onReply(LoginResponseData data) {
                // The token is stored before the listener runs, so the listener can call
                // checkPayLimit at once.
                sToken = data.getToken();
                listener.onResponse(data);
            }

            @Override
            public void onFail(String msg) {
                listener.onFail(msg);
            }
        });
    }

    public static void checkPayLimit(long amountMicros, final ISrvCheckPayListener listener) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("state", "checkpay");
        // Before a successful login this sends a null token.
        map.put("token", sToken);
        // The amount goes as a plain micros count, for example "6000000" for a price of 6.
        map.put("amount", Long.toString(amountMicros));
        request(map, PayLimitResponseData.class, new Reply<PayLimitResponseData>() {
            @Override
            public void onReply(PayLimitResponseData data) {
                listener.onResponse(data);
            }

            @Override
            public void onFail(String msg) {
                listener.onFail(msg);
            }
        });
    }

    public static void onPause() {
        reportSession("pause");
    }

    /**
     * A resume answer with a restriction goes to the callback given to init.
     */
    public static void onResume() {
        reportSession("resume");
    }

    private static void reportSession(final String state) {
        // Without a token nothing is sent, so pause and resume before login do nothing.
        if (sToken == null) {
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("state", state);
        map.put("token", sToken);
        request(map, SessionResponseData.class, new Reply<SessionResponseData>() {
            @Override
            public void onReply(SessionResponseData data) {
                // Pause replies and resume replies with restrictType 0 are dropped, so only a
                // restricted resume reaches the callback.
                if (state.equals("resume") && data.restrictType != 0 && sCallback != null) {
                    sCallback.onAntiAddictionResult(data.restrictType, data.msg);
                }
            }

            // A failed session report is ignored, and nothing is retried.
            @Override
            public void onFail(String msg) {
            }
        });
    }

    private interface Reply<T> {
        void onReply(T data);

        void onFail(String msg);
    }

    /**
     * Converts both outcomes into a Reply: the "result" entry is deserialized into replyClass, and
     * a transport failure passes on the "msg" entry.
     */
    private static <T> void request(Map<String, String> map, final Class<T> replyClass, final Reply<T> reply) {
        BasePaymentNetwork.PostJson(sActivity, "ADDICTION_SERVER_URL", map, new INetworkEventCallback() {
            @Override
            public void OnSuccess(Map<String, String> args) {
                T data;
                try {
                    // A missing or malformed "result" either throws or gives null, and both cases
                    // end in onFail below.
                    data = Utility.JsonDeserialize(args.get("result"), replyClass);
                } catch (Exception e) {
                    data = null;
                }
                if (data == null) {
                    reply.onFail("bad reply from the real-name service");
                } else {
                    reply.onReply(data);
                }
            }

            @Override
            public void OnFail(Map<String, String> args) {
                reply.onFail(args.get("msg"));
            }
        });
    }
}
