/*
 * Process-wide setup: attachBaseContext installs MultiDex and then notifies Elysium, and onCreate
 * notifies Elysium again.
 */
package com.MelveRia.SevenYearsCH;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.brineria.gameworks_payment_java.Elysium;

public class GameMainApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
        Elysium.onApplicationCreate(this);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        Elysium.onApplicationCreate(this);
    }
}
