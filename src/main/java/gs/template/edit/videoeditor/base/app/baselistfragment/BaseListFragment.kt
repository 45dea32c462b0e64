/*
 * Provides a generic base for list fragments: it inflates a data-binding layout, gets a view model
 * of the subclass's chosen class, and then runs a fixed series of overridable setup hooks.
 * onCreateView fills viewDataBinding and onViewCreated fills listViewModel, so both stay null
 * until those steps have run. The fragment is also subscribed to Sly from onCreate until
 * onDestroy.
 */
package gs.template.edit.videoeditor.base.app.baselistfragment

import android.arch.lifecycle.ViewModelProviders
import android.databinding.DataBindingUtil
import android.databinding.LifecycleViewDataBinding as ViewDataBinding
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import gs.template.edit.videoeditor.base.app.basedata.BaseData
import gs.template.edit.videoeditor.base.app.basedata.BaseDataPage
import gs.template.edit.videoeditor.base.app.baselistviewmodel.BaseListViewModel
import gs.template.util.http.Result
import tv.athena.core.sly.Sly

/**
 * S must be a BaseListViewModel over the same item, data, result and page types, and
 * getViewModelClass must return that exact class.
 */
abstract class BaseListFragment<T : ViewDataBinding,
    listItemType,
    netDataType : BaseData<listItemType>,
    netApiResultType : Result<netDataType>,
    dataPageType : BaseDataPage<listItemType>,
    S : BaseListViewModel<listItemType, netDataType, netApiResultType, dataPageType>> : Fragment() {

    companion object

    protected var viewDataBinding: T? = null
    protected var listViewModel: S? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This is paired with the unSubscribe call in onDestroy, so the subscription spans the
        // fragment's whole life, not just its view's.
        Sly.subscribe(this)
    }

    override fun onDestroy() {
        super.onDestroy()

        Sly.unSubscribe(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        inflateViewDataBinding(inflater, container, savedInstanceState)

        // This is null when getLayoutId returns 0, because no binding is made then.
        return viewDataBinding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The view model is fetched first so that every later hook can read listViewModel, and
        // observers are set up before the first network calls begin.
        initViewModel()
        initOthers()
        initViews()
        initData()
        initObservers()
        initFirstNetworkCalls()
        initAdditional()
    }

    private fun inflateViewDataBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) {
        if (getLayoutId() != 0) {
            // attachToRoot is false because the framework adds the returned root to container
            // itself, so container only supplies layout parameters.
            viewDataBinding = DataBindingUtil.inflate(inflater, getLayoutId(), container, false)
            if (shouldBindLifecycle()) {
                viewDataBinding?.setLifecycleOwner(this)
            }
        }
    }

    /**
     * 返回 true 时，将当前 Fragment 设为 DataBinding 的生命周期所有者
     * */
    protected open fun shouldBindLifecycle(): Boolean = true

    protected open fun initViewModel() {
        val viewModelProvider = ViewModelProviders.of(this)
        // ViewModelProviders.of(this) scopes the instance to this fragment, so the same view model
        // returns after a configuration change.
        listViewModel = viewModelProvider.get(getViewModelClass())
    }

    abstract fun getViewModelClass(): Class<S>

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    protected open fun initOthers() {
    }

    protected open fun initViews() {
        //do nothing
    }

    abstract fun initData()

    protected open fun initObservers() {
        //do nothing
    }

    protected open fun initFirstNetworkCalls() {
        //do nothing
    }

    protected open fun initAdditional() {
        //do nothing
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    abstract fun getLayoutId(): Int
}
