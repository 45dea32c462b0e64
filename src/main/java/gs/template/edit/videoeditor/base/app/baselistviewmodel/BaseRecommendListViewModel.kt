/*
 * Keeps a paged recommendation list and sends each network result to dataPage as a page object
 * that a subclass builds through constructDataPage. A RequestNewDataPageObserver subscribed to a
 * request stream stores its Disposable, reports the load to an optional listener, updates
 * dispatchId and isRequesting, and then disposes the subscription. The three onCreate flags change
 * only while firstTimeLoadData is true, that is, on the first response or error; after that a
 * failure shows a toast instead.
 */
package gs.template.edit.videoeditor.base.app.baselistviewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import android.databinding.ObservableField
import com.google.gson.Gson
import gs.template.edit.R
import gs.template.edit.videoeditor.base.app.basedata.BaseDataPage
import gs.template.edit.videoeditor.base.app.basedata.BaseRecommendData
import gs.template.util.http.Result
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import tv.athena.klog.api.Logger
import tv.athena.util.toast.showToast

abstract class BaseRecommendListViewModel<requestObjType : Any, listItemType : Any,
        netDataType : BaseRecommendData<listItemType>,
        netApiResultType : Result<netDataType>,
        dataPageType : BaseDataPage<listItemType>>

constructor(application: Application) : AndroidViewModel(application) {

    /**
     * Set in onSubscribe and disposed and cleared at the end of onNext or onError.
     */
    private var dataPageDisposable: Disposable? = null
    private var onRequestDataReportListener: OnRequestDataReportListener? = null

    fun getOnRequestDataReportListener(): OnRequestDataReportListener? {
        return onRequestDataReportListener
    }

    fun setOnRequestDataReportListener(listener: OnRequestDataReportListener?) {
        onRequestDataReportListener = listener
    }

    /**
     * All three values arrive as strings: the load type, the result code and the item count.
     */
    interface OnRequestDataReportListener {
        fun onRequestDataReport(loadType: String, code: String, dataSize: String)
    }

    /**
     * Stays true until the first onNext or onError finishes. While true it allows the onCreate
     * flags to change, and it suppresses the failure toast for that first response.
     */
    private var firstTimeLoadData = true
    var isRequesting: Boolean = false
    var noMoreData = false
    private var city = ""
    private var gender = 4

    val onCreateLoading by lazy {
        ObservableField<Boolean>(true)
    }

    val onCreateLoadDataSuccess by lazy {
        ObservableField<Boolean>(true)
    }

    /**
     * Starts true and becomes false only when the first successful response carries an empty or
     * missing list.
     */
    val onCreateDataExist by lazy {
        ObservableField<Boolean>(true)
    }

    private var oldDispatchId = ""

    fun getOldDispatchId(): String {
        return oldDispatchId
    }

    /**
     * An empty value marks the next page as the first page. After each successful response it is
     * replaced by the id the server returned.
     */
    var dispatchId = ""
    private val pageSize = 20

    val dataPage by lazy {
        MutableLiveData<dataPageType>()
    }

    private val gson by lazy {
        Gson()
    }

    /**
     * firstPage is passed as dispatchId.isEmpty(), taken before a success replaces dispatchId.
     */
    abstract fun constructDataPage(data: List<listItemType>?, success: Boolean, noMoreData: Boolean, firstPage: Boolean, dispatchId: String, strategy: String, serverTime: Long): dataPageType

    /**
     * Drops the listener so it is not held after the view model is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        if (onRequestDataReportListener != null) {
            onRequestDataReportListener = null
        }
    }

    inner class RequestNewDataPageObserver : Observer<netApiResultType> {

        override fun onSubscribe(d: Disposable) {
            dataPageDisposable = d
        }

        override fun onNext(t: netApiResultType) {
            getOnRequestDataReportListener()?.let {
                // "2" when a dispatch id is already known, "1" otherwise
                val loadType: String
                loadType = if (dispatchId.isNotEmpty()) {
                    "2"
                } else {
                    "1"
                }
                // Reports "-99" whenever data is null, even when a code is present. For example,
                // code 0 with null data and an empty dispatchId reports "1", "-99", "0".
                val code: String = if (t.data != null) {
                    t.code.toString()
                } else {
                    "-99"
                }
                val dataSize: Int = t.data?.list?.size ?: 0
                it.onRequestDataReport(loadType, code, dataSize.toString())
            }
            // Any non-zero code is a failure: the page is built with no items, marked
            // unsuccessful, and keeps the current dispatchId.
            if (t.code != 0) {
                dataPage.value = constructDataPage(null, false, false, dispatchId.isEmpty(), dispatchId, "", 0L)
                Logger.i("BaseRecommendListViewModel", "request dispatch %s failed, code = %d, item size = %d", dispatchId, t.code, t.data?.list?.size ?: 0)
                if (firstTimeLoadData && onCreateDataExist.get() == false) {
                    onCreateDataExist.set(true)
                }
                if (firstTimeLoadData && onCreateLoadDataSuccess.get() == true) {
                    onCreateLoadDataSuccess.set(false)
                }

                if (!firstTimeLoadData) {
                    R.string.load_failed_biugo.showToast()
                }
            } else if (t.code == 0) {
                noMoreData = false
                // noMoreData is always false here. Because firstPage is evaluated before the
                // assignment below, dispatchId "" and a server id "abc" give a first page carrying
                // "abc", and the next response is then not a first page.
                dataPage.value = constructDataPage(t.data?.list, true, noMoreData, dispatchId.isEmpty(), t.data?.dispatchId ?: "", t.data?.strategy ?: "", t.data?.serverTime ?: 0L)
                Logger.i("BaseRecommendListViewModel", "request dispatchId %s success, item size = %d", dispatchId, t.data?.list?.size ?: 0)
                if ((t.data?.list?.size ?: 0) > 0) {
                    if (firstTimeLoadData && onCreateDataExist.get() == false) {
                        onCreateDataExist.set(true)
                    }
                } else {
                    if (firstTimeLoadData && onCreateDataExist.get() == true) {
                        onCreateDataExist.set(false)
                    }
                }

                if (firstTimeLoadData && onCreateLoadDataSuccess.get() == false) {
                    onCreateLoadDataSuccess.set(true)
                }
                // Null data or a null server id resets the cursor to "", so the next response
                // counts as a first page again.
                dispatchId = t.data?.dispatchId ?: ""
            }

            isRequesting = false

            // Only the first response ends the initial loading state.
            if (firstTimeLoadData && onCreateLoading.get() == true) {
                onCreateLoading.set(false)
            }
            if (firstTimeLoadData) {
                firstTimeLoadData = false
            }

            // The subscription is released after a single onNext, so any later emission is not
            // handled.
            dataPageDisposable?.dispose()
            dataPageDisposable = null
        }

        override fun onError(e: Throwable) {
            // Builds the same failed page as a non-zero code does, keeping the current dispatchId.
            dataPage.value = constructDataPage(null, false, false, dispatchId.isEmpty(), dispatchId, "", 0L)
            isRequesting = false
            // Restore the previous dispatch id when none is set
            if (dispatchId.isEmpty()) {
                dispatchId = getOldDispatchId()
            }

            if (firstTimeLoadData && onCreateDataExist.get() == false) {
                onCreateDataExist.set(true)
            }
            if (firstTimeLoadData && onCreateLoadDataSuccess.get() == true) {
                onCreateLoadDataSuccess.set(false)
            }

            if (!firstTimeLoadData) {
                R.string.load_failed_biugo.showToast()
            }

            if (firstTimeLoadData && onCreateLoading.get() == true) {
                onCreateLoading.set(false)
            }
            if (firstTimeLoadData) {
                firstTimeLoadData = false
            }

            dataPageDisposable?.dispose()
            dataPageDisposable = null
            Logger.e("BaseRecommendListViewModel", "list request dispatchId %s error, cause=%s, message=%s", e, dispatchId, e.cause, e.message)
        }

        /**
         * Does nothing, because onNext and onError already do all the cleanup.
         */
        override fun onComplete() {

        }

    }


}
