package com.brineria.gameworks.unity;

/**
 * Plain fields with no defaults: strings start null, booleans false and the orientation 0.
 */
public class QAndroidConfigFile {
	public boolean UseDebugMode;	// 是否为Debug模式


	public int ADVIEW_ORIENTATION; //广告的展示模式
	public String ADVIEW_INSTL_PLACE_ID;	// 插屏广告 PLACEID
	public String ADVIEW_INSTL_KEY;	// 插屏广告KEY
	public String ADVIEW_BANNER_PLACE_ID;	// 横幅广告 PLACEID
	public String ADVIEW_BANNER_KEY;	// 横幅广告KEY

	public String ADVIEW_REWARDVIDEO_PLACE_ID;	// 激励视频广告 PLACEID
	public String ADVIEW_REWARDVIDEO_KEY;	// 激励视频广告 KEY
}
