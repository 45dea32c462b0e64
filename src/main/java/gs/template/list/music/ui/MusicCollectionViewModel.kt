/*
 * Keeps a paged list of the user's favorited tracks and lets the user favorite or unfavorite a
 * track through a remote repository, publishing the results to the UI through LiveData.
 * getFavoriteList reloads from an empty cursor only while the list is marked dirty,
 * getMoreFavoriteList continues from the stored cursor, and a single in-flight flag drops
 * overlapping page requests. A successful collect call updates the local list, then broadcasts a
 * MusicCollectEvent through Sly so other instances apply the same change; each instance ignores
 * its own event by comparing a per-instance context string. Subscriptions are tracked in a
 * CompositeDisposable and released, along with the Sly subscription, in onCleared.
 */
package gs.template.list.music.ui

import android.annotation.SuppressLint
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.text.TextUtils
import gs.template.list.R
import gs.template.list.music.repo.BeatConfigRepository
import gs.template.list.music.repo.MusicStoreInfoData
import gs.template.util.toast.ToastUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import tv.athena.annotation.MessageBinding
import tv.athena.core.sly.Sly
import tv.athena.klog.api.Logger

class MusicCollectionViewModel : ViewModel() {
    companion object {
        private const val TAG =  "MusicCollectionViewModel"
        private const val SIZE = 20
    }

    private var isRequesting = false
    private var fromSearch = false
    private val disposables = CompositeDisposable()
    var dataPageLiveData = MutableLiveData<CollectMusicPage>()
    var statusLiveData = MutableLiveData<Throwable>()
    var dirtyLiveData = MutableLiveData<Boolean>()
    var removeLiveData = MutableLiveData<Long>()

    /**
     * An empty cursor means the first page; the success handler relies on it to decide whether to
     * clear the list.
     */
    private var mLastCursor: String = String.empty()
    private var mMusicList = mutableListOf<MusicStoreInfoData>()
    /**
     * Starts true so the first getFavoriteList call loads; it is set false once a first page
     * arrives and true again after a track is collected.
     */
    private var isDirtyList: Boolean = true

    /**
     * Identity string of this instance, attached to outgoing events so onMusicCollectionEvent can
     * skip the echo of its own broadcast.
     */
    private val objectContext = toString()

    init {
        Sly.subscribe(this)
    }

    override fun onCleared() {
        super.onCleared()
        Sly.unSubscribe(this)
        disposables.dispose()
    }

    fun setFromSearch() {
        fromSearch = true
    }

    @SuppressLint("CheckResult")
    fun collect(musicId: Long, isCollect: Boolean) {
        Logger.i(TAG, "collect musicId:%d isCollect:%b", musicId, isCollect)
        BeatConfigRepository.getInstance().collectMusic(musicId, if (isCollect) 1 else 0)
                .map { it.data }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposables::add)
                .subscribe({
                    notifyCollect(musicId, isCollect)
                    Sly.postMessage(MusicCollectEvent(musicId, isCollect, objectContext))
                    Logger.i(TAG, "collect music action:%b id:%d", it.action, it.musicId)
                    showFavoriteResult(isCollect, true)
                }, {
                    Logger.e(TAG, "collect ", it)
                    showFavoriteResult(isCollect, false)
                })
    }

    private fun showFavoriteResult(isCollect: Boolean, isSuccess: Boolean) {
        if (isCollect) {
            ToastUtil.showToast(if (isSuccess) R.string.favor_music_success else R.string.favor_music_failed)
        } else {
            ToastUtil.showToast(if (isSuccess) R.string.unfavor_music_success else R.string.unfavor_music_failed)
        }
    }

    /**
     * Asks for the first page again while the list is dirty (not loaded yet, or a track was collected since).
     */
    fun getFavoriteList() {
        if (isDirtyList) {
            mLastCursor = String.empty()
            getFavoriteListRemote()
        }
    }

    fun getMoreFavoriteList() {
        getFavoriteListRemote()
    }

    fun shouldReloadList(): Boolean {
        return isDirtyList
    }

    @SuppressLint("CheckResult")
    private fun getFavoriteListRemote() {
        // A second request while one is running is dropped rather than queued; the flag is cleared
        // in doFinally on both success and error.
        if (isRequesting) {
            Logger.i(TAG, "getFavoriteListRemote is requesting")
            return
        }
        isRequesting = true

        BeatConfigRepository.getInstance()
                .getFavoriteList(mLastCursor, "", SIZE)
                .map { it.data }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposables::add)
                .doFinally {
                    isRequesting = false
                    Logger.i(TAG, "getFavoriteListRemote end") }
                .subscribe({
                    // mLastCursor still holds the cursor used for this request here, and it must
                    // be read before it is overwritten below so the clear and the page's
                    // first-page flag both reflect this request.
                    if (TextUtils.isEmpty(mLastCursor)) {
                        mMusicList.clear()
                        isDirtyList = false
                    }
                    mMusicList.addAll(it.musicList)

                    dataPageLiveData.value = CollectMusicPage(TextUtils.isEmpty(mLastCursor), !it.isEnd, it.musicList)
                    mLastCursor = it.nextCursor
                    Logger.i(TAG, "getFavoriteList size:%s", it.musicInfoViews)
                }, {
                    statusLiveData.value = it
                    Logger.e(TAG, "getFavoriteList", it)
                })
    }

    private fun notifyCollect(musicId: Long, isCollect: Boolean) {
        val findIndex = if (mMusicList.isNotEmpty()) {
            mMusicList.indexOfFirst {
                musicId == it.id
            }
        } else -1
        if (findIndex != -1) {
            mMusicList.removeAt(findIndex)

        }
        // A collected track's position in the list is unknown, so the list is only marked dirty
        // for a full reload; an uncollect just reports the removed id.
        if (isCollect) {
            isDirtyList = true
            dirtyLiveData.value = isDirtyList
        } else {
            removeLiveData.value = musicId
        }
    }

    @MessageBinding
    fun onMusicCollectionEvent(event: MusicCollectEvent) {
        Logger.i(TAG, "onMusicCollectionEvent ")
        if (event.objectContext == objectContext) {
            return
        }
        notifyCollect(event.musicId, event.isCollect)
    }

    fun String.Companion.empty(): String {
        return ""
    }
}
