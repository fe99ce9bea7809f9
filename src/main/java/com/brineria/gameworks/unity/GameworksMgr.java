/*
 * A headless fragment, kept as a lazily created singleton, through which Unity code starts, stops
 * and drives ad plugins. InitPlugin starts the helper plugin and then creates the interstitial and
 * rewarded video plugins. DestroyPlugin disposes them and clears isInited. Request and show calls
 * do nothing while the matching plugin field is null.
 */
package com.brineria.gameworks.unity;

import android.app.Fragment;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.brineria.gameworks.plugin.ADViewInstlPlugin;
import com.brineria.gameworks.plugin.ADViewVideoPlugin;
import com.brineria.gameworks.plugin.AFHelperPlugin;
import com.unity3d.player.UnityPlayer;

public class GameworksMgr extends Fragment {
	private static GameworksMgr Instance= null;
	public static GameworksMgr GetInstance()
	{
		if(Instance == null)
		{
			Instance = new GameworksMgr();
			// Attached under an empty tag; commit is asynchronous, so onCreate may run after this
			// returns.
			UnityPlayer.currentActivity.getFragmentManager().beginTransaction().add(Instance, "").commit();
			Log.d("GameworksMgr","init Instance");
		}
		return Instance;
	}
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Retaining the fragment keeps this same instance, and so its plugin fields, when the
		// activity is recreated.
		this.setRetainInstance(true);
	}
	
	public boolean isInited;
	public boolean TestPayMode;
	
	private ADViewVideoPlugin mADViewVideoPlugin; //激励视频
	private ADViewInstlPlugin mADViewInstlPlugin; //插屏广告


	/**
	 * 初始化各种功能插件
	 */
	public void InitPlugin()
	{
		// The guard makes repeated calls do nothing until DestroyPlugin resets the flag.
		if(isInited==false)
		{
			isInited = true;
			AFHelperPlugin.GetInstance().InitPlugin();

			InitAdPlugin();
		}
	}
	
	/**
	 * 销毁各种功能插件
	 */
	public void DestroyPlugin()
	{
		DisposeAdPlugin();
		isInited = false;
	}

	/**
	 * 创建各种广告插件
	 */
	private void InitAdPlugin()
	{
		mADViewInstlPlugin = new ADViewInstlPlugin();
		mADViewVideoPlugin = new ADViewVideoPlugin();

		mADViewInstlPlugin.InitPlugin();
		mADViewVideoPlugin.InitPlugin();
	}
	/**
	 * 销毁各种广告插件
	 */
	private void DisposeAdPlugin()
	{
		mADViewInstlPlugin.Dispose();
		mADViewVideoPlugin.Dispose();

		// Nulling the fields makes later request and show calls do nothing.
		mADViewInstlPlugin = null;
		mADViewVideoPlugin = null;
	}

	/**
	 * 请求激励视频广告
	 */
	public void RequestVideoAD()
	{
		if(mADViewVideoPlugin != null)
		{
			mADViewVideoPlugin.RequestVideoAD();
		}
	}
	/**
	 * 请求插屏广告
	 */
	public void RequestInstlAD()
	{
		if(mADViewInstlPlugin != null)
		{
			mADViewInstlPlugin.RequestInstlAD();
		}
	}


	/**
	 * 播放激励视频广告
	 */
	public void ShowVideoAD()
	{
		if(mADViewVideoPlugin != null)
		{
			mADViewVideoPlugin.PlayVideoAd();
		}
	}
	/**
	 * 显示插屏广告
	 */
	public void ShowInstlAD()
	{
		if(mADViewInstlPlugin != null)
		{
			mADViewInstlPlugin.ShowInstlAD();
		}
	}

	/**
	 * 获得应用版本号
	 */
	public String getVersion() {
		// Returned as is if the package lookup throws; otherwise a versionName of "2.3" gives
		// "v2.3".
		String versionName = "v1.0";
		try {
			PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(UnityPlayer.currentActivity.getPackageName(), 0);
			versionName = "v" + pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			
		}
		
		return versionName;
	}

}
