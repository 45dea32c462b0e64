/*
 * Fetches a material item by ID and, when the item allows it, shows an intro dialog from which the
 * user can open the material editor. showIntro attaches a shared loading view to the caller's
 * activity, then subscribes to getMaterialItemForID. That method wraps a cache-then-network HTTP
 * request in an Observable that runs on the io scheduler and is observed on the main thread. A
 * result goes to showIntroInternal and an error becomes a toast. Separately, setLastMaterial and
 * currentMaterial keep the latest MaterialItem in memory.
 */
package gs.template.list.home

import android.app.Activity
import android.content.Context
import android.support.v4.app.FragmentActivity
import android.view.ViewGroup
import gs.template.common.network.http.HttpMasterV2
import gs.template.common.network.http.callback.HttpCallback
import gs.template.common.network.http.respon.ErrorResponse
import gs.template.common.network.util.CachePolicy
import gs.template.common.network.util.DataFrom
import gs.template.edit.videoeditor.MaterialIntroDialog
import gs.template.edit.videoeditor.pojo.MaterialItem
import gs.template.list.R
import gs.template.list.edit.MaterialEditLauncher
import gs.template.list.edit.net.MaterialItemRequest
import gs.template.util.ActivityContextUtil
import gs.template.util.RuntimeContext
import gs.template.util.loadingView.BiuLoadingView
import gs.template.util.taskexecutor.YYTaskExecutor
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers.mainThread
import io.reactivex.schedulers.Schedulers.io
import mt.service.template.IMaterialService
import tv.athena.annotation.ServiceRegister
import tv.athena.klog.api.Logger
import tv.athena.util.toast.ToastUtil
import java.util.HashMap
import java.util.concurrent.TimeUnit

@ServiceRegister
class MaterialService : IMaterialService {

    /**
     * Holds only MaterialItem instances, because setLastMaterial ignores other types, so
     * currentMaterial returns null until one is set.
     */
    private var cacheMaterialItem: MaterialItem? = null

    private val context = RuntimeContext.getApplicationContext()

    /**
     * One loading view, built on the application context, is reused across every showIntro call.
     */
    private val loading: BiuLoadingView = BiuLoadingView(context)

    override fun setLastMaterial(material: Any) {
        if (material is MaterialItem)
            cacheMaterialItem = material
    }

    override fun currentMaterial(): Any? {
        return cacheMaterialItem
    }

    override fun showIntro(bID: String, context: Context) {
        if (context !is FragmentActivity) {
            Logger.e(TAG, "activity is not FragmentActivity $context")
            return
        }
        // Detaching the view from any earlier parent first lets the same view be attached to a new
        // activity on each call.
        loading.parent?.let {
            (it as? ViewGroup)?.removeView(loading)
        }
        loading.attachToParent(context as Activity)
        loading.show()
        // If no item arrives within 30 seconds, timeout raises an error that reaches the error
        // handler below.
        getMaterialItemForID(bID)
            .subscribeOn(io())
            .observeOn(mainThread())
            .timeout(30, TimeUnit.SECONDS)
            .doFinally {
                // doFinally runs on success, error or disposal, so the loading view is hidden in
                // every case.
                YYTaskExecutor.postToMainThread {
                    loading.hide()
                }
            }.subscribe({ item ->
                Logger.i(TAG, "got materialitem")
                showIntroInternal(item, context)
            }, {
                Logger.i(TAG, "request materialitem failed " + it.localizedMessage)
                YYTaskExecutor.postToMainThread {
                    // Falls back to the request_failed string when the throwable carries no
                    // message.
                    ToastUtil.showToast(it.localizedMessage ?: context.getString(R.string.request_failed))
                }
            })
    }

    private fun showIntroInternal(item: MaterialItem, activity: Activity) {
        // Returns without a dialog when the item's subscription model disables the intro, while
        // doFinally still hides the loading view.
        if (!item.subscriptionModel.showIntroDialog) {
            return
        }
        val dialog = MaterialIntroDialog.newInstance(item, 0, 99, "")
        val fragmentActivity = ActivityContextUtil.getFragmentActivityFromContext(activity)

        dialog.show(
            fragmentActivity.supportFragmentManager,
            "intro dialog"
        )
        dialog.listener = object : MaterialIntroDialog.OnDialogListener {
            override fun tryNow() {
                // TYPE_POSITION items do nothing here, and other items with a nonzero aiType show
                // a toast instead of launching the editor.
                if (MaterialItem.TYPE_POSITION != item.biCateType) {
                    if (item.aiType != 0) {
                        ToastUtil.showToast(R.string.not_valid_template)
                    } else
                        jump2MaterialEdit(item, activity)
                }
            }
        }
    }

    private fun jump2MaterialEdit(item: MaterialItem, activity: Activity) {
        MaterialEditLauncher.launch(activity, item, 0, 1, 99, "")
    }

    private fun getMaterialItemForID(bID: String): Observable<MaterialItem> {
        val applicationContext = RuntimeContext.getApplicationContext()
        // Cancels all in-flight HttpMasterV2 requests before the new one is built.
        HttpMasterV2.cancelAll()
        return Observable.create {
            HttpMasterV2.request(MaterialItemRequest(bID, ""), CachePolicy.CACHE_NET,
                object : HttpCallback<MaterialItem>() {
                    override fun onError(dataFrom: DataFrom, errorRsp: ErrorResponse) {
                        // Error code -10001 maps to the no-network message, and any other code
                        // maps to country_no_support_resource.
                        val msg =
                            if (errorRsp.code == -10001) R.string.str_null_network else R.string.country_no_support_resource
                        // tryOnError does nothing harmful if the stream was already disposed, for
                        // example after the timeout fired.
                        it.tryOnError(Throwable(applicationContext.getString(msg)))
                    }

                    override fun onSuccess(dataFrom: DataFrom, t: MaterialItem?) {
                        // A null from a source other than Net is ignored, so the emitter stays
                        // open for the network result, while a null from Net fails the stream.
                        if (t == null) {
                            if (dataFrom == DataFrom.Net) {
                                val msg = applicationContext.getString(R.string.load_data_failed_with_data_invaild)
                                it.tryOnError(Throwable(msg))
                            }
                        } else {
                            // The first non-null item completes the stream, so a later callback
                            // cannot emit a second item.
                            it.onNext(t!!)
                            it.onComplete()
                        }
                    }
                }
            )
        }
    }

    override fun domake(bid: String, param: HashMap<String, Any?>) {
    }

    companion object {
        private const val TAG = "MaterialService"
    }
}
