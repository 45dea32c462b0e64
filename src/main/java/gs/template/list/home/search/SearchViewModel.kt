/*
 * Holds the search screen's state in LiveData and runs searches through SearchRepository. search
 * sends the request on an io thread, then on the main thread sets the result code, picks the
 * active tab from the first response, and replaces or appends material pages in materialResult.
 * searchMore pages forward by reusing the last search text and the cursor of the last stored page.
 * Only "all" and "material" responses are stored, while user and video lists are only emptied.
 * clear resets the state, and onCleared disposes requests still in flight.
 */
package gs.template.list.home.search

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import gs.template.edit.videoeditor.pojo.MaterialItem
import gs.template.list.R
import gs.template.list.home.materialdetail.adapter.MaterialCardRecyclerViewAdapter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import tv.athena.klog.api.Logger
import tv.athena.util.toast.ToastUtil

class SearchViewModel(application: Application) : AndroidViewModel(application) {

    private val compositeDisposable = CompositeDisposable()
    /**
     * One entry per fetched page, in order; the last entry gives the next cursor and the load-more
     * flag.
     */
    val materialResult = MutableLiveData<ArrayList<MaterialResult>>()
    private val userResult = MutableLiveData<ArrayList<UserResult>>()
    private val videoResult = MutableLiveData<ArrayList<VideoResult>>()
    val showResult = MutableLiveData<Boolean>()
    val activeType = MutableLiveData<String>()
    val searchResultCode = MutableLiveData<Int>()
    private val isClickSearch = MutableLiveData<Boolean>()

    /**
     * Text of the most recent search call, used as the default text for searchMore.
     */
    private var searchKey = ""

    companion object {
        const val SEARCH_RESULT_CODE_SUCCESS = 1
        const val SEARCH_RESULT_CODE_FAILURE = 2
    }

    init {
        showResult.value = false
        activeType.value = "material"
        materialResult.value = arrayListOf()
        userResult.value = arrayListOf()
        videoResult.value = arrayListOf()
        searchResultCode.value = 0
        isClickSearch.value = false
    }

    /**
     * 用于判断最后一条数据，可能为null
     * 为null时则没有更多数据了
     */
    fun getLastMaterialIsLoadMore(): Boolean {
        // False for an empty list as well; a first page stored by search also gives false, because
        // its flag came from a fresh search.
        return materialResult.value?.lastOrNull()?.isLoadMore == true
    }

    /**
     * 获取搜索结果的最后一条素材
     */
    fun getLastMaterialList(): ArrayList<MaterialItem> {
        val materialList = arrayListOf<MaterialItem>()
        // Copies each entry's keywords onto its MaterialItem object before collecting it, so the
        // stored items are changed too.
        materialResult.value?.lastOrNull()?.list?.forEach {
            it.obj.keywords = it.keywords
            materialList.add(it.obj)
        }
        return materialList
    }

    private fun getCursorByType(type: String): String {
        // Unknown types fall back to the material cursor, and an empty string is returned when no
        // page is stored yet.
        when (type) {
            "material" -> {
                return materialResult.value?.lastOrNull()?.cursor ?: ""
            }
            "video" -> {
                return videoResult.value?.lastOrNull()?.cursor ?: ""
            }
            "user" -> {
                return userResult.value?.lastOrNull()?.cursor ?: ""
            }
        }
        return materialResult.value?.lastOrNull()?.cursor ?: ""
    }

    fun searchMore(text: String = searchKey, type: String) {
        Logger.i("SearchViewModel", "searchMore text = $text, type = $type")
        // With type "material" and a last page whose cursor is "c1", this calls search(searchKey,
        // "material", "c1", 20, true).
        search(text, type, getCursorByType(type), isLoadMore = true)
    }

    fun search(
        text: String,
        type: String = "all",
        cursor: String = "",
        count: Int = 20,
        isLoadMore: Boolean = false
    ) {
        Logger.i(
            "SearchViewModel",
            "search text = $text, type = $type, cursor = $cursor, count = $count, isLoadMore = $isLoadMore"
        )
        searchKey = text
        isClickSearch.value = true
        compositeDisposable.add(
            SearchRepository.requestSearch(text, type, cursor, count)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    Consumer<SearchResult> { response ->
                        Logger.i("SearchViewModel", "search result $response")
                        // This flag makes addMaterialResult append the page instead of replacing
                        // the stored pages.
                        response.isLoadMore = isLoadMore
                        searchResultCode.value = SEARCH_RESULT_CODE_SUCCESS
                        // The tab comes from the response only while results are hidden, which
                        // means the first search after init or clear; later responses keep the
                        // current tab.
                        if (showResult.value == false) activeType.value =
                            response.data?.activeType
                        showResult.value = true
                        MaterialCardRecyclerViewAdapter.placeholderText = text

                        parseResult(type, response)
                    },
                    Consumer<Throwable> { it ->
                        showResult.value = true
                        // A failed load-more keeps the earlier result code, so results already
                        // shown stay valid; only a fresh search reports failure.
                        if (!isLoadMore) {
                            searchResultCode.value = SEARCH_RESULT_CODE_FAILURE
                        }
                        Logger.e("SearchViewModel", "search result error", it)
                        ToastUtil.showToast(R.string.str_null_network, 0)
                    }
                )
        )
    }

    /**
     * 将搜索结果放入本类的materialResult
     */
    private fun parseResult(type: String, data: SearchResult) {
        // Responses for other types are not stored.
        when (type) {
            "all", "material" -> data.addMaterialResult()
        }
    }

    private fun SearchResult.addMaterialResult() {
        data?.materialResult?.let {
            it.isLoadMore = isLoadMore
            materialResult.apply {
                // The same list is reassigned so observers are notified. For example, two stored
                // pages followed by a fresh search leave one page.
                value = value?.apply {
                    if (!isLoadMore) clear()
                    add(it)
                }
            }
        }
    }

    fun clear() {
        Logger.i("SearchViewModel", "clear")
        // -1 marks a cleared state, apart from the initial 0 and the success and failure codes.
        searchResultCode.value = -1
        materialResult.value?.clear()
        // The list is emptied in place, and reassigning it notifies observers.
        materialResult.value = materialResult.value
        userResult.value?.clear()
        userResult.value = userResult.value
        videoResult.value?.clear()
        videoResult.value = videoResult.value
        showResult.value = false
        activeType.value = "material"
    }

    override fun onCleared() {
        super.onCleared()
        // Disposing ends pending subscriptions, so their callbacks no longer write to this
        // ViewModel's LiveData.
        compositeDisposable.dispose()
    }
}
