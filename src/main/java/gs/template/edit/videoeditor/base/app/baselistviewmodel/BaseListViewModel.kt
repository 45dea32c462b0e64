/*
 * Holds the shared state of a paged list screen: observable flags for the first load (loading,
 * load succeeded, data exists), request bookkeeping (in-flight flag, stored Disposable, cursor,
 * no-more-data flag) and a LiveData that carries each built page. RequestNewDataPageObserver
 * writes these fields when a request ends, and builds every page through the subclass's
 * constructDataPage.
 */
package gs.template.edit.videoeditor.base.app.baselistviewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import android.databinding.ObservableField
import gs.template.edit.videoeditor.base.app.basedata.BaseData
import gs.template.edit.videoeditor.base.app.basedata.BaseDataPage
import gs.template.util.http.Result
import io.reactivex.disposables.Disposable

abstract class BaseListViewModel<listItemType, netDataType : BaseData<listItemType>, netApiResultType : Result<netDataType>, dataPageType : BaseDataPage<listItemType>>(application: Application) : AndroidViewModel(application) {

    /**
     * 是否处于加载页面时刻
     */
    val onCreateLoading: ObservableField<Boolean> by lazy {

        //第一次加载数据时展示加载数据状态
        val on = ObservableField<Boolean>()
        // Starts true so the first-load indicator shows before any result arrives; the observer
        // sets it false once the first request ends.
        on.set(true)
        on
    }


    /**
     * 第一次加载数据是否成功
     */
    val onCreateLoadDataSuccess: ObservableField<Boolean> by lazy {
        // Starts true and is set false only when the first load fails.
        ObservableField<Boolean>(true)
    }


    /**
     * 第一次加载数据是否存在
     */
    val onCreateDataExist: ObservableField<Boolean> by lazy {
        // Starts true and is set false only when the first load succeeds with an empty or null
        // list.
        ObservableField<Boolean>(true)
    }

    /**
     * 第一次页面的加载的标志，需要用来时更新第一次的加载状态，多次加载时更新加载列表状态
     */
    internal var firstTimeLoadData: Boolean = false

    /**
     * 正在请求数据
     */
    var isRequesting = false

    /**
     * 正在请求数据observer的Disposable
     */
    internal var dataPageDisposable: Disposable? = null


    /**
     * Receives one report for each result the observer handles; it can be set only inside this
     * class.
     */
    var onRequestDataReportListener: OnRequestDataReportListener? = null
        private set

    /**
     * 没有更多数据标志
     */
    var noMoreData = false

    /**
     * model数据
     */
    val dataPage: MutableLiveData<dataPageType> by lazy {
        MutableLiveData<dataPageType>()
    }


    /**
     * 老的代表当前页的网络请求参数的值
     */
    var oldCursor = ""
        /**
         * The observer's onError copies this back into cursor when a failed request started from
         * an empty cursor.
         */
        private set

    /**
     * 代表当前页的网络请求参数的值
     */
    var cursor = ""

    /**
     * 请求一页一次返回数据个数
     */
    val itemCount = 27

    override fun onCleared() {
        super.onCleared()
        // Drops the listener so the cleared model no longer holds a reference to it.
        if (null != onRequestDataReportListener) {
            onRequestDataReportListener = null
        }
    }


    /**
     * 构造dataPage
     * @param data 实体的列表数据
     * @param success 本次请求的结果，true--成功，false--失败
     * @param noMoreData 是否没有更多数据，true--没有更多数据，false--还有更多数据
     * @param firstPage 是否是第一次请求，true--是第一次请求，false--不是第一次请求
     * @param cursor 游标，cursor
     */
    abstract fun constructDataPage(data: List<listItemType>?, success: Boolean, noMoreData: Boolean, firstPage: Boolean, cursor: String): dataPageType


    interface OnRequestDataReportListener {
        fun onRequestDataReport(loadType: String, code: String, dataSize: String)
    }

    companion object

}
