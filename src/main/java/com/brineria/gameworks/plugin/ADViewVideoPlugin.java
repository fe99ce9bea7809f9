/*
 * Wraps the AdView rewarded-video SDK for Unity as a headless fragment that attaches itself to
 * Unity's current activity. InitPlugin loads the shared config. RequestVideoAD creates a fresh
 * video manager on the UI thread when the network is up. PlayVideoAd plays only once the SDK has
 * reported the video ready. The SDK callbacks update mIsVideoPrepared and forward each event to
 * the Unity object "GameworksMgr", so the expected order is InitPlugin, then RequestVideoAD, then
 * waiting for OnVideoReadyCallback, then PlayVideoAd.
 */
package com.brineria.gameworks.plugin;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;

import com.kuaiyou.video.AdViewVideoInterface;
import com.kuaiyou.video.AdViewVideoManager;
import com.brineria.gameworks.Utility;
import com.brineria.gameworks.unity.QAndroidConfigFile;
import com.unity3d.player.UnityPlayer;

public class ADViewVideoPlugin extends Fragment implements AdViewVideoInterface {

    private Activity mActivity;
    private QAndroidConfigFile mConfig;
    private AdViewVideoManager mVideoMgr;
    /**
     * Set true only by onVideoReady, and cleared by a new request, a receive failure or a play
     * error; PlayVideoAd checks it.
     */
    private boolean mIsVideoPrepared = false;

    public ADViewVideoPlugin()
    {
        super();
        // The commit is scheduled, so onCreate runs after the constructor returns.
        UnityPlayer.currentActivity.getFragmentManager().beginTransaction().add(this, "ADViewVideoPlugin").commit();
        Log.d("ADViewVideoPlugin", "init Instance");
        mActivity = UnityPlayer.currentActivity;
    }

    public void Dispose(){
        UnityPlayer.currentActivity.getFragmentManager().beginTransaction().remove(this).commit();
    }

    /**
     * The Fragment lifecycle override: the fragment is kept across configuration changes.
     */
    public void onCreate(Bundle savedInstanceState) {
        Log.d("ADViewVideoPlugin", "OnCreate");
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    public void InitPlugin()
    {
        // An empty or missing asset makes Gson return null, which falls back to a default config.
        String configText = AFHelperPlugin.GetInstance().ReadTextFileFromAssets("AdviewConf.json");
        mConfig = AFHelperPlugin.JsonDeserialize(configText, QAndroidConfigFile.class);
        if(mConfig==null){
            mConfig=new QAndroidConfigFile();
        }
    }

    public void RequestVideoAD() {
        final AdViewVideoInterface plugin = this;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Without a network connection nothing happens: no callback reaches Unity, and the
                // flag and the previous manager are left unchanged.
                if(Utility.isNetworkConnected(mActivity))
                {
                    Log.d("ADViewVideoPlugin", String.format("[current key]ADVIEW_REWARDVIDEO_KEY:%s,ADVIEW_REWARDVIDEO_PLACE_ID:%s", mConfig.ADVIEW_REWARDVIDEO_KEY, mConfig.ADVIEW_REWARDVIDEO_PLACE_ID));
                    // Each request replaces the previous manager, so playback uses the most
                    // recently requested video, which is not ready until its own onVideoReady.
                    mIsVideoPrepared = false;
                    mVideoMgr = new AdViewVideoManager(mActivity, mConfig.ADVIEW_REWARDVIDEO_KEY , mConfig.ADVIEW_REWARDVIDEO_PLACE_ID, plugin, false);
                    mVideoMgr.setVideoOrientation(128);
                    mVideoMgr.autoCloseEnable(true);
                }
            }
        });

    }

    public void PlayVideoAd() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If no video is ready, the play request is dropped silently and no message is
                // sent to Unity.
                if(GetVideoPrepared()&&mVideoMgr!=null) {
                    Log.i("ADViewVideoPlugin", "playVideo");
                    mVideoMgr.playVideo(mActivity);
                }
            }
        });
    }

    /**
     * PlayVideoAd applies this same check before playing.
     */
    public boolean GetVideoPrepared(){
        return mIsVideoPrepared;
    }

    @Override
    public void onReceivedVideo(String message) {
        UnityPlayer.UnitySendMessage("GameworksMgr", "OnReceivedVideoCallback", message==null?"":message);
    }

    @Override
    public void onFailedReceivedVideo(String message) {
        message = message==null?"":message;
        // Clearing the flag means another RequestVideoAD and onVideoReady are needed before
        // PlayVideoAd will play.
        mIsVideoPrepared = false;
        UnityPlayer.UnitySendMessage("GameworksMgr", "OnFailedReceivedVideoCallback", message);
    }

    @Override
    public void onVideoReady() {
        mIsVideoPrepared = true;
        UnityPlayer.UnitySendMessage("GameworksMgr", "OnVideoReadyCallback", "");
    }

    @Override
    public void onVideoStartPlayed() {
        UnityPlayer.UnitySendMessage("GameworksMgr", "OnVideoStartPlayedCallback", "");
    }

    @Override
    public void onVideoFinished() {
        UnityPlayer.UnitySendMessage("GameworksMgr", "OnVideoFinishedCallback", "");
    }

    @Override
    public void onVideoClosed() {
        UnityPlayer.UnitySendMessage("GameworksMgr", "OnVideoClosedCallback", "");
    }

    @Override
    public void onPlayedError(String message) {
        message = message==null?"":message;
        // Like a receive failure, a playback error blocks further plays until a new video becomes
        // ready.
        mIsVideoPrepared = false;
        UnityPlayer.UnitySendMessage("GameworksMgr", "OnPlayedErrorCallback", message);
    }
}
