/*
 * Server model of a play whose derived parts are parsed from JSON text fields on first use and
 * then cached. getExt reads the ext key of meta, while getRes and getOfMessage read extension_res
 * and of_message from shareList. Each falls back to a default when its source is missing or cannot
 * be parsed. setRes lets PlayInfoLoader supply resources read from a local file instead.
 */
package gs.template.edit.videoeditor.orangefilter;

import android.support.annotation.Keep;

import com.google.gson.reflect.TypeToken;

import gs.template.util.GsonUtil;
import gs.template.util.StringUtil;
import gs.template.util.log.MLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@Keep
public class PlayInfoView implements Serializable {

    public String playId;
    public long uid;
    public String meta;
    public String shareList;
    public Map<Long, String> nameList;

    private String mExt;
    private List<ExtensionResInfo> mRes;
    private String mOfMessage;

    /**
     * The result is cached after the first call because "{}" is non-empty; an empty ext value in
     * meta is recomputed on every call.
     */
    public String getExt() {
        if (StringUtil.isEmpty(mExt)) {
            mExt = "{}";
            try {
                // A null or malformed meta throws here and leaves the "{}" default in place.
                JSONObject jsonObject = new JSONObject(meta);
                if (jsonObject.has("ext")) {
                    mExt = jsonObject.optString("ext");
                }
            } catch (Exception e) {
                MLog.error(PlayInfoView.class.getSimpleName(), "getExt fail : ", e);
                e.printStackTrace();
            }
        }
        return mExt;
    }

    public void setRes(List<ExtensionResInfo> res) {
        this.mRes = res;
    }

    public List<ExtensionResInfo> getRes() {
        // Parsing happens only while the list is null, so an empty result, or a list passed to
        // setRes, is returned as it is.
        if (mRes == null) {
            mRes = new ArrayList<>();
            if (!StringUtil.isEmpty(shareList)) {
                try {
                    JSONObject jsonObject = new JSONObject(shareList);
                    if (jsonObject.has("extension_res")) {
                        mRes = GsonUtil.fromJson(jsonObject.optString("extension_res"), new TypeToken<List<ExtensionResInfo>>(){}.getType());
                    }
                } catch (Exception e) {
                    MLog.error(PlayInfoView.class.getSimpleName(), "getRes fail : ", e);
                    e.printStackTrace();
                }
            }
        }
        return mRes;
    }

    public String getOfMessage() {
        if (StringUtil.isEmpty(mOfMessage)) {
            mOfMessage = "{}";
            if (!StringUtil.isEmpty(shareList)) {
                try {
                    JSONObject jsonObject = new JSONObject(shareList);
                    // optString returns a nested object as its JSON text; for example, of_message
                    // {"k":1} yields the string {"k":1}.
                    if (jsonObject.has("of_message")) {
                        mOfMessage = jsonObject.optString("of_message");
                    }
                } catch (Exception e) {
                    MLog.error(PlayInfoView.class.getSimpleName(), "getOfMessage fail : ", e);
                    e.printStackTrace();
                }
            }
        }
        return mOfMessage;
    }

    @Override
    public String toString() {
        return "{playid=" + playId +
                " uid=" + uid +
                " meta=" + meta +
                " shareList=" + shareList +
                " nameList=" + nameList +
                " }";
    }
}
