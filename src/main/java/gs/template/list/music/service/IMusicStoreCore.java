package gs.template.list.music.service;

import gs.template.list.music.repo.MusicStoreInfoData;
import gs.template.list.music.repo.MusicStoreNavInfo;

import java.util.List;

/**
 * The music store's core (Axis service): server requests whose answers come back as Sly events (package event),
 * downloads, the preview player, the device's songs and the states of the tracks the lists show.
 */
public interface IMusicStoreCore {

    /**
     * The device's songs lasting minDuration..maxDuration ms (the core's own list). With refresh (or while none were
     * read yet) the device is scanned again and a LocalMusicListEvent brings the new list.
     */
    List<MusicStoreInfoData> getLocalMusicList(long minDuration, long maxDuration, boolean refresh);

    List<MusicStoreInfoData> getLocalMusicList(long minDuration, long maxDuration);

    /**
     * Adds songs the user recorded to the local list (they can be deleted).
     */
    void addUserTalkSongMusicToList(List<MusicStoreInfoData> list);

    /**
     * Plays the file or url (play) or stops the player (!play).
     */
    void playMusic(String path, boolean play);

    void stopMusic();

    /**
     * Downloads the track's musicUrl; DownloadStateEvents tell the progress and the end (musicPath set). With
     * autoPlay (and auto play enabled) the track plays when done.
     */
    void startDownloadMusic(MusicStoreInfoData music, boolean autoPlay);

    void updateCacheMusicInfoPlayState(MusicStoreInfoData music);

    void updateLocalMusicInfoPlayState(MusicStoreInfoData music);

    void updateCacheMusicInfoState(MusicStoreInfoData music);

    /**
     * Gives the tracks of the list the download and play states the core keeps for them.
     */
    void updateMusicInfoState(List<MusicStoreInfoData> list);

    /**
     * Asks for the music types: MusicStoreNavResponse.
     */
    void requestNavDataNew();

    /**
     * Asks for a page of a music type (0 = the featured list): MusicStoreInfoResponse or MusicStoreInfoErrorEvent.
     */
    void requestMusicInfoDataNew(int typeId, String cursor, String searchKey);

    boolean hasCacheReqData();

    List<MusicStoreNavInfo> getCacheNavReqData();

    List<MusicStoreInfoData> getCacheHomeMusicReqData();

    /**
     * Keeps the last music types and first featured page for the next opening of the store.
     */
    void savaCacheMusicAndNavReqData();

    void setEnableAutoPlayAfterDownloaded(boolean enable);

    /**
     * True: a picked track is cut to the length the caller asked for before it is returned.
     */
    boolean isNeedRealClip();

    /**
     * Loads the track's beat config unless it is known.
     */
    void checkBeatConfig(MusicStoreInfoData music);

    /**
     * Length of the audio file in ms (0 when unreadable).
     */
    int getDuration(String path);

    String getMusicStoreSearchKey();
}
