/*
 * Holds one track's server fields and its state in the app, and carries them between components as
 * a Parcelable. The Parcel constructor reads the fields in exactly the order writeToParcel writes
 * them, so a field added or moved in one must be added or moved the same way in the other.
 * Booleans travel as 1 or 0 and the two enums as their ordinals. isCollected() and isPlaying()
 * turn the stored values into flags.
 */
package gs.template.list.music.repo;

import android.os.Parcel;
import android.os.Parcelable;

import gs.template.list.music.data.IMusicStoreClient;

/**
 * One track of the music store (server JSON: id, name, singer, authorName, imgUrl, musicUrl, lyricUrl, beatConfigPath,
 * musicDuration) or of the device (local). musicDuration is in seconds for store tracks and in milliseconds for local
 * ones (each list documents its unit). The rest is the track's state in the app: the downloaded file (musicPath), the
 * clipped file (musiClipPath), download and play state. Travels in the picker's result as "music_info".
 */
public class MusicStoreInfoData implements Parcelable {

    public long id;
    public String name;
    public String singer;
    public String authorName;
    public String imgUrl;
    public String musicUrl;
    public String lyricUrl;
    public String beatConfigPath;
    public String musicPath;
    public String musiClipPath;
    public String musicFunction;
    public int musicDuration;
    public int musicProgress;
    public int prepareState;
    public int position;
    /**
     * 1 = in the user's favourites.
     */
    public int isCollected;
    /**
     * True for songs the core finds under the app's root folder, or that are added to the local
     * list as the user's recordings.
     */
    public boolean isUserRecord;
    public boolean isFromLocal;
    /**
     * A track built with the no-argument constructor starts in NORMAL for both the play and the
     * download state.
     */
    public IMusicStoreClient.PlayState playState = IMusicStoreClient.PlayState.NORMAL;
    public IMusicStoreClient.DownLoadState state = IMusicStoreClient.DownLoadState.NORMAL;

    public MusicStoreInfoData() {
    }

    /**
     * Only the exact value 1 counts as collected; 0 or any other number reads as false.
     */
    public boolean isCollected() {
        return isCollected == 1;
    }

    public boolean isPlaying() {
        return playState == IMusicStoreClient.PlayState.PLAY;
    }

    protected MusicStoreInfoData(Parcel in) {
        id = in.readLong();
        name = in.readString();
        singer = in.readString();
        authorName = in.readString();
        imgUrl = in.readString();
        musicUrl = in.readString();
        lyricUrl = in.readString();
        beatConfigPath = in.readString();
        musicPath = in.readString();
        musiClipPath = in.readString();
        musicFunction = in.readString();
        musicDuration = in.readInt();
        musicProgress = in.readInt();
        prepareState = in.readInt();
        position = in.readInt();
        isCollected = in.readInt();
        isUserRecord = in.readInt() == 1;
        isFromLocal = in.readInt() == 1;
        // The int is an index into values(), so the enum's declaration order must stay the same on
        // both sides of the parcel; reordering the constants changes which state an already
        // written parcel decodes to.
        playState = IMusicStoreClient.PlayState.values()[in.readInt()];
        state = IMusicStoreClient.DownLoadState.values()[in.readInt()];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(singer);
        dest.writeString(authorName);
        dest.writeString(imgUrl);
        dest.writeString(musicUrl);
        dest.writeString(lyricUrl);
        dest.writeString(beatConfigPath);
        dest.writeString(musicPath);
        dest.writeString(musiClipPath);
        dest.writeString(musicFunction);
        dest.writeInt(musicDuration);
        dest.writeInt(musicProgress);
        dest.writeInt(prepareState);
        dest.writeInt(position);
        dest.writeInt(isCollected);
        dest.writeInt(isUserRecord ? 1 : 0);
        dest.writeInt(isFromLocal ? 1 : 0);
        // A null state is written as ordinal 0, so it reads back as the constant declared first
        // rather than as null.
        dest.writeInt(playState == null ? 0 : playState.ordinal());
        dest.writeInt(state == null ? 0 : state.ordinal());
    }

    @Override
    public int describeContents() {
        // 0: the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Parcelable needs this; Android rebuilds tracks through it, for example from an intent's
     * extras, by calling the Parcel constructor.
     */
    public static final Creator<MusicStoreInfoData> CREATOR = new Creator<MusicStoreInfoData>() {
        @Override
        public MusicStoreInfoData createFromParcel(Parcel in) {
            return new MusicStoreInfoData(in);
        }

        @Override
        public MusicStoreInfoData[] newArray(int size) {
            return new MusicStoreInfoData[size];
        }
    };

    @Override
    public String toString() {
        // Only id, name, both states and musicPath appear; the other fields are left out.
        return "MusicStoreInfoData{id=" + id + ", name=" + name + ", playState=" + playState + ", state=" + state
                + ", musicPath=" + musicPath + "}";
    }
}
