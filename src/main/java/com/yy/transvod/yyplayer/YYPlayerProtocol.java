/*
 * Defines the interface that callers use to drive a video player. This covers listeners, playback
 * control, display modes, position and length queries, volume, loops, logging and release. Callers
 * get an instance through the nested Factory, whose every method constructs a VodPlayer. The
 * nested PlayerConfig holds optional setup values that only the three-argument factory method
 * passes on.
 */
package com.yy.transvod.yyplayer;

import android.content.Context;
import android.os.Bundle;

import com.yy.transvod.api.IVideoRender;
import com.yy.transvod.api.VodPlayer;
import com.yy.transvod.download.CronetConfig;

/**
 * 播放器对外接口协议
 */
public interface YYPlayerProtocol {

    /**
     * The listener's handleMsg receives each player message wrapped in a MsgParamsEventArgs.
     */
    void setOnMessageWrapperListener(OnMessageListenerWrapper listener);

    void setOnPlayerStatisticsListener(OnPlayerStatisticsListener listener);

    /**
     * 获取视频渲染器
     * @return
     */
    IVideoRender getVideoRender();

    /**
     * 获取播放视图
     * @return
     */
    Object getPlayerView();

    /**
     * 带播放参数播放
     * @param vid       视频地址
     * @param option    视频播放相关参数
     */
    void playUrl(String vid, UrlOption option);

    /**
     * 播放指定地址
     * @param vodName
     */
    void playUrl(String vodName);

    /**
     * 开始播放
     */
    void play();

    /**
     * 暂停播放
     */
    void pausePlay();

    /**
     * 停止播放
     */
    void stopPlay();

    /**
     * 设置旋转模式
     * @param mode
     */
    void setRotateMode(int mode);

    /**
     * 设置画面显示模式
     * @param mode
     */
    void setDisplayMode(int mode);

    /**
     * 设置方向模式
     * @param mode
     */
    void setOrientateMode(int mode);

    /**
     * 设置全屏显示模式
     * @param mode
     */
    void setFullViewMode(boolean mode);

    void setFullViewMode(boolean mode, boolean isOnlyShowVideo);

    void setFullViewMode(boolean mode, boolean isOnlyShowVideo, boolean isPortraitFullScreen);

    /**
     * 播放器当前的url
     * @return
     */
    String getPlayingUrl();

    /**
     * 是否正在播放
     * @return
     */
    boolean isPlaying();

    /**
     * 播放器设置缓冲
     * @param cacheMs
     */
    void setCacheTime(int cacheMs);

    /**
     * 清空播放器渲染画面
     */
    void clearRender();

    /**
     * 释放播放器
     */
    void releasePlayer();

    /**
     * 获取当前播放时间
     */
    long getTime();

    void seekToTime(long timeMs);

    long getLength();

    /**
     * 获取指定key的meta信息
     * @param key
     */
    String getMeta(int key);

    /**
     * 播放音量设置
     * @param volume
     */
    void setVolume(int volume);

    /**
     * 设置循环播放次数
     * @param times
     */
    void setNumberOfLoops(int times);

    /**
     * 设置render的clearColor，rgb三维与一维的alpha
     * @param red
     * @param green
     * @param blue
     * @param alpha
     */
    void setClearColor(float red, float green, float blue, float alpha);

    int getPlayerUID();

    boolean initPlayerLog(String mLogFolderPath, String mLogName);

    /**
     * 创建VodPlayer实例
     */
    class Factory {
        /**
         * Builds a VodPlayer from context and bundle alone, passing no PlayerConfig.
         */
        public static YYPlayerProtocol createYYPlayer(Context ctx, Bundle bundle) {
            return new VodPlayer(ctx, bundle);
        }

        /**
         * Passes the given config object straight to the VodPlayer constructor.
         */
        public static YYPlayerProtocol createYYPlayer(Context ctx, Bundle bundle, PlayerConfig config) {
            return new VodPlayer(ctx, bundle, config);
        }
    }

    /**
     * Mutable settings holder. The string fields default to empty strings rather than null,
     * mIsTextureView to false, and mExecutor and mCronetConfig to null. Only the six-argument
     * constructor sets mCronetConfig.
     */
    class PlayerConfig {

        public String mGslbAppId = "";
        public String mDeviceId = "";
        public String mLocalize = "";
        public String mCacheDir = "";

        public boolean mIsTextureView = false;
        /**
         * Typed as Object, so the compiler accepts any value here; its real type is decided
         * wherever the field is read.
         */
        public Object mExecutor = null;

        /**
         * cronet相关配置
         */
        public CronetConfig mCronetConfig;

        public PlayerConfig () {}

        /**
         * Explicitly assigning null and false matches the field defaults. A null localize or
         * cacheDir replaces the empty-string default with null.
         */
        public PlayerConfig (String mGslbAppId, String mDeviceId, String localize, String cacheDir) {
            this.mGslbAppId = mGslbAppId;
            this.mDeviceId = mDeviceId;
            this.mExecutor = null;
            this.mIsTextureView = false;
            this.mLocalize = localize;
            this.mCacheDir = cacheDir;
        }

        public PlayerConfig(String mGslbAppId, String mDeviceId, Object mExecutor, String localize, String cacheDir) {
            this.mGslbAppId = mGslbAppId;
            this.mDeviceId = mDeviceId;
            this.mExecutor = mExecutor;
            this.mIsTextureView = false;
            this.mLocalize = localize;
            this.mCacheDir = cacheDir;
        }
        /**
         * Unlike the other constructors, this one does not assign mIsTextureView, which keeps its
         * false default, so the result matches the others plus mCronetConfig.
         */
        public PlayerConfig(String mGslbAppId, String mDeviceId, Object mExecutor, String localize, String cacheDir, CronetConfig cronetConfig) {
            this.mGslbAppId = mGslbAppId;
            this.mDeviceId = mDeviceId;
            this.mExecutor = mExecutor;
            this.mLocalize = localize;
            this.mCacheDir = cacheDir;
            this.mCronetConfig = cronetConfig;
        }
    }
}
