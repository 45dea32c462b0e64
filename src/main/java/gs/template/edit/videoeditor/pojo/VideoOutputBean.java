/*
 * Gson-mapped export settings (type, duration, bps) whose getFinalExportBps scales bps by purchase
 * state.
 */
package gs.template.edit.videoeditor.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import mt.service.billing.IBillingProxyService;
import tv.athena.core.axis.Axis;

//视频输出参数，输入方式为json
public class VideoOutputBean implements Serializable {

    @SerializedName("type")
    public String type; // video type
    @SerializedName("duration")
    public int duration; //最终视频的时长
    @SerializedName("bps")
    public int bps;


    public int getFinalExportBps() {
        IBillingProxyService wxProxyService = Axis.Companion.getService(IBillingProxyService.class);
        // A null service counts as not purchased. Purchased doubles bps, else 80% is truncated:
        // 1000 gives 2000 or 800, and 5 gives 4.
        if (wxProxyService != null && wxProxyService.isPurchased()) {
            return bps * 2;
        } else {
            return (int) (bps * 0.8);
        }
    }
}
