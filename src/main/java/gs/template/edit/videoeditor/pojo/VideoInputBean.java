/*
 * Gson-mapped input for a video job: source video and image paths, a single filter plus a filter
 * list, and music settings. The music settings nest a background track path and volume and an
 * original-audio volume.
 */
package gs.template.edit.videoeditor.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

//视频输入参数，输入方式为json
public class VideoInputBean implements Serializable {

    @SerializedName("video_path")
    public String mVideoPath;   //视频路径
    @SerializedName("video_effect")
    public String mVideoEffect; //滤镜
    @SerializedName("multi_video_effect")
    public List<String> mMultiVideoEffect; //滤镜
    @SerializedName("image_path")
    public String mImagePath;   //图片路径
    @SerializedName("video_music")
    public VideoMusicBean mVideoMusic; //音乐

    /**
     * Either nested part may be missing from the JSON, in which case Gson leaves that field null.
     */
    public static class VideoMusicBean implements Serializable {
        @SerializedName("bg_music")
        public BgMusicBean mBgMusic;
        @SerializedName("original_music")
        public OriginalMusicBean mOriginalMusic;
    }

    public static class BgMusicBean implements Serializable {
        @SerializedName("path")
        public String path;
        @SerializedName("vol")
        public int vol; // volume
    }

    public static class OriginalMusicBean implements Serializable{
        @SerializedName("vol")
        public int vol; // volume
    }

}
