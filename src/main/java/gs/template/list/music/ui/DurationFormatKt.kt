package gs.template.list.music.ui

import gs.template.list.music.repo.MusicStoreInfoData

/* mm:ss, rounded to the nearest second */
fun MusicStoreInfoData.getDurationFormat(): String {
  // Divides by 1000, so musicDuration is read as milliseconds. Example: 125500 gives 02:06, 125499
  // gives 02:05. Minutes are not capped, so an hour shows as 60:00.
  return "%02d:%02d".format(
    (musicDuration + 500) / 1000 / 60,
    (musicDuration + 500) / 1000 % 60)
}
