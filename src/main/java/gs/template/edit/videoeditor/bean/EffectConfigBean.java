package gs.template.edit.videoeditor.bean;

import org.json.JSONObject;

import java.io.File;

import gs.template.util.FileUtil;

/**
 * Settings of an effect folder, from its "effectconfig.json": the voice change mode of the sound
 * recorded with it (0: none).
 */
public class EffectConfigBean {
    public int voiceChangeMode;

    public static EffectConfigBean beanWithDirectory(String directory) {
        EffectConfigBean bean = new EffectConfigBean();
        File file = new File(directory, "effectconfig.json");
        if (file.isFile()) {
            try {
                bean.voiceChangeMode = new JSONObject(FileUtil.readFile(file.getAbsolutePath())).optInt("voiceChangeMode", 0);
            } catch (Exception e) {
                bean.voiceChangeMode = 0;
            }
        }
        return bean;
    }
}
