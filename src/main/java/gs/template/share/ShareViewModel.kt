package gs.template.share

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel

/**
 * State shared by the share screen's fragments: the width/height ratio of the shown video.
 */
class ShareViewModel : ViewModel() {
    val videoRatio = MutableLiveData<Float>()
}
