package gs.template.edit.videoeditor.media

import java.io.Serializable

/**
 * The takes of the effect camera, handed back to the caller under "recode_data": the recorded
 * files, their lengths in seconds, the shadow (overlay) images and first frames, one entry per
 * take; state is the RecordState ordinal, index the next take, replaceIndex the take that a
 * single new recording replaces (-1: a complete new recording).
 */
class EffectRecordData : Serializable {
    var state: Int = 0
    var index: Int = 0
    var replaceIndex: Int = -1
    var videoList: ArrayList<String>? = null
    var durationList: ArrayList<Float>? = null
    var shadowList: ArrayList<String>? = null
    var firstFrameList: ArrayList<String>? = null
}
