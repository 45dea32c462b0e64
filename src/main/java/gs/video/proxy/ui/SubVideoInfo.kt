package gs.video.proxy.ui

/**
 * One video of the subscription page: its cover image and the video itself.
 */
class SubVideoInfo(val previewUrl: String, val videoUrl: String)
