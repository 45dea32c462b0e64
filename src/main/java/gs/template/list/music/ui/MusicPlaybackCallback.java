/*
 * A callback for play-state changes and for progress given as current and total milliseconds.
 */
package gs.template.list.music.ui;

public interface MusicPlaybackCallback {

  void onPlayStateChanged(int state);

  void onProgressChanged(int currentProgressMs, int totalLengthMs);
}
