/*
 * Groups the plain int codes shared by the player API: message types 1 to 26, cache modes 0 to 3
 * and interactive modes 1 to 3. These are not enums, so values overlap across groups; for example,
 * 1 is both MSG_PLAYING and INTERACTIVE_MODE_MOTION. A receiver must know which group an int comes
 * from. The message codes are contiguous, with no gaps or repeats.
 */
package com.yy.transvod.yyplayer;

/**
 * 播放器统一部分常量
 */
public class BasePlayerConstant {
    /** 消息回调相关定义，自行根据消息类型获取参数值 */
    /** 播放状态改变 */
    public static final int MSG_PLAYING = 1;
    public static final int MSG_PLAY_STOPPED = 2;
    public static final int MSG_PLAY_TIME_CHANGED = 3;
    public static final int MSG_PLAY_PAUSED = 4;
    /**
     * MSG_PLAY_BUFFERING (5) and MSG_PLAY_BUFFERING_CHANGED (21) are separate codes, so a check
     * for one does not match the other.
     */
    public static final int MSG_PLAY_BUFFERING = 5;
    public static final int MSG_PLAY_END = 6;
    public static final int MSG_PLAY_ERROR = 7;
    public static final int MSG_PLAY_PREPARING = 8;
    public static final int MSG_PLAY_RESUME = 9;
    /**
     * This code (10) differs from MSG_PLAY_PLAYER_HARD_DECODER_ERROR (17), so handling
     * hardware-decoder failures means checking both values.
     */
    public static final int MSG_PLAY_HARDDECODERERROR = 10; //硬解码失败
    public static final int MSG_PLAY_VIDEO_SIZE = 11;       //视频分辨率
    public static final int MSG_PLAY_DATA = 12;
    public static final int MSG_PLAY_VIDEO_REAL_SIZE = 13;
    public static final int MSG_PLAY_STATICS = 14;          //统计信息
    public static final int MSG_PLAY_PLAYER_FIRST_VIDEO_FRAME = 15;
    public static final int MSG_PLAY_PLAYER_CACHE_REACH_INTERVAL = 16;
    public static final int MSG_PLAY_PLAYER_HARD_DECODER_ERROR = 17;
    public static final int MSG_PLAY_PLAYER_DOWNLOAD_SPEED = 18;
    public static final int MSG_PLAY_PLAYER_DOWNLOAD_COMPLETED = 19;
    public static final int MSG_PLAY_METADATAINFO = 20;     // 视频的meta信息
    public static final int MSG_PLAY_BUFFERING_CHANGED = 21;    // 网络加载状态变化
    public static final int MSG_PLAY_TOTAL_TIME = 22;       //时长
    public static final int MSG_PLAY_PLAYER_CATON_TIMES = 23;       //播放卡顿
    public static final int MSG_PLAY_PLAYER_RESOLUTION = 24;
    public static final int MSG_PLAY_PLAYER_END_ONE_LOOP = 25;      // 完成一次play loop
    /**
     * Highest message code in use; the next free message value is 27.
     */
    public static final int MSG_PLAY_EGL_ERROR = 26;// EGL发生错误

    /** 缓存模式定义 */
    /**
     * 无缓存
     */
    public static final int CACHE_NO_MODE = 0;
    /**
     * 内部缓存
     */
    public static final int CACHE_INTERAL_MODE = 1;
    /**
     * 外部缓存
     */
    public static final int CACHE_EXTERNAL_MODE = 2;
    /**
     * 外部SDK缓存
     */
    public static final int CACHE_EXTERNAL_SDK_MODE = 3;

    /**
     * 交互模式
     */
    /** 重力感应模式 */
    public static final int INTERACTIVE_MODE_MOTION = 1;
    /** 触摸拖动模式 */
    public static final int INTERACTIVE_MODE_TOUCH = 2;
    /** 触摸拖动和重力感应的混合式 */
    public static final int INTERACTIVE_MODE_MOTION_WITH_TOUCH = 3;
}
