package gs.template.list.home

import android.annotation.SuppressLint
import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.databinding.ObservableField
import android.view.View
import gs.template.list.home.databean.MaterialTabData
import gs.template.list.home.search.SearchMainFragment
import gs.template.util.widget.SimpleFragmentActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import tv.athena.klog.api.Logger

/**
 * The home tab's state: the category tabs from the server (tabData), whether the first load brought categories
 * (firstLoadSuccess) or failed (firstPageDataError), and whether the placeholder tabs are shown (holderVisible).
 */
class HomeMaterialViewModel(application: Application) : AndroidViewModel(application) {
    private val compositeDisposable = CompositeDisposable()
    private val tabData = MutableLiveData<MaterialTabData>()
    private val holderVisible = ObservableField(false)
    private val firstLoadSuccess = ObservableField(false)
    private val firstPageDataError = ObservableField(false)
    private var from = 0

    fun tabData(): LiveData<MaterialTabData> = tabData

    fun holderVisible(): ObservableField<Boolean> = holderVisible

    fun firstLoadSuccess(): ObservableField<Boolean> = firstLoadSuccess

    fun firstPageDataError(): ObservableField<Boolean> = firstPageDataError

    fun setFrom(from: Int) {
        this.from = from
    }

    fun getFrom(): Int = from

    /** The tabs of the lite app's channel and the first page of the default tab. */
    fun loadLiteTabData() = load("BIUGOLITE")

    /** The tabs of every channel and the first page of the default tab. */
    fun loadTabData() = load(null)

    @SuppressLint("CheckResult")
    private fun load(channel: String?) {
        compositeDisposable.add(MaterialRepository.instance.fetchTabData(channel)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                val data = it.data
                Logger.d(TAG, "tab data code ${it.code}, categories ${data?.categoryList?.size}")
                if (it.code != 0 || data == null) {
                    firstPageDataError.set(true)
                    return@subscribe
                }
                holderVisible.set(false)
                firstPageDataError.set(false)
                firstLoadSuccess.set(!data.categoryList.isNullOrEmpty())
                tabData.value = data
            }, {
                Logger.e(TAG, "tab data error", it)
                firstPageDataError.set(true)
            }))
    }

    /** The title of the home page opens the template search. */
    fun onTitleClick(view: View) {
        SimpleFragmentActivity.launch(view.context, SearchMainFragment(), "")
    }

    override fun onCleared() {
        super.onCleared()
        compositeDisposable.dispose()
    }

    companion object {
        const val TAG = "HomeMaterialViewModel"
    }
}
