/*
 * Serializable model for one feed video, combining basic info, author, collection and music tag.
 * Its accessors fall back to 0 or an empty string when a nested part is missing. Identity for
 * isSameVideo comes from the resid in the basic info, while equals and hashCode compare the nested
 * objects and the two flags.
 */
package gs.template.list.player;

import android.text.TextUtils;

import gs.template.util.share.CollectionDto;
import gs.template.util.share.SimpleMusicTagView;
import gs.template.util.share.UserDto;
import gs.template.util.share.VideoBasicInfoDto;

import java.io.Serializable;
import java.util.Objects;

public class VideoDto implements Serializable {
    public boolean isLike;
    /**
     * 是否follow的作者
     */
    public boolean isFollow;
    public VideoBasicInfoDto videoBasicInfoDto;
    public UserDto userDto;
    public String skipCommand;
    public CollectionDto collectionDto;
    public SimpleMusicTagView musicTagDto;
    /**
     * This field is not part of equals, hashCode or toString, so two copies that differ only here
     * compare equal.
     */
    public long localRecTime = 0L;

    public long getHashTag() {
        return videoBasicInfoDto != null ? videoBasicInfoDto.hashTag : 0;
    }

    /**
     * The value is silently dropped when basic info is absent, and setMusicTagId behaves the same
     * way.
     */
    public void setHashTag(long hashTag) {
        if (videoBasicInfoDto != null) {
            videoBasicInfoDto.hashTag = hashTag;
        }
    }

    /**
     * Reads the collection name, not a field of the basic info.
     */
    public String hasTagName() {
        return collectionDto != null ? collectionDto.name : "";
    }

    public String getMusicTagId() {
        return videoBasicInfoDto != null ? videoBasicInfoDto.musicTagId : "";
    }

    /**
     * The music image wins; the original author's icon is used only when no music object is
     * attached.
     */
    public String getMusicCover() {
        if (null != musicTagDto) {
            if (null != musicTagDto.musicDto) {
                return musicTagDto.musicDto.imgUrl;
            } else if (null != musicTagDto.userDto) {
                return musicTagDto.userDto.getIconResourceUrl();
            }
        }
        return "";
    }

    public String getMusicName() {
        if (null != musicTagDto) {
            if (null != musicTagDto.musicDto && null != musicTagDto.musicDto.name) {
                return musicTagDto.musicDto.name;
            }
        }
        return "";
    }

    public String getOrignalAuthorName() {
        if (null != musicTagDto) {
            if (null != musicTagDto.userDto && null != musicTagDto.userDto.nickname) {
                return musicTagDto.userDto.nickname;
            }
        }
        return "";
    }

    public void setMusicTagId(String musicTagId) {
        if (this.videoBasicInfoDto != null) {
            videoBasicInfoDto.musicTagId = musicTagId;
        }
    }

    /**
     * Parses the query after the first '?': for "x?a=1&b=2" and key "b" it returns "2". Pairs
     * without exactly one '=', such as "a=" or "c=d=e", are skipped, the first match wins, and
     * values are not URL-decoded.
     */
    public String getCommandValue(String key) {
        if (!TextUtils.isEmpty(skipCommand)) {
            int index = skipCommand.indexOf("?");
            if (index != -1) {
                String param = skipCommand.substring(index + 1);
                String[] commands = param.split("&");
                if (commands.length > 0) {
                    for (String command : commands) {
                        String[] commandeValue = command.split("=");
                        if (commandeValue.length == 2 && commandeValue[0].equals(key)) {
                            return commandeValue[1];
                        }
                    }
                }
            }
        }
        return "";
    }

    public long getResId() {
        return videoBasicInfoDto != null ? videoBasicInfoDto.resid : 0;
    }

    /**
     * Compares resid only. A peer with no basic info reports 0, so it matches a video whose resid
     * is 0.
     */
    public boolean isSameVideo(VideoDto videoDto) {
        return videoBasicInfoDto != null && videoDto != null
                && videoBasicInfoDto.resid == videoDto.getResId();
    }

    public boolean hadMusic() {
        return this.musicTagDto != null && this.musicTagDto.musicDto != null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass test keeps a subclass instance from equalling a VideoDto.
        if (o == null || getClass() != o.getClass()) return false;
        VideoDto videoDto = (VideoDto) o;
        return isLike == videoDto.isLike &&
                isFollow == videoDto.isFollow &&
                Objects.equals(videoBasicInfoDto, videoDto.videoBasicInfoDto) &&
                Objects.equals(userDto, videoDto.userDto) &&
                Objects.equals(skipCommand, videoDto.skipCommand) &&
                Objects.equals(collectionDto, videoDto.collectionDto) &&
                Objects.equals(musicTagDto, videoDto.musicTagDto);
    }

    @Override
    public int hashCode() {
        return Objects.hash(videoBasicInfoDto, userDto, isLike, isFollow, skipCommand, collectionDto,
                musicTagDto);
    }

    @Override
    public String toString() {
        return "VideoDto{" +
                "isLike=" + isLike +
                ", isFollow=" + isFollow +
                ", videoBasicInfoDto=" + videoBasicInfoDto +
                '}';
    }
}
