/*
 * Loads a paged material list for one type and publishes it to the UI. Each load builds a request
 * in scheduleNetOrCatchObservable, runs it on the IO scheduler and handles the result on the main
 * thread. That handler advances page, nextCursor, isLastPage and isDefaultType, and updates
 * materialListLd and three ObservableField flags. The isLoading flag allows one request at a time,
 * and type must be set before any load.
 */
package gs.template.list.home

import android.annotation.SuppressLint
import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import android.databinding.ObservableField
import com.google.gson.JsonParseException
import gs.template.list.home.databean.MaterialListScore
import gs.template.list.materialresources.pojo.MaterialData
import gs.template.util.http.cache.FetchGsonCachedData
import gs.template.util.http.cache.GsonFileCache
import gs.template.util.log.MLog
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import tv.athena.klog.api.Logger

class HomeMaterialSubViewModel(application: Application) : AndroidViewModel(application) {

    // 当前页
    var page = 1
    // 每页取多少条
    var pageNum = 20
    var type : String? = null
    /**
     * Sent with every request, and replaced only when a successful response carries a non-null
     * cursor.
     */
    var nextCursor : String = ""
    private var isLoading = false
    /**
     * When true, page 1 is fetched through the cached path, and a page-1 failure leaves
     * firstPageDateError and firstPageDateExist untouched.
     */
    var isFirstPage = false
    var isLastPage = false
    var isDefaultType = true
    var materialListDisposable: Disposable? = null
    var from = 0
    val remainingItemThreshold = 10

    companion object {
        const val TAG = "HomeMaterialSubViewModel"
    }

    /**
     * Disposes any in-flight request and clears isLoading first, so the guard in getMaterialList
     * cannot drop this reload.
     */
    fun getFirstPage() {
        page = 1
        isLoading = false
        materialListDisposable?.dispose()

        getMaterialList()
    }

    @SuppressLint("CheckResult")
    fun getMaterialList() {
        if (isLoading) {
            return
        }

        isLoading = true

        materialListDisposable = scheduleNetOrCatchObservable()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    Logger.d(TAG, "getMaterialList success totalCount: ${it.data?.totalCount}, totalPageCount: ${it.data?.totalPageCount}, lisSize: ${it.data?.list?.size}, page: $page, type: $type")

                    // Only code 0 counts as success; other codes publish nothing and keep page
                    // unchanged, but the loading guard is still released below.
                    if (it.code == 0) {
                        val cursor = it.data.nextCursor
                        if (cursor != null) {
                            nextCursor = cursor
                        }
                        materialListLd.postValue(it.data)
                        if (firstLoadSuccessOf.get() == false) {
                            firstLoadSuccessOf.set(true)
                        }
                        if (page == 1) {
                            if ((it.data?.list?.size ?: 0) > 0) {
                                firstPageDateExist.set(true)
                            } else {
                                firstPageDateExist.set(false)
                            }
                            if (firstPageDateError.get() == true) {
                                firstPageDateError.set(false)
                            }
                            isDefaultType = true
                            // Elvis binds tighter than ==, so a missing totalPageCount compares
                            // against 0; for example, page 1 with totalPageCount 1 marks the last
                            // page.
                            isLastPage = page == it.data?.totalPageCount ?: 0
                        } else {
                            // For later pages, page 2 of 3 leaves more to load, while page 3 of 3
                            // marks the last page.
                            if (page < it.data?.totalPageCount ?: 0) {
                                isDefaultType = false
                                isLastPage = false
                            } else {
                                isDefaultType = false
                                isLastPage = true
                            }
                        }
                        // Advances only after a successful response, so the next call asks for the
                        // following page.
                        page++
                    }

                    materialListDisposable?.dispose()
                    materialListDisposable = null
                    isLoading = false
                },
                {
                    Logger.d(TAG, "getMaterialList error $it, type: $type")
                    // On a page-1 failure an empty list is published and firstLoadSuccessOf is
                    // set, so observers still get a result; page stays unchanged, so a retry asks
                    // for the same page.
                    if (page == 1) {
                        if (!isFirstPage) {
                            firstPageDateError.set(true)
                            firstPageDateExist.set(true)
                        }
                        // setValue is allowed here because observeOn delivers this callback on the
                        // main thread.
                        materialListLd.value = MaterialData().apply { this.list = mutableListOf() }
                        firstLoadSuccessOf.set(true)
                        isDefaultType = true
                    } else if (page > 1) {
                        materialListLd.value = null
                        isDefaultType = false
                    }
                    materialListDisposable?.dispose()
                    materialListDisposable = null
                    isLoading = false
                },
                {
                },
                {
                }
            )
    }

    private fun scheduleNetOrCatchObservable() : Observable<MaterialListScore> {
        // Only the first page of a cached-first list goes through FetchGsonCachedData under the
        // key getMaterialListV2; every other request calls the repository directly.
        return if (isFirstPage && page <= 1) {
            object : FetchGsonCachedData<MaterialListScore>(
                "getMaterialListV2", MaterialListScore::class.java) {
                override fun loadFromRemote(): Observable<MaterialListScore> {
                    return MaterialRepository.instance.fetchMaterialList(page, pageNum, this@HomeMaterialSubViewModel.type!!, nextCursor)
                }
            }.asObservable()
        } else {
            MaterialRepository.instance.fetchMaterialList(page, pageNum, this@HomeMaterialSubViewModel.type!!, nextCursor)
        }
    }

    /**
     * Returns a cold Observable that writes data under mCacheKey only when subscribed, then emits
     * one Boolean and completes: true when saved, false on a type mismatch, IOException or
     * JsonParseException.
     */
    fun <T : Any> saveToCache(data: T, mClass: Class<T>, mCacheKey:String): Observable<Boolean> {
        return Observable.create { emitter ->
            if (!mClass.isInstance(data)) {
                MLog.warn("FetchGsonCachedData", "%s Type not equal! Except: %s But %s", mCacheKey, mClass, data.javaClass)
                emitter.onNext(false)
                emitter.onComplete()
                return@create
            }
            try {
                val cache = GsonFileCache(mCacheKey, mClass)
                cache.saveToCache(data)
                emitter.onNext(true)
                emitter.onComplete()
            } catch (e: IOException) {
                MLog.warn("FetchGsonCachedData", "IOExceptionSaveToCache Failed %s", mCacheKey, e)
                emitter.onNext(false)
                emitter.onComplete()

            } catch (e: JsonParseException) {
                MLog.warn("FetchGsonCachedData", "JsonParseException SaveToCache Failed %s", mCacheKey, e)
                emitter.onNext(false)
                emitter.onComplete()
            }
        }
    }

    val materialListLd : MutableLiveData<MaterialData> by lazy {
        MutableLiveData<MaterialData>()
    }

    // 第一次请求是否成功
    val firstLoadSuccessOf: ObservableField<Boolean> by lazy {
        // Set to true after the first successful response or a page-1 failure, and never reset to
        // false in this class.
        ObservableField(false)
    }

    // 第一次请求是否有数据
    val firstPageDateExist: ObservableField<Boolean> by lazy {
        // Reflects whether the latest successful page-1 response had at least one item.
        ObservableField(false)
    }

    // 第一次请求数据错误
    val firstPageDateError : ObservableField<Boolean> by lazy {
        ObservableField(false)
    }
}
