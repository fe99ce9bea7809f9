package com.MelveRia.SevenYearsCH.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brineria.gameworks_payment_java.ChannelStoreManager;

/**
 * The activity WeChat opens with a pay result (WeChat requires this name); the channel's payment
 * controller handles the result.
 */
public class WXPayEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hands the intent that opened this activity to the channel's payment controller.
        ChannelStoreManager.GetInstance().getChannel().getPaymentController().WxpayActivityonCreate(this, getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Kept so a later getIntent() returns this intent, not the first one.
        setIntent(intent);
        ChannelStoreManager.GetInstance().getChannel().getPaymentController().WxpayActivityonNewIntent(intent);
    }
}
