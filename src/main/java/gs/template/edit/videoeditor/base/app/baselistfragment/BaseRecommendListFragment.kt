/*
 * Provides the same setup flow as the list base fragment, but for recommend lists whose view model
 * also takes a request type. onCreateView inflates the binding, and onViewCreated gets the view
 * model and then runs the setup hooks in a fixed order. Permission and activity results are passed
 * on to requestPermissionHelper when it is set. Unlike the list base, it makes no Sly
 * subscription.
 */
package gs.template.edit.videoeditor.base.app.baselistfragment

import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.databinding.DataBindingUtil
import android.databinding.LifecycleViewDataBinding as ViewDataBinding
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import gs.template.edit.videoeditor.base.app.basedata.BaseDataPage
import gs.template.edit.videoeditor.base.app.basedata.BaseRecommendData
import gs.template.edit.videoeditor.base.app.baselistviewmodel.BaseRecommendListViewModel
import gs.template.util.http.Result
import gs.template.util.permission.RequestPermissionHelper

/**
 * recommendRequestType and listItemType are bounded by Any, so neither can be a nullable type. S
 * must be a BaseRecommendListViewModel over these same types, and it is the class that
 * getViewModelClass returns.
 */
abstract class BaseRecommendListFragment<T : ViewDataBinding,
    recommendRequestType : Any,
    listItemType : Any,
    netDataType : BaseRecommendData<listItemType>,
    netApiResultType : Result<netDataType>,
    dataPageType : BaseDataPage<listItemType>,
    S : BaseRecommendListViewModel<recommendRequestType, listItemType, netDataType, netApiResultType, dataPageType>> : Fragment() {

    companion object

    protected var viewDataBinding: T? = null
    protected var listViewModel: S? = null

    private var requestPermissionHelper: RequestPermissionHelper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        inflateViewDataBinding(inflater, container, savedInstanceState)
        // This stays null if getLayoutId returns 0, which leaves the fragment without a view.
        return viewDataBinding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Order matters here: initViewModel assigns listViewModel before any other hook can use
        // it, and initData, which subclasses must supply, runs before the observers and the first
        // network calls.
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
            viewDataBinding = DataBindingUtil.inflate(inflater, getLayoutId(), container, false)
            if (shouldBindLifecycle()) {
                // This lets LiveData bound in the layout update with the fragment's lifecycle, and
                // subclasses can turn it off through shouldBindLifecycle.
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
        // do nothing
    }

    protected open fun initFirstNetworkCalls() {
        //do nothing
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // The super call runs first, then the helper gets the same results, and nothing more
        // happens while the helper is null.
        requestPermissionHelper?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Activity results are forwarded the same way, after the super call and only when a helper
        // is set.
        requestPermissionHelper?.onActivityResult(requestCode, resultCode, data)
    }

    protected open fun initAdditional() {
        //do nothing
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    abstract fun getLayoutId(): Int

}
