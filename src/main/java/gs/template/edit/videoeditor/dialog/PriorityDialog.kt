package gs.template.edit.videoeditor.dialog

import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager

/**
 * A dialog that shows only when no dialog of a higher priority is showing in the same fragment
 * manager; a dialog of at least the same priority replaces the one showing.
 */
open class PriorityDialog : DialogFragment() {

    open fun getPriority(): DialogTask = DialogTask(0, javaClass.simpleName)

    fun showByPriority(fragmentManager: FragmentManager, tag: String) {
        val showing = fragmentManager.fragments.filterIsInstance<PriorityDialog>().filter { it.isAdded && it !== this }
        if (showing.any { it.getPriority().priority > getPriority().priority }) {
            return
        }
        showing.forEach { it.dismissAllowingStateLoss() }
        show(fragmentManager, tag)
    }
}

/**
 * Priority (higher shows over lower) and name of a dialog.
 */
data class DialogTask(val priority: Int, val name: String)
