package gs.template.edit.videoeditor.component

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import gs.template.edit.videoeditor.pojo.InputBean

/**
 * An input row written in the form of its own callbacks: views made in createView, listeners in
 * initListener, the input shown by initData; what the user put in (getUserInputData) is saved as
 * the input's selectData with saveSelectData. Its camera requests use recordRequestCode (a new
 * recording) and replaceRequestCode (a take replaced).
 */
abstract class BaseInputComponent<T>(context: Context, container: ViewGroup, posInFormList: Int) :
    InputComponent<T>(context, container, posInFormList) {

    val recordRequestCode: Int = 500 + posInFormList * 2
    val replaceRequestCode: Int = 501 + posInFormList * 2

    abstract override fun createView(context: Context, group: ViewGroup)

    abstract override fun getView(): View?

    abstract fun initListener(context: Context)

    abstract fun getUserInputData(): Any?

    abstract fun checkValidity(showToast: Boolean): Boolean

    abstract fun initData(bean: InputBean)

    abstract override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean

    override fun bindListeners(context: Context) = initListener(context)

    override fun bindData(data: InputBean) = initData(data)

    override fun checkValid(doReport: Boolean): Boolean = checkValidity(doReport)

    fun saveSelectData(data: T) {
        setSelectData(data)
        notifyDataChanged()
    }

    /**
     * Shows the input again from its saved data.
     */
    fun refresh() {
        initData(inputBean)
    }
}
