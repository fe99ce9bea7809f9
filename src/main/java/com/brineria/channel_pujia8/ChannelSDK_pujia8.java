/*
 * Connects the game's store manager to this channel's payment, link-opening and anti-addiction
 * services. Initalize stores the parent manager and builds a PaymentController and a SocialLinker,
 * then starts AntiAddictionKit. The activity, intent, sandbox and store-manager accessors all read
 * the stored manager, so they need Initalize to have run first. Pause and resume are forwarded to
 * AntiAddictionKit, the back key quits the application, and openHPLink picks a SocialLinker action
 * from the link's scheme.
 */
package com.brineria.channel_pujia8;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.brineria.channel_pujia8.payment.PaymentController;
import com.brineria.channel_pujia8.social.SocialLinker;
import com.brineria.gameworks_payment_java.BaseGameCenterChannel2;
import com.brineria.gameworks_payment_java.ChannelStoreManager;
import com.brineria.gameworks_payment_java.payment.BasePaymentController;
import com.brineria.gameworks_payment_java.utility.GLog;
import com.brineria.gwaddiction.AntiAddictionKit;
import com.brineria.gwjniutils.gwcoreutils.GWCoreUtils;

public class ChannelSDK_pujia8 extends BaseGameCenterChannel2 implements AntiAddictionKit.AntiAddictionCallback {

	/**
	 * Set once by Initalize and never cleared, so a second call with a different manager is
	 * ignored and the first manager stays in use.
	 */
	boolean isInitalized = false;
	private ChannelStoreManager parentStoreManager;
	public static final String DEBUG_TAG = "ChannelSDK_pujia8";
	
	private BasePaymentController mPaymentController;
	private SocialLinker mSocialLinker;

	@Override
	public void onApplicationCreate(Application application) {

	}

	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState) {
	}

	/**
	 * 
	 * 初始化渠道SDK的各方面功能，例如支付/账号/社交平台等功能。
	 *
	 * @param  pStoreManager parent的引用
	 */
	@Override
	public void Initalize(ChannelStoreManager pStoreManager) {

		// 禁止重复初始化
		if (isInitalized) {
			return;
		}

		GLog.Log(DEBUG_TAG, "Initalize " + DEBUG_TAG);

		isInitalized = true;

		parentStoreManager = pStoreManager;
		
		mPaymentController = new PaymentController(this);
		mSocialLinker = new SocialLinker();
		mSocialLinker.initialize(this);

		GLog.Log(DEBUG_TAG, "init PaymentController");
		// AntiAddictionKit gets its activity through getCurrentActivity, which reads
		// parentStoreManager, so this must come after the assignment above.
		AntiAddictionKit.init(getCurrentActivity(), this);
	}

	@Override
	public Intent getIntent() {
		// Returns null when the parent has no current activity rather than failing.
		if (parentStoreManager.getCurrentActivity() != null) {
			return parentStoreManager.getCurrentActivity().getIntent();
		}
		return null;
	}

	@Override
	public Activity getCurrentActivity() {
		return parentStoreManager.getCurrentActivity();
	}

	@Override
	public BasePaymentController getPaymentController() {
		
		return mPaymentController;
	}
	
	@Override
	public void onDestroy() {
		Log.i(DEBUG_TAG, "onDestroy()");
	}

	@Override
	public void onPause() {
		Log.i(DEBUG_TAG, "onPause()");
		AntiAddictionKit.onPause();
	}

	@Override
	public void onResume() {
		Log.i(DEBUG_TAG, "onResume()");
		AntiAddictionKit.onResume();
	}

	@Override
	public void onStart() {
		Log.i(DEBUG_TAG, "onStart()");
	}

	@Override
	public void onStop() {
		Log.i(DEBUG_TAG, "onStop()");
	}

	@Override
	public void onNewIntent(Intent intent) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		// The back key is consumed and quits the app; every other key returns false so normal
		// handling continues.
		case KeyEvent.KEYCODE_BACK:
			GWCoreUtils.execApplicationQuit();
			return true;
		}

		return false;
	}

	@Override
	public boolean isSandboxEnabled() {
		return parentStoreManager.isSandboxEnabled();
	}
	
	@Override
	public void SetEnvironment() {		
		// mPaymentController exists only after Initalize, so this call depends on that order.
		mPaymentController.SetEnvironment();
	}
	
	@Override
	public ChannelStoreManager getStoreManager() {
		return parentStoreManager;
	}

	/**
	 * 打开外部链接。
	 * 
	 * @param uriLink 分为http形式的链接，或微信小程序的形式为：weixin的形式。
	 */
	@Override
	public void openHPLink(final String uriLink)
	{
		// Builds the linker on demand so links can still be opened if Initalize has not run.
		if (mSocialLinker == null) {
			mSocialLinker = new SocialLinker();
			mSocialLinker.initialize(this);
		}

		String lowerCaseLink = uriLink.toLowerCase();
		// The .apk test has to come before the plain http test, because that test would also match
		// APK links.
		if((lowerCaseLink.startsWith("http://") || lowerCaseLink.startsWith("https://")) &&
				lowerCaseLink.endsWith(".apk")) {	
			// 下载APP
			GLog.Log("[openHPLink] Http Link" + uriLink);
			mSocialLinker.showDownloadApp(uriLink);
		} else if(lowerCaseLink.startsWith("http://") || lowerCaseLink.startsWith("https://") || lowerCaseLink.startsWith("market://")) {
			// http打开
			GLog.Log("[openHPLink] Http Link" + uriLink);
			mSocialLinker.showHttpUrl(uriLink);
		} else if(lowerCaseLink.startsWith("weixin://")) {
			GLog.Log("[openHPLink] Special Weixin Link" + uriLink);

			// 取 weixin:// 之后的第一段作为小程序ID
			String[] segmentations = uriLink.substring("weixin://".length()).split("/");
			String ghid = segmentations[0];
			
			mSocialLinker.showWxMiniApp(ghid);
		}else {
			// 无法反应,给错误信息
			GLog.LogError("[openHPLink] 错误的url, 无法解析。" + uriLink);
		}
	}
	//-------------以下回调为反沉迷回调-----------------
	
	@Override
	public void onAntiAddictionResult(int resultCode, String msg) {
	}
	
	@Override
	public String getChannelName() {
		return "pujia8";
	}
	
	@Override
	public String getChannelVersion() {
		return "0.2";
	}
}
