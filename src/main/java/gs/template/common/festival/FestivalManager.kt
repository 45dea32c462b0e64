package gs.template.common.festival

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import com.ai.fly.settings.festival.IFestivalService
import gs.template.common.calendar2.CalendarManager
import gs.template.common.network.http.HttpMaster
import gs.template.common.network.http.respon.HttpResponse
import gs.template.util.RuntimeContext
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import mt.service.festival.Festival
import retrofit2.http.GET
import tv.athena.klog.api.Logger

/**
 * The festival list from the app server; on request also written to the device calendar.
 */
class FestivalManager {
    private val festivals = MutableLiveData<List<Festival>>()

    fun festivalLiveData(): LiveData<List<Festival>> = festivals

    /**
     * Fetches the list (kept in [festivalLiveData]); with addToCalendar its festivals are added to the
     * calendar first. The listener is told on the main thread when done, also after a failure.
     */
    fun refresh(addToCalendar: Boolean, listener: IFestivalService.ICompeleteListener?): Disposable? {
        return HttpMaster.createApi(FestivalApi::class.java).getFestivalList()
            .subscribeOn(Schedulers.io())
            .map { it.data?.list ?: emptyList() }
            .doOnNext { if (addToCalendar) CalendarManager.addFestivalEvents(RuntimeContext.getApplicationContext(), it) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                festivals.value = it
                listener?.onComplete()
            }, {
                Logger.e(TAG, "festival refresh failed", it)
                listener?.onComplete()
            })
    }

    interface FestivalApi {
        @GET("festival/list")
        fun getFestivalList(): Observable<HttpResponse<FestivalList>>
    }

    class FestivalList {
        var list: List<Festival>? = null
    }

    companion object {
        private const val TAG = "FestivalManager"
    }
}
