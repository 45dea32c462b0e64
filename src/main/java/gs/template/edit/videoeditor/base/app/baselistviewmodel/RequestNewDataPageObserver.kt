/*
 * Receives the result of one page request for a BaseListViewModel and writes the outcome back into
 * that model. onSubscribe stores the subscription's Disposable on the model. onNext hands the
 * Result to handleResult, which reports to the listener, builds a success or failure page,
 * advances the cursor on success and updates the first-load flags. onError builds a failure page
 * and handles the flags the same way. Both paths clear isRequesting, end the first-load phase, and
 * dispose and drop the stored Disposable.
 */
package gs.template.edit.videoeditor.base.app.baselistviewmodel

import gs.template.common.network.util.LoadType
import gs.template.edit.R
import gs.template.edit.videoeditor.base.app.basedata.BaseData
import gs.template.edit.videoeditor.base.app.basedata.BaseDataPage
import gs.template.util.http.Result
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import tv.athena.klog.api.Logger
import tv.athena.util.toast.ToastUtil

class RequestNewDataPageObserver<listItemType, netDataType : BaseData<listItemType>, netApiResultType : Result<netDataType>, dataPageType : BaseDataPage<listItemType>>
constructor(model: BaseListViewModel<listItemType, netDataType, netApiResultType, dataPageType>,
            loadType: LoadType) : Observer<Result<netDataType>> {


    private val model: BaseListViewModel<listItemType, netDataType, netApiResultType, dataPageType>

    /**
     * 上拉加载（2）/下拉刷新（1）/其他（99）
     */
    private val loadType: LoadType

    init {
        this.model = model
        this.loadType = loadType
    }

    override fun onComplete() {
        // do nothing
    }

    override fun onSubscribe(d: Disposable) {
        model.dataPageDisposable = d
    }

    fun handleResult(baseData: Result<netDataType>) {
        // The report is sent before any branching. Load type maps PULL_UP to "2", PULL_DOWN to "1"
        // and anything else to "99". The code is "-99" whenever data is null, whatever the code
        // itself is, and the size defaults to "0".
        model.onRequestDataReportListener?.onRequestDataReport(
                when {
                    loadType == LoadType.PULL_UP -> "2"
                    loadType == LoadType.PULL_DOWN -> "1"
                    else -> "99"
                },
                if (baseData.data == null) {
                    "-99"
                } else {
                    "${baseData.code}"
                },
                "${baseData.data?.list?.size ?: 0}")

        // 请求失败了
        when {
            // Any nonzero code counts as a failure even if data is present. The failure page keeps
            // the current cursor and counts as a first page when that cursor is empty.
            baseData.code != 0 -> {
                model.dataPage.value = model.constructDataPage(null, false, false, model.cursor.isEmpty(), model.cursor)
                Logger.i("BaseListViewModel", "request cursor %s failed, code = %d, item size = %d", model.cursor, baseData.code, baseData.data?.list?.size
                        ?: 0)

                //第一次加载数据标志--失败
                if (model.firstTimeLoadData && model.onCreateDataExist.get() == false) {
                    // On a first-load failure, data-exist is put back to true and success is set
                    // false, so only the failure flag is raised.
                    model.onCreateDataExist.set(true)
                }

                //第一次加载数据标志--失败
                if (model.firstTimeLoadData && model.onCreateLoadDataSuccess.get() == true) {
                    model.onCreateLoadDataSuccess.set(false)
                }

                if (!model.firstTimeLoadData) {
                    // Failures after the first load are shown by toast instead, because the
                    // first-load flags no longer change.
                    ToastUtil.showToast(R.string.load_failed_biugo)
                }
            }
            baseData.code == 0 -> {
                // Only an isEnd of exactly true ends the list; null data leaves noMoreData false.
                model.noMoreData = baseData.data?.isEnd == true
                // The page carries the next cursor, while firstPage is judged from the cursor the
                // request used. For example, cursor "" and nextCursor "abc" give firstPage true
                // and leave cursor as "abc".
                model.dataPage.value = model.constructDataPage(baseData.data?.list, true, model.noMoreData, model.cursor.isEmpty(), baseData.data?.nextCursor
                        ?: "")
                Logger.i("BaseListViewModel", "request cursor %s success, item size = %d", model.cursor, baseData.data?.list?.size
                        ?: 0)

                // 如果见到数据了
                if ((baseData.data?.list?.size ?: 0) > 0) {
                    //第一次加载数据标志--成功
                    if (model.firstTimeLoadData && model.onCreateDataExist.get() == false) {
                        model.onCreateDataExist.set(true)
                    }
                } else {
                    //第一次加载数据标志--失败
                    if (model.firstTimeLoadData && model.onCreateDataExist.get() == true) {
                        // An empty or null list on the first load marks "no data", which is kept
                        // apart from a failed load.
                        model.onCreateDataExist.set(false)
                    }
                }

                //第一次加载数据标志--成功
                if (model.firstTimeLoadData && model.onCreateLoadDataSuccess.get() == false) {
                    model.onCreateLoadDataSuccess.set(true)
                }

                // The cursor advances only on success. A null nextCursor resets it to "", so the
                // next request again counts as a first page.
                model.cursor = baseData.data?.nextCursor ?: ""

            }
        }

        // Cleared on both branches so that a new request may start.
        model.isRequesting = false

        if (model.firstTimeLoadData && model.onCreateLoading.get() == true) {
            model.onCreateLoading.set(false)
        }

        if (model.firstTimeLoadData) {
            // The first-load phase ends after any first result, so later outcomes use toasts
            // rather than the page flags.
            model.firstTimeLoadData = false
        }
        //停止请求数据的observer
        model.dataPageDisposable?.dispose()
        model.dataPageDisposable = null
    }

    override fun onNext(t: Result<netDataType>) {
        handleResult(t)
    }

    override fun onError(e: Throwable) {
        model.dataPage.value = model.constructDataPage(null, false, false, model.cursor.isEmpty(), model.cursor)
        model.isRequesting = false
        if (model.cursor.isEmpty()) {
            // Unlike the nonzero-code path, which leaves the cursor as it is, an error that
            // started from an empty cursor falls back to oldCursor.
            model.cursor = model.oldCursor
        }


        //第一次加载数据标志--失败
        if (model.firstTimeLoadData && model.onCreateDataExist.get() == false) {
            model.onCreateDataExist.set(true)
        }

        //第一次加载数据标志--失败
        if (model.firstTimeLoadData && model.onCreateLoadDataSuccess.get() == true) {
            model.onCreateLoadDataSuccess.set(false)
        }

        if (!model.firstTimeLoadData) {
            ToastUtil.showToast(R.string.load_failed_biugo)
        }

        if (model.firstTimeLoadData && model.onCreateLoading.get() == true) {
            model.onCreateLoading.set(false)
        }

        if (model.firstTimeLoadData) {
            model.firstTimeLoadData = false
        }
        //停止请求数据的observer
        model.dataPageDisposable?.dispose()
        model.dataPageDisposable = null

        Logger.e("BaseListViewModel", "list request cursor %s error, cause=%s, message=%s", e, model.cursor, e.cause, e.message)
    }
}
