/*
 * Wraps the support DialogFragment so that showing or dismissing a dialog logs a message and gives
 * up instead of throwing when the FragmentManager is null, saved or destroyed. A successful show
 * sets the creating and showing flags. onViewCreated clears the creating flag and subscribes to
 * Sly. onDestroyView and onDetach reset both flags.
 */
package gs.template.util.widget.dialog

import android.content.Context
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.util.Log
import android.view.View
import gs.template.util.log.MLog
import tv.athena.core.sly.Sly

open class BaseDialogFragment : DialogFragment() {

    /**
     * Set once super.show returns and cleared in onViewCreated, onDestroyView or onDetach; while
     * it is set, any further show call is refused.
     */
    private var isCreatingView = false
    /**
     * Backs isShowing(). It tracks show, dismiss and lifecycle calls, not whether the dialog
     * window is actually visible.
     */
    private var isShowing = false

    fun show(fragment: Fragment, tag: String) {
        try {
            show(fragment.childFragmentManager, tag)
        } catch (ex: java.lang.Exception) {
            MLog.error(TAG, "Dialog show failed:$ex")
        }
    }

    override fun show(manager: FragmentManager?, tag: String) {
        if (isCreatingView || manager == null) {
            MLog.warn(
                TAG,
                "Maybe Something Error! Fragment is Creating!!!! Trace: %s",
                Log.getStackTraceString(Exception())
            )
            return
        }

        // Committing after the manager has saved its state would throw IllegalStateException, so
        // the request is dropped with a warning.
        if (manager.isStateSaved || manager.isDestroyed) {
            MLog.warn(
                TAG,
                "Fragment Manager State Invalid!" + "show now Hash: %d TAG:%s",
                hashCode(),
                tag
            )
            return
        }

        // Already added: re-show while the dialog still exists, otherwise drop the stale fragment and show again
        if (isAdded || manager.fragments.contains(this)) {
            // A live dialog needs only a show transaction. Without one, the stale fragment is
            // removed, tolerating state loss, and is added again by super.show below.
            if (dialog != null) {
                manager.beginTransaction().show(this).commit()
                MLog.info(
                    TAG,
                    "Fragment had Added! show now " + "Hash: %d TAG:%s",
                    hashCode(),
                    tag
                )
                return
            }
            manager.beginTransaction()
                .remove(this)
                .commitAllowingStateLoss()
            MLog.info(
                TAG,
                "Remove pre destoryed dialog! show now Hash: %d TAG:%s",
                hashCode(),
                tag
            )
        }

        try {
            MLog.info(
                TAG, "Start create View! Hash:%d TAG:%s",
                hashCode(), tag
            )
            super.show(manager, tag)
            // The flags are set only after super.show returns, so if it throws they stay false and
            // a later call can retry.
            isCreatingView = true
            isShowing = true
        } catch (e: Throwable) {
            MLog.info(
                TAG,
                "Remove pre destoryed dialog! show now " + "Hash: %d TAG:%s",
                hashCode(),
                tag
            )
        }
    }

    /**
     * Both dismiss paths use the state-loss-tolerant dismissal, so dismissing after
     * onSaveInstanceState does not throw; any other failure is only logged.
     */
    override fun dismiss() {
        try {
            isShowing = false
            super.dismissAllowingStateLoss()
        } catch (ex: Throwable) {
            MLog.info(TAG, "Dismiss Error! Dismiss %s", ex.localizedMessage)
        }
    }

    override fun dismissAllowingStateLoss() {
        try {
            isShowing = false
            super.dismissAllowingStateLoss()
        } catch (ex: Throwable) {
            MLog.info(TAG, "DismissAllowingStateLoss Error! Dismiss now Hash: %d TAG:%s", hashCode(), tag)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isCreatingView = false
        // Paired with the unsubscribe in onDestroyView, so the subscription lasts only while the
        // view exists.
        Sly.subscribe(this)
        MLog.info(TAG, "onViewCreated created!!")
    }

    override fun onDestroyView() {
        Sly.unSubscribe(this)
        super.onDestroyView()
        isCreatingView = false
        isShowing = false
        MLog.info(TAG, "Dialog had destroyed! Hash: %d TAG:%s", hashCode(), tag)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        MLog.debug(TAG, "onAttach! ")
    }

    override fun onDetach() {
        super.onDetach()
        isCreatingView = false
        isShowing = false
        MLog.debug(TAG, "onDetach! ")
    }

    fun isShowing(): Boolean {
        return isShowing
    }

    companion object {
        const val TAG = "BaseDialogFragment"
    }
}
