/*
 * Stand-in for the WeChat OpenSDK's WXAPIFactory, which no registry serves; there is no WeChat here.
 * WeChat counts as not installed unless a test's own call to setWXAppInstalled(true) came first.
 * Then a PayReq comes back, as WeChat would send it, to the app's wxapi.WXPayEntryActivity with
 * errCode -2 (cancelled) unless a test's call to setPayErrCode set another, and a mini program
 * request opens a weixin:// link.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

public class WXAPIFactory {
    private static final String EXTRA_COMMAND = "wxapi_command_type";
    private static final String EXTRA_ERR_CODE = "wxapi_baseresp_errcode";
    private static final String EXTRA_EXT_DATA = "wxapi_payresp_extdata";

    private static boolean sInstalled = false;
    private static int sPayErrCode = -2;

    /**
     * For tests only.
     */
    public static void setWXAppInstalled(boolean installed) {
        sInstalled = installed;
    }

    /**
     * For tests only: the errCode of the next pay results.
     */
    public static void setPayErrCode(int errCode) {
        sPayErrCode = errCode;
    }

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return sInstalled;
            }

            @Override
            public boolean isWXAppInstalled() {
                return sInstalled;
            }

            @Override
            public int getWXAppSupportAPI() {
                // Fixed value when installed, where WeChat reports the installed app's own API
                // level.
                return sInstalled ? 0x28000000 : 0;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!sInstalled) {
                    return false;
                }
                final Intent intent;
                if (req instanceof PayReq) {
                    // Answers at once with no WeChat screen, where WeChat lets the user pay first.
                    intent = new Intent().setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity")
                            .putExtra(EXTRA_COMMAND, req.getType())
                            .putExtra(EXTRA_ERR_CODE, sPayErrCode)
                            .putExtra(EXTRA_EXT_DATA, ((PayReq) req).extData);
                } else if (req instanceof WXLaunchMiniProgram.Req) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("weixin://dl/miniprogram?username=" + ((WXLaunchMiniProgram.Req) req).userName));
                } else {
                    return false;
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        context.startActivity(intent);
                    }
                });
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_COMMAND)) {
                    return false;
                }
                // Always a PayResp, whatever the command.
                PayResp resp = new PayResp();
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
                resp.extData = intent.getStringExtra(EXTRA_EXT_DATA);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
