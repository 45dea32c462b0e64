package gs.template.edit.videoeditor.media;

import android.app.Activity;
import android.content.Intent;

/**
 * Picks media for the editor's inputs: music (a screen started for a result, at most maxLength
 * seconds, of the given types), read back from the result.
 */
public interface IMediaPicker {
    void startMusicPickerForResult(Activity activity, int maxLength, String[] types, int requestCode);

    MusicBean parseMusicResult(int requestCode, int resultCode, Intent data);
}
