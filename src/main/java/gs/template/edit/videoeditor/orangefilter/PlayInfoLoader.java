/*
 * Gathers a play's extension resources and then reports completion through PlayInfoCallback. load
 * takes the resource list either from the server by playId or from playInfo.conf under dirPath.
 * prepareResources then downloads each web item into dirPath and counts finished downloads until
 * they match the number started. buildFilterJson merges the of_message JSON kept during loading
 * into the OrangeFilter config, so it belongs after completion; before that, ofMessage is null and
 * nothing is merged.
 */
package gs.template.edit.videoeditor.orangefilter;

import android.util.Pair;

import gs.template.common.network.http.HttpMasterV3;
import gs.template.common.network.http.callback.HttpRequestCallback;
import gs.template.common.network.http.respon.HttpError;
import gs.template.common.network.util.CachePolicy;
import gs.template.common.network.util.DataFrom;
import gs.template.edit.videoeditor.VEBaseFragment;
import gs.template.edit.videoeditor.util.OrangeFilterUtil;
import gs.template.util.GsonUtil;
import gs.template.util.StringUtil;
import gs.template.util.YYFileUtils;
import gs.template.util.log.MLog;
import gs.template.util.retrofithttpclient.RetrofitClient;
import gs.template.util.retrofithttpclient.net.FileCallbackObserver;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class PlayInfoLoader {

    public interface PlayInfoCallback {
        void onLoadComplete();
    }

    private String playId;
    private String meta;
    private String shareList;
    /**
     * Base directory that holds playInfo.conf and receives every resource at dirPath/savePath.
     */
    private String dirPath;

    private PlayInfoView playInfo;
    private String filterResult;
    /**
     * The of_message JSON captured by prepareResources; it stays null until then.
     */
    private String ofMessage;
    /**
     * Counts of downloads started and finished, with failures counted as finished; completion
     * fires when the two are equal.
     */
    private int downloadTotal;
    private int downloadDone;
    private PlayInfoCallback callback;

    public PlayInfoLoader(String playId, String meta, String shareList, String dirPath) {
        this.playId = playId;
        this.meta = meta;
        this.shareList = shareList;
        this.dirPath = dirPath;
    }

    /**
     * A non-empty playId is enough on its own. Otherwise meta, shareList and dirPath must all be
     * set, and playInfo.conf must exist in dirPath.
     */
    public boolean hasSource() {
        if (!StringUtil.isEmpty(playId)) {
            return true;
        }
        if (!StringUtil.isEmpty(meta) && !StringUtil.isEmpty(shareList) && !StringUtil.isEmpty(dirPath)) {
            String infoPath = dirPath + File.separator + "playInfo.conf";
            return YYFileUtils.isFileExisted(infoPath);
        }
        return false;
    }

    public void load(VEBaseFragment fragment, PlayInfoCallback callback) {
        this.callback = callback;
        MLog.info("PlayinfoUtil", "initPlayInfoWithid : " + playId);
        if (!StringUtil.isEmpty(playId)) {
            // Server branch: on failure the callback fires directly; on success the resources come
            // from the returned view's shareList.
            fragment.post(HttpMasterV3.INSTANCE.request(new PlayInfoRequest(playId), CachePolicy.ONLY_NET, new HttpRequestCallback<PlayInfoView>() {
                @Override
                public void onFailure(DataFrom from, HttpError error) {
                    MLog.info("PlayinfoUtil", "initPlayInfoWithid fail playid=" + playId + " msg=" + error.message);
                    PlayInfoLoader.this.callback.onLoadComplete();
                }

                @Override
                public void onSuccess(DataFrom from, PlayInfoView result) {
                    MLog.info("PlayinfoUtil", "initPlayInfoWithid success " + result.toString());
                    playInfo = result;
                    prepareResources();
                }
            }));
        } else if (!StringUtil.isEmpty(meta) && !StringUtil.isEmpty(shareList)) {
            // 读取 playInfo.conf,获取ExtensionResInfo列表
            String infoPath = dirPath + File.separator + "playInfo.conf";
            if (YYFileUtils.isFileExisted(infoPath)) {
                try {
                    // Local branch: only the extension_res list is used. The view built here has
                    // no shareList, so ofMessage becomes "{}" and adds nothing to the filter JSON.
                    JSONObject jsonObject = new JSONObject(YYFileUtils.readJsonData(infoPath));
                    if (jsonObject.has("extension_res")) {
                        List<ExtensionResInfo> extensionResInfos = GsonUtil.fromJson(jsonObject.optString("extension_res"), new TypeToken<List<ExtensionResInfo>>(){}.getType());
                        playInfo = new PlayInfoView();
                        playInfo.setRes(extensionResInfos);
                        prepareResources();
                        return;
                    }
                } catch (Exception e) {
                    MLog.error(PlayInfoView.class.getSimpleName(), "getRes fail : ", e);
                    e.printStackTrace();
                    // prepareResources runs inside this try, so a failure part-way through can
                    // leave downloads in flight. Those downloads will finish the count and signal
                    // completion, so no callback is made here.
                    if (downloadTotal > 0) {
                        // 已开始的下载完成后会回调 onLoadComplete
                        return;
                    }
                }
            }
            // Reached when the file is missing, when it lacks extension_res, or when it failed
            // before any download began.
            this.callback.onLoadComplete();
        } else {
            this.callback.onLoadComplete();
        }
    }

    private void prepareResources() {
        if (playInfo == null) {
            return;
        }
        List<ExtensionResInfo> res = playInfo.getRes();
        for (ExtensionResInfo item : res) {
            String saveFullPath = dirPath + File.separator + item.savePath;
            // Only web items start downloads; VideoDto and assets items add nothing to the count.
            switch (item.type) {
                case ExtensionResInfo.ExtensionResInfo_VIDEODTO:
                    ICommunityService videoService = tv.athena.core.axis.Axis.Companion.getService(ICommunityService.class);
                    break;
                case ExtensionResInfo.ExtensionResInfo_ASSECTS:
                    // 不需要下载
                    break;
                case ExtensionResInfo.ExtensionResInfo_WEB:
                    downloadResource(item.url, saveFullPath);
                    break;
            }
        }
        ofMessage = playInfo.getOfMessage();
        // With no web items both counts are 0, so completion fires right here; otherwise it waits
        // for the last download to finish.
        checkDownloadDone();
    }

    private void downloadResource(String url, String saveFullPath) {
        // Incremented before the download is queued, so this download is included in the total
        // before its own completion check runs.
        downloadTotal++;
        RetrofitClient.getInstance().download(hashCode(), url, saveFullPath, new FileCallbackObserver<Pair<String, String>>() {
            @Override
            public void onSuccess(Pair<String, String> result) {
                PlayInfoLoader.this.downloadDone++;
                checkDownloadDone();
            }

            @Override
            public void onFailure(Throwable e) {
                // A failed download also counts as done, so one bad URL cannot block completion.
                PlayInfoLoader.this.downloadDone++;
                checkDownloadDone();
            }
        });
    }

    private void checkDownloadDone() {
        // Runs after each finished download and at the end of prepareResources.
        if (downloadTotal == downloadDone) {
            callback.onLoadComplete();
        }
    }

    /**
     * Keys from ofMessage overwrite matching keys in the generated config. For example, config
     * {"a":1,"b":2} with ofMessage {"b":3} keeps a and sets b to 3.
     */
    public String buildFilterJson(String videoPath, List<String> musicList, List<String> specialList) {
        filterResult = OrangeFilterUtil.getOrangeFilterJson(videoPath, musicList, specialList);
        Map<String, Object> filterJsonMap = GsonUtil.fromJson(filterResult, new TypeToken<Map<String, Object>>(){}.getType());
        if (!StringUtil.isEmpty(ofMessage)) {
            Map<String, Object> playInfoMap = GsonUtil.fromJson(ofMessage, new TypeToken<Map<String, Object>>(){}.getType());
            Set<String> keys = playInfoMap.keySet();
            for (String key : keys) {
                filterJsonMap.put(key, playInfoMap.get(key));
            }
        }
        return GsonUtil.toJson(filterJsonMap);
    }

    public void release() {

    }
}
