package com.yy.transvod.yyplayer;

/**
 * One callback for every player message; implementers branch on args.type.
 */
public interface OnMessageListenerWrapper {

    /**
     * 回传播放器状态
     * @param args  消息携带参数
     */
    void handleMsg(MsgParamsEventArgs args);
}
