/*
 * Starts a WeChat payment from a JSON order string and reports failures it finds before sending to
 * the payment controller. ExecutePay requires text that begins with "{", converts it to a map that
 * must contain "prepayid", and copies its fields into a PayReq. It then creates an IWXAPI for the
 * appid taken from that data, checks that WeChat is installed and recent enough, and sends the
 * request on a new thread. Nothing in this class receives the outcome of the sent request.
 */
package com.brineria.channel_pujia8.plugin;

import android.app.Activity;

import com.brineria.gameworks_payment_java.payment.BasePaymentController;
import com.brineria.gameworks_payment_java.utility.GLog;
import com.brineria.gameworks_payment_java.utility.Utility;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

public class WxpayFragment implements IPaymentFragment {
    private final String DEBUG_TAG = "WxpayPlugin";
    private BasePaymentController mParent;
	private Activity mActivity;
	private String mAppId;
	private String mChannelId;
    private boolean isLoaded = false;
    
    @Override
    public boolean IsPluginLoaded()
    {
        // Becomes true only after SetEnvironment has run.
        return isLoaded;
    }
    
    @Override
    public void InitPlugin(BasePaymentController parent) {
        mParent = parent;
        mActivity = parent.getActivity();
    }
    
    @Override
    public void SetEnvironment(String app_id, String channel_id) {
        mAppId = app_id;
        mChannelId = channel_id;
        isLoaded = true;
    }
    
    private IWXAPI api;
					
    @Override
    public void ExecutePay(String orderInfo, final String purchaseID, String tradeNo) {
        // orderInfo must be non-null; an empty string or any text not starting with "{" fails with
        // "6002" before parsing.
        if (!orderInfo.startsWith("{")) {
            /*
             * 支付数据无效，无法进行
             */
            GLog.Log(DEBUG_TAG, "[Wxpay Execute]支付数据获取到的长度是0？或许是网络错误");
            GLog.Log(DEBUG_TAG, "[Wxpay Execute]Network error.");
            mParent.SendPurchaseFailed(purchaseID, "6002");
            return;
        }
        GLog.Log(DEBUG_TAG, "[Wxpay Execute]Get方式请求，result--->" + orderInfo);

        GLog.Log(DEBUG_TAG, "[Wxpay Execute]通过微信api请求订单");
		/*
		 * 通过微信请求订单
		 * 发起正式支付请求
		 */
		Map<String, Object> data = Utility.JsonMapConverter(orderInfo);
        
        // A JSON parse that yields null, or data without "prepayid", is reported the same way as
        // malformed text.
        if (data == null || !data.containsKey("prepayid")) {
            GLog.Log(DEBUG_TAG, "[Wxpay Execute]支付数据获取到的长度是0？或许是网络错误");
            GLog.Log(DEBUG_TAG, "[Wxpay Execute]Network error.");
            mParent.SendPurchaseFailed(purchaseID, "6002");
            return;
        }
        
        final PayReq req = new PayReq();
        // Each value is cast to String, so these JSON values must be strings or the cast throws.
        req.appId		= (String)data.get("appid");
		req.partnerId	= (String)data.get("partnerid");
		req.prepayId	= (String)data.get("prepayid");
		req.nonceStr	= (String)data.get("noncestr");
		req.timeStamp	= (String)data.get("timestamp");
		req.packageValue= (String)data.get("package");
		req.sign		= (String)data.get("sign");
        // The trade number is attached to the request as extData.
        req.extData		= tradeNo;
        // Replaces the appid given to SetEnvironment, so isWXAppInstalledAndSupported below checks
        // with the order's appid.
        mAppId = req.appId;
        api = WXAPIFactory.createWXAPI(mActivity, mAppId);

        if (!isWXAppInstalledAndSupported()) {
            mParent.getGameCenter().getStoreManager().ShowAlertDialog("很抱歉", "您没有安装微信，暂时无法使用微信支付功能。");
            // A missing or too-old WeChat app shows an alert and fails with "4000" instead of
            // "6002".
            mParent.SendPurchaseFailed(purchaseID, "4000");
            return;
        }
		
	    Runnable payRunnable = new Runnable() {
	        @Override
	        public void run() {
	        	api.sendReq(req);
	        }
	    };
	    
	    Thread payThread = new Thread(payRunnable);
	    payThread.start();
    }
    
    private boolean isWXAppInstalledAndSupported() {
        // Builds and registers its own IWXAPI for mAppId, then requires the installed app and a
        // supported API value of at least the fixed minimum.
        IWXAPI msgApi = WXAPIFactory.createWXAPI(mActivity, mAppId);
        msgApi.registerApp(mAppId);
        return msgApi.isWXAppInstalled() && msgApi.getWXAppSupportAPI() >= 570425345;
    }
}
