/*
 * Stand-in for Alipay's EnvUtils, which no registry serves: which Alipay environment pays.
 */
package com.alipay.sdk.app;

public class EnvUtils {
    public enum EnvEnum {
        ONLINE, SANDBOX
    }

    private static EnvEnum sEnv = EnvEnum.ONLINE;

    public static boolean isSandBox() {
        return sEnv == EnvEnum.SANDBOX;
    }

    public static void setEnv(EnvEnum env) {
        sEnv = env;
    }
}
