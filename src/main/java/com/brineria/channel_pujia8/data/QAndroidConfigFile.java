package com.brineria.channel_pujia8.data;

/**
 * The pay methods' settings, read from gamepayConf.json.
 */
public class QAndroidConfigFile {
	public String ALIPAY_APP_ID;	// 支付宝 APP ID
	public String WXPAY_APP_ID;	// 微信支付 APP ID
	public String SUB_CHANNEL_ID;	// 子渠道 ID
	public boolean ACTIVE_ALIPAY;	// 是否启用支付宝
	public boolean ACTIVE_WXPAY;	// 是否启用微信支付
}
