package gs.template.util.hiido;

import com.yy.hiidostatis.api.HiidoSDK;

import gs.template.util.RuntimeContext;

/**
 * The device's analytics id (hdid), as the analytics SDK keeps it.
 */
public class HiidoManager {

    public static String getHiidoId() {
        return HiidoSDK.instance().getHdid(RuntimeContext.getApplicationContext());
    }
}
