package gs.template.util.widget.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.annotation.LayoutRes
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import gs.template.util.R

/**
 * A dialog whose content (getLayoutId) lies on a transparent window over a dimmed screen, filling
 * the width.
 */
abstract class TranslucentDialog(private val config: TranslucentDialogConfig) : DialogFragment() {

    /**
     * How much the screen behind is dimmed (0..1) and whether a tap outside closes the dialog.
     */
    class TranslucentDialogConfig {
        var dimAmount: Float = 0.6f
        var canceledOnTouchOutside: Boolean = true
    }

    @LayoutRes
    abstract fun getLayoutId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.util_transparent_dialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onStart() {
        super.onStart()
        dialog?.setCanceledOnTouchOutside(config.canceledOnTouchOutside)
        dialog?.window?.let { window ->
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            window.setDimAmount(config.dimAmount)
        }
    }
}
