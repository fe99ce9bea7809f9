/*
 * Opens a WeChat mini program, or a web page when that is not possible, and offers app downloads
 * through a confirmation dialog. initialize must be called with the game center: it reads
 * gamepayConf.json from the assets into mPayInfo, leaves null on any failure, and marks the object
 * initialized either way. showWxMiniApp falls back to CFG_DEFAULT_HTTP when not initialized, when
 * the config or payment controller is missing, or when WeChat is not installed or too old.
 * showHttpUrl opens a URL with ACTION_VIEW, and showDownloadApp calls it only after the user
 * confirms.
 */
package com.brineria.channel_pujia8.social;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.brineria.channel_pujia8.data.QAndroidConfigFile;
import com.brineria.gameworks_payment_java.BaseGameCenterChannel2;
import com.brineria.gameworks_payment_java.ChannelStoreManager;
import com.brineria.gameworks_payment_java.utility.GLog;
import com.brineria.gameworks_payment_java.utility.Utility;
import com.brineria.gwjniutils.gwcoreutils.ui.MaterialDialog;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class SocialLinker {
    /**
     * Used as the mini program name whenever the caller passes a null or empty one.
     */
    private static final String CFG_WX_MINIAPP_ID = "YOUR_WX_MINIAPP_ID";
    private static final String CFG_DEFAULT_HTTP = "https://www.gamestore.example/";
    private static final String CFG_NAME = "gamepayConf.json";
    private BaseGameCenterChannel2 mGameCenter;
    private Activity mActivity;
    private QAndroidConfigFile mPayInfo;
    private boolean isInitialized = false;
    
    public void initialize(BaseGameCenterChannel2 gc) {
        // Later calls are ignored, so the first game center and activity stay in use.
        if (isInitialized) return;
        mGameCenter = gc;
        mActivity = gc.getCurrentActivity();
        
        try {
            // The config is read through the payment controller's activity, while mActivity comes
            // from getCurrentActivity.
            String rawJson = Utility.ReadTextFileFromAssets(mGameCenter.getPaymentController().getActivity(), CFG_NAME);
            mPayInfo = Utility.JsonDeserialize(rawJson, QAndroidConfigFile.class);
            GLog.Log(String.format("Got Wxpay APP ID:%s; Wxpay Channel ID:%s", mPayInfo.WXPAY_APP_ID, mPayInfo.SUB_CHANNEL_ID));
        } catch (Exception e) {
            GLog.Log("Error: " + CFG_NAME + " serilization failed");
            e.printStackTrace();
            // With no config, showWxMiniApp and isWXAppInstalledAndSupported treat WeChat as
            // unavailable and use the web page.
            mPayInfo = null;
        }

        // Set even after a failed read, so initialize never retries the config.
        isInitialized = true;
    }
	
    public void showWxMiniApp(String mininame) {
        GLog.Log("[showWxMiniApp] 获取小程序miniapp id: " + mininame);
    	
        if (TextUtils.isEmpty(mininame)) {
        	mininame = CFG_WX_MINIAPP_ID;
        }

        if (!isInitialized) {
            GLog.LogError("SocialLinker未初始化");
            this.showHttpUrl(CFG_DEFAULT_HTTP); //保存代码，防止JAVA侧没有初始化
            return; //如果初始化失败，直接返回，退出执行代码
        }
        
        if (mPayInfo == null || mGameCenter == null || mGameCenter.getPaymentController() == null) {
            GLog.LogError("[SocialLinker]微信组件未初始化或未找到配置文件");
            showHttpUrl(CFG_DEFAULT_HTTP);
            return; //如果初始化失败，直接返回，退出执行代码
        }
        
        if (this.isWXAppInstalledAndSupported()) {
            //如果支持微信支付，表明安装了微信，也上了SDK了，所以直接用了。不再独立判断微信安装了否
            String appid = mPayInfo.WXPAY_APP_ID + "";
            String info = String.format("[SocialLinker]当前微信应用ID: %s, 小程序原始ID: %s，开始跳转！", appid, mininame);
            GLog.Log(info);
            // isWXAppInstalledAndSupported has just registered this same appid.
            IWXAPI msgApi = WXAPIFactory.createWXAPI(mActivity, appid);
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = mininame; //小程序原始ID
            // Opens the release build of the mini program.
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_RELEASE;
            msgApi.sendReq(req);
        } else {
            GLog.LogError("[SocialLinker]设备内未找到微信或者微信版本不支持,将跳转到默认页面");
            showHttpUrl(CFG_DEFAULT_HTTP);
        }
    }
    
    public void showHttpUrl(final String url) {
        Uri uri = Uri.parse(url);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        // Before initialize there is no activity of its own: the game's current one opens the link.
        Activity activity = mActivity != null ? mActivity : ChannelStoreManager.GetInstance().getCurrentActivity();
        activity.startActivity(it);
    }
    
	public void showDownloadApp(final String url) {
		// The dialog is built on the UI thread, so this can be called from any thread, but
		// mActivity is used without a fallback and must already be set by initialize.
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				final MaterialDialog dialog = new MaterialDialog(mActivity);
				dialog.setTitle("应用提示")
						.setMessage("要下载这个应用程序吗？\n ")
						.setPositiveButton("下载", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
                        showHttpUrl(url);
					}
				}).setNegativeButton("关闭", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				// Tapping outside closes the dialog without opening the link.
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			}
		});
	}

    private boolean isWXAppInstalledAndSupported() {
        // Reports false instead of throwing when not ready, matching the checks in showWxMiniApp.
        if (!isInitialized) return false; //保存代码
        if (mPayInfo == null || mGameCenter == null || mGameCenter.getPaymentController() == null) {
            return false; //如果初始化失败，直接返回，退出执行代码
        }
        boolean sIsWXAppInstalledAndSupported = false;
        
        try {
            String appid = mPayInfo.WXPAY_APP_ID + "";
            IWXAPI msgApi = WXAPIFactory.createWXAPI(mActivity, appid);
            msgApi.registerApp(appid);
            // Requires the installed WeChat app to report a supported API value of at least the
            // fixed minimum.
            sIsWXAppInstalledAndSupported = msgApi.isWXAppInstalled() && msgApi.getWXAppSupportAPI() >= 570425345;
        } catch (Exception e) {

        }
        // Stays false if any SDK call threw, since the catch block does nothing.
        return sIsWXAppInstalledAndSupported;

    }

}
