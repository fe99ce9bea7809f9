/*
 * Declares what a payment channel must supply. ChannelStoreManager creates the subclass by
 * reflection with its no-argument constructor and calls onApplicationCreate. Elysium then calls
 * onCreate, Initalize and SetEnvironment in that order and forwards start, stop, pause, resume,
 * destroy and key events. getPaymentController must return the controller that login, purchase and
 * WeChat calls go to.
 */
package com.brineria.gameworks_payment_java;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.brineria.gameworks_payment_java.payment.BasePaymentController;

/**
 * A channel adapter: the store manager creates it from the manifest's gameworks_channel entry and
 * forwards the application and activity events to it.
 */
public abstract class BaseGameCenterChannel2 {

    public abstract void onApplicationCreate(Application application);

    public abstract void onCreate(Activity activity, Bundle savedInstanceState);

    public abstract void Initalize(ChannelStoreManager pStoreManager);

    public abstract Intent getIntent();

    public abstract Activity getCurrentActivity();

    public abstract BasePaymentController getPaymentController();

    public abstract void onDestroy();

    public abstract void onPause();

    public abstract void onResume();

    public abstract void onStart();

    public abstract void onStop();

    public abstract void onNewIntent(Intent intent);

    public abstract boolean onKeyDown(int keyCode, KeyEvent event);

    public abstract boolean isSandboxEnabled();

    public abstract void SetEnvironment();

    public abstract ChannelStoreManager getStoreManager();

    public abstract void openHPLink(String uriLink);

    public abstract String getChannelName();

    public abstract String getChannelVersion();

    /**
     * Needs getCurrentActivity to return a non-null activity; the package name is taken from it.
     */
    public String getBundleID() {
        return getCurrentActivity().getPackageName();
    }
}
