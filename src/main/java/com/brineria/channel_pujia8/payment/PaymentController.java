/*
 * Runs this channel's payment flow for the shared payment framework. PaymentNetwork handles the
 * price, non-consumable and purchase requests, AntiAddictionKit handles login, and a converted
 * price table is cached. Initalize creates the network helper and must come before any request.
 * SetEnvironment loads gamepayConf.json from assets and sets the WeChat pay app ID. Results go
 * back to the game through IPaymentCallback, the login callback or the base class's Send methods,
 * and missing-order queries always report none.
 */
package com.brineria.channel_pujia8.payment;

import android.app.Activity;
import android.content.Intent;

import com.brineria.channel_pujia8.data.QAndroidConfigFile;
import com.brineria.gameworks_payment_java.BaseGameCenterChannel2;
import com.brineria.gameworks_payment_java.ILoginCallback;
import com.brineria.gameworks_payment_java.IPaymentCallback;
import com.brineria.gameworks_payment_java.payment.BasePaymentController;
import com.brineria.gameworks_payment_java.payment.GProductPrice;
import com.brineria.gameworks_payment_java.payment.IMissingOrderEventHandler;
import com.brineria.gameworks_payment_java.payment.INetworkEventCallback;
import com.brineria.gameworks_payment_java.utility.GLog;
import com.brineria.gameworks_payment_java.utility.Utility;
import com.brineria.gwaddiction.AntiAddictionKit;
import com.brineria.gwaddiction.entity.ISrvLoginListener;
import com.brineria.gwaddiction.entity.LoginResponseData;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PaymentController extends BasePaymentController {

	public static final String DEBUG_TAG = "PaymentController";

	private IPaymentCallback mGameCallback;

	/**
	 * Holds default values until SetEnvironment replaces it with the parsed asset config.
	 */
	private QAndroidConfigFile mPayInfo = new QAndroidConfigFile();

	private PaymentNetwork mPaymentNetwork;

	/**
	 * Recorded by PurchaseItem so later stages can read it through getCurrentPurchaseID. The trade
	 * number and WeChat pay ID below are set only through their setters.
	 */
	private String mCurrentPurchaseID;
	private String mCurrentTradeNo;
	private String mCurrentWxpayID;

	/**
	 * "{}" doubles as the "not loaded" marker, so a server table that converts to an empty object
	 * is requested again on every GetPriceTable call.
	 */
	String _cachedpriceTable = "{}";

	public PaymentController(BaseGameCenterChannel2 gamecenter) {
		super(gamecenter);
	}

	@Override
	public void Initalize(IPaymentCallback pGameCallback) {
		super.Initalize(pGameCallback);

		this.mGameCallback = pGameCallback;
		// Every request method uses mPaymentNetwork, so calling one before this line throws
		// NullPointerException.
		this.mPaymentNetwork = new PaymentNetwork(this);
	}

	@Override
	protected void RequestPriceTable(final INetworkEventCallback requestCallback) {

		this.mPaymentNetwork.RequestProductPrice(new INetworkEventCallback() {

			@Override
			public void OnSuccess(Map<String, String> args) {
				requestCallback.OnSuccess(args);
			}

			@Override
			public void OnFail(Map<String, String> args) {
				requestCallback.OnFail(args);
			}
		});
	}

	@Override
	protected void RequestNonConsumablesTable(final INetworkEventCallback networkEventCallback) {

		this.mPaymentNetwork.RequestNonConsumables(new INetworkEventCallback() {

			@Override
			public void OnSuccess(Map<String, String> args) {

				String result = args.get("result");
				// On success the result goes straight to SendRestore and the caller's OnSuccess is
				// not called. Only failures reach networkEventCallback, which is why
				// RestorePurchase's failure branch can still run.
				SendRestore(result);
			}

			@Override
			public void OnFail(Map<String, String> args) {

				networkEventCallback.OnFail(args);
			}
		});
	}

	@Override
	protected void RequestMissingOrders(IMissingOrderEventHandler missingOrderEventHandler) {

		if (missingOrderEventHandler != null) {
			// Always reports no missing orders, passing null for both arrays.
			missingOrderEventHandler.onMissingProcess(null, null);
		}
	}

	@Override
	public void NotifyMissingOrderComplete(String productId, String cpOrderId) {

	}

	@Override
	public Activity getActivity() {
		return this.getGameCenter().getCurrentActivity();
	}

	@Override
	public void Login(final ILoginCallback pLoginCallback) {
		AntiAddictionKit.login(new ISrvLoginListener() {

			@Override
			public void onResponse(LoginResponseData responseData) {
				if (pLoginCallback != null) {

					Map<String, String> map = new HashMap<String, String>();
					map.put("msg", "login complete");
					// "ret" is "0" here and "1" in onFail, giving the receiver one field to branch
					// on.
					map.put("ret", "0");
					map.put("accountType", Integer.toString(responseData.getAccountType()));
					map.put("age", Integer.toString(responseData.getAge()));
					map.put("restrictTyp", Integer.toString(responseData.getRestrictType()));
					map.put("token", responseData.getToken());

					// Produces a flat JSON object of string values. For example, an age of 18
					// becomes "age":"18".
					String cppMessage = Utility.CreateJson(map);

					pLoginCallback.onComplete(cppMessage);
				}
			}

			@Override
			public void onFail(String msg) {
				if (pLoginCallback != null) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("msg", msg);
					map.put("ret", "1");

					String cppMessage = Utility.CreateJson(map);

					pLoginCallback.onFailed(cppMessage);
				}
			}
		});
	}

	@Override
	public void SetEnvironment() {
		GLog.Log(DEBUG_TAG, "channel_pujia8::PaymentController::SetEnvironment()");

		// Needs a current activity to reach the assets; the parsed config then replaces mPayInfo
		// wholesale.
		String configText = Utility.ReadTextFileFromAssets(this.getActivity(), "gamepayConf.json");
		this.mPayInfo = Utility.JsonDeserialize(configText, QAndroidConfigFile.class);

		this.setWxpayAppID(this.mPayInfo.WXPAY_APP_ID);
	}

	@Override
	public void PurchaseItem(String purchaseID, String itemName, String itemDesc, boolean isConsumable) {

		// Stored before the request is sent, so callbacks fired during the purchase already see
		// the new ID.
		this.mCurrentPurchaseID = purchaseID;

		this.mPaymentNetwork.PurchaseItem(purchaseID, itemName, itemDesc, isConsumable);
	}

	@Override
	public void RestorePurchase() {

		this.RequestNonConsumablesTable(new INetworkEventCallback() {

			@Override
			public void OnSuccess(Map<String, String> args) {

				String result = args.get("result");
				SendRestore(result);
			}

			@Override
			public void OnFail(Map<String, String> args) {
				// Failure is reported as an empty restore so the game still gets a reply.
				SendRestore("{}");
			}
		});
	}

	@Override
	public void RequestMissingOrders() {

		this.RequestMissingOrders(new IMissingOrderEventHandler() {

			@Override
			public void onMissingProcess(String[] purchases, String[] cpOrders) {
				SendMissingOrder(purchases, cpOrders);
			}
		});
	}

	@Override
	public String getCurrentPurchaseID() {

		return this.mCurrentPurchaseID;
	}

	@Override
	public String getCurrentTradeNo() {

		return this.mCurrentTradeNo;
	}

	@Override
	public void setCurrentTradeNo(String value) {
		this.mCurrentTradeNo = value;
	}

	/**
	 * @return 微信支付号
	 */
	public String getWxpayAppID() {
		return mCurrentWxpayID;
	}

	/**
	 * @param value 微信支付用的AppID
	 */
	public void setWxpayAppID(String value) {
		this.mCurrentWxpayID = value;
	}

	private WxpayHandler wxpayHandler;

	@Override
	public String GetFakeDeviceCRC() {
		return Utility.GetFakeDeviceCRC(getActivity());
	}

	@Override
	public void WxpayActivityonCreate(Activity activity, Intent intent) {

		// Created lazily and shared with onNewIntent so both lifecycle entry points use the same
		// handler.
		if (this.wxpayHandler == null) {
			this.wxpayHandler = new WxpayHandler(this);
		}
		this.wxpayHandler.onCreate(activity, intent);
	}

	@Override
	public void WxpayActivityonNewIntent(Intent intent) {

		if (this.wxpayHandler == null) {
			this.wxpayHandler = new WxpayHandler(this);
		}
		this.wxpayHandler.onNewIntent(intent);
	}

	@Override
	public void WxpayActivityonReq() {

	}

	@Override
	public void WxpayActivityononResp() {

	}

	@Override
	public void GetPriceTable() {

		// A cached table answers immediately with no network call.
		if (_cachedpriceTable.equals("{}")) {

			RequestPriceTable(new INetworkEventCallback() {

				@Override
				public void OnSuccess(Map<String, String> args) {
					String json = args.get("result");

					// The cache is filled before the game is notified, so a call made from inside
					// the callback hits the cache.
					_cachedpriceTable = convProductPriceTable(json);

					mGameCallback.OnPriceGetCallback(_cachedpriceTable);
				}

				@Override
				public void OnFail(Map<String, String> args) {
					// Failures are not cached; the next call retries the request.
					mGameCallback.OnPriceGetCallback("{}");
				}
			});
		} else {
			mGameCallback.OnPriceGetCallback(_cachedpriceTable);
		}

	}

	/**
	 * Turns a flat JSON map of product ID to price into a map of ID to GProductPrice with the
	 * currency fixed to CNY. For example, {"gem":"6"} becomes an entry "gem" built from
	 * ("gem","6","CNY"). Any parse or serialization exception yields "{}", which also leaves the
	 * cache marked as not loaded.
	 */
	private String convProductPriceTable(String priceTable) {

		String result = "{}";

		Map<String, GProductPrice> dict = new HashMap<String, GProductPrice>();

		try {
			Map<String, String> priceTableRaw = Utility.JsonMapConverter(priceTable);

			Set<Map.Entry<String, String>> priceTableRawIter = priceTableRaw.entrySet();
			for (Map.Entry<String, String> priceEntry : priceTableRawIter) {

				GProductPrice priVal = new GProductPrice(priceEntry.getKey(), priceEntry.getValue(), "CNY");

				dict.put(priceEntry.getKey(), priVal);
			}
			result = Utility.JsonSerialize(dict, false);

		} catch (Exception e) {
			e.printStackTrace();
			result = "{}";
		}

		return result;
	}
}
