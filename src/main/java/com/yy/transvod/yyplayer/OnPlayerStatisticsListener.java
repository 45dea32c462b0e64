/*
 * Callback that receives player statistics, either as a VodMonitorMetric object or as a string.
 */
package com.yy.transvod.yyplayer;

import com.yy.transvod.api.VodMonitorMetric;

/**
 * 视频播放统计数据
 */
public interface OnPlayerStatisticsListener {
    void handleEagleEyesMetrics(VodMonitorMetric metric);

    void handleHiidoStats(String msg);
}
