package gs.template.list.music.repo

/**
 * The beat points (ms) of one track, from the track's beatConfigPath (JSON: musicId, beats).
 */
class MusicBeatConfig(val musicId: Long, val beats: List<Int>?)
