/*
 * Handles WeChat Open SDK callbacks for the payment activity and reports the result to
 * PaymentController. onCreate must run first: it takes the WeChat app id from the controller,
 * creates the IWXAPI and lets it dispatch the launching intent to this handler. onNewIntent does
 * the same for later intents, creating the API only if it is still missing. onResp turns the pay
 * result code into SendProcessPurchase or SendPurchaseFailed, using the controller's current
 * purchase id and trade number, and then finishes the activity.
 */
package com.brineria.channel_pujia8.payment;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.brineria.gameworks_payment_java.utility.GLog;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxpayHandler implements IWXAPIEventHandler {
    private static final String TAG = "IWXAPIEventHandler";
    private IWXAPI api;
    /**
     * Overwritten in onCreate with the controller's WeChat app id before the API is created.
     */
    private String APP_ID = "1234567890";
    /**
     * Stored before the try so that the catch block and onResp can finish this activity.
     */
    private Activity mwxpayActivity;
    private PaymentController mPaymentcontroller;

    public WxpayHandler(PaymentController paymentController) {
        mPaymentcontroller = paymentController;
    }

    public void onCreate(Activity wxpayActivity, Intent intent) {
        mwxpayActivity = wxpayActivity;
        try {
            APP_ID = mPaymentcontroller.getWxpayAppID();
            // IWXAPI是第三方app和微信通信的openapi接口
            api = WXAPIFactory.createWXAPI(wxpayActivity, APP_ID);
            // 处理intent
            api.handleIntent(intent, this);
        } catch (Exception e) {
            GLog.Log(TAG, "cannot create WXAPIFactory.createWXAPI()");
            e.printStackTrace();
            // If the API cannot be created, the activity is closed right away, and no purchase
            // result is sent from here.
            mwxpayActivity.finish();
        }
    }

    public void onNewIntent(Intent intent) {
        try {
            // Recreates the API when onCreate did not leave one, using whatever APP_ID is held at
            // that point.
            if (api == null)
                api = WXAPIFactory.createWXAPI(mwxpayActivity, APP_ID);
            api.handleIntent(intent, this);
        } catch (Exception e) {
            GLog.Log(TAG, "cannot create WXAPIFactory.createWXAPI()");
            e.printStackTrace();
        }
    }

    /**
     * Requests from WeChat need no action here; only responses affect the purchase.
     */
    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp resp) {
        try {
            GLog.Log(TAG, "onPayFinish, errCode = " + resp.errCode);

            // Only pay responses change purchase state, while a mini-program launch response is
            // just logged.
            if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
                switch (resp.errCode) {
                    case 0:
                        Log.d(TAG, "wxpay success");

                        // errCode 0 reports code 9000 with the trade number that the controller
                        // currently holds.
                        mPaymentcontroller.SendProcessPurchase(mPaymentcontroller.getCurrentPurchaseID(), "9000", mPaymentcontroller.getCurrentTradeNo());

                        break;
                    case -1:
                        Log.d(TAG, "wxpay fail");

                        // errCode -1 is reported as failure 4000.
                        mPaymentcontroller.SendPurchaseFailed(mPaymentcontroller.getCurrentPurchaseID(), "4000");

                        break;
                    case -2:
                        Log.d(TAG, "wxpay cancel");

                        // errCode -2 sends 6001, the same code PaymentNetwork sends when the user
                        // dismisses the payment dialog.
                        mPaymentcontroller.SendPurchaseFailed(mPaymentcontroller.getCurrentPurchaseID(), "6001");

                        break;
                    default:
                        // Any other pay error code maps to 6004.
                        mPaymentcontroller.SendPurchaseFailed(mPaymentcontroller.getCurrentPurchaseID(), "6004");
                        break;
                }
            } else if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
                // The cast matches the type check above, since only a mini-program launch response
                // reaches this branch.
                WXLaunchMiniProgram.Resp launchMiniProgramResp = (WXLaunchMiniProgram.Resp) resp;
                String extMsg = launchMiniProgramResp.extMsg;
                GLog.Log("onMiniProgram resp, " + extMsg);
            }
        } catch (Exception e) {
            // Any exception while handling the response is reported as failure 6004 for the
            // current purchase.
            mPaymentcontroller.SendPurchaseFailed(mPaymentcontroller.getCurrentPurchaseID(), "6004");
            e.printStackTrace();
        }

        // Runs after every response, including those handled in the catch block, so the activity
        // does not stay open.
        mwxpayActivity.finish();
    }
}
