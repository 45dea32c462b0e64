package gs.video.proxy.viewmodel

import android.app.Activity
import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.os.SystemClock
import gs.video.proxy.R
import mt.service.web.IWebService
import tv.athena.core.axis.Axis

/**
 * UI state of the subscription page shared by the page and its fragments: the layout style, back
 * presses, the time the page is seen, the playing video and its sound.
 */
class BillingUiViewModel(application: Application) : AndroidViewModel(application) {

    var subStyle: Int = 1
        private set

    private val backPressedEvent = MutableLiveData<Boolean>()
    private val currentIndex = MutableLiveData<Int>().apply { value = 0 }
    private val muted = MutableLiveData<Boolean>().apply { value = false }

    private var stayTime = 0L
    private var startTime = -1L

    fun initSubStyle(style: Int) {
        subStyle = style
    }

    fun getBackPressedEvent(): MutableLiveData<Boolean> = backPressedEvent

    fun getCurrentIndex(): LiveData<Int> = currentIndex

    fun getMuted(): LiveData<Boolean> = muted

    fun setMuted(mute: Boolean) {
        muted.value = mute
    }

    /**
     * The video at index ended: the next one plays.
     */
    fun onVideoCompleted(index: Int) {
        if (currentIndex.value == index) {
            currentIndex.value = index + 1
        }
    }

    fun startTimer() {
        if (startTime < 0) {
            startTime = SystemClock.elapsedRealtime()
        }
    }

    fun stopTimer() {
        if (startTime >= 0) {
            stayTime += SystemClock.elapsedRealtime() - startTime
            startTime = -1L
        }
    }

    /**
     * Milliseconds the page was seen (between startTimer and stopTimer calls).
     */
    fun getStayTime(): Long {
        return stayTime + if (startTime >= 0) SystemClock.elapsedRealtime() - startTime else 0L
    }

    fun openPrivacyPolicy(activity: Activity) {
        openPage(activity, "policy-default.htm", activity.getString(R.string.billing_privacy_policy))
    }

    fun openSubPolicy(activity: Activity) {
        openPage(activity, "subscribe-default.htm", activity.getString(R.string.billing_sub_policy))
    }

    private fun openPage(activity: Activity, file: String, title: String) {
        Axis.getService(IWebService::class.java)?.gotoWebView(activity, "file:///android_asset/$file", title)
    }
}
