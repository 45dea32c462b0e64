/*
 * Receives OrangeFilter event JSON strings, reads the event id from each one, and forwards the
 * effect id, the event id and the raw message to a single registered listener. Callers must set a
 * positive effect id with setEffectID and register a listener with setListener before events
 * arrive. Otherwise each event is logged and then dropped.
 */
package gs.template.edit.videoeditor.orangefilter;

import com.ycloud.api.common.OFEventCallback;

import gs.template.util.DontProguardClass;
import gs.template.util.GsonUtil;
import gs.template.util.StringUtil;
import gs.template.util.log.MLog;

@DontProguardClass
public class OFEventCallBackManager implements OFEventCallback {

    private static final String TAG = "OFEventCallBackManager";

    /**
     * Starts at -1, so nothing is dispatched until setEffectID stores a value above zero.
     */
    int effectID = -1;

    public OFEventListener mListener;

    public interface OFEventListener {
        public void onEventReceived(int effectID, int EventCode, String message);
    }

    @Override
    public void onEvent(String message) {
        MLog.debug(TAG, "onEvent :" + message);
        if (StringUtil.isEmpty(message)) {
            return;
        }
        OFEventMessage ofEventMessage = GsonUtil.fromJson(message, OFEventMessage.class);
        if (ofEventMessage == null) {
            return;
        }
        if (mListener != null && effectID > 0) {
            mListener.onEventReceived(effectID, ofEventMessage.id, message);
        }
    }

    public void setEffectID(int effectID) {
        this.effectID = effectID;
    }

    public void setListener(OFEventListener listener) {
        mListener = listener;
    }

}
