/*
 * Factory the axis framework calls for IVideoWatermarkService; each call builds a new
 * VideoWatermarkService.
 */
package gs.template.share.service;

import tv.athena.core.axis.AxisPointFactory;

public final class IVideoWatermarkService$$AxisBinder implements AxisPointFactory<IVideoWatermarkService> {
  @Override
  public IVideoWatermarkService buildAxisPoint(Class<IVideoWatermarkService> clz) {
    return new VideoWatermarkService();
  }
}
