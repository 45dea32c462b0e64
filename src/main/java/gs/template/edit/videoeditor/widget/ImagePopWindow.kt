/*
 * Shows a transparent popup with crop and replace items as soon as it is built, placed directly
 * above the anchor view v and centered on it horizontally. Tapping either item calls the matching
 * clickListener method and then dismisses the popup. The listener is only read when an item is
 * tapped, so it can be set after construction.
 */
package gs.template.edit.videoeditor.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

import gs.template.edit.R

class ImagePopWindow(context: Context?, v: View) : PopupWindow(context) {

    /**
     * While this is null, taps still dismiss the popup but notify no one.
     */
    var clickListener : OnImgPopWindowClickListener? = null

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.ve_img_pop_window, null, false)
        contentView = view
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isOutsideTouchable = true  // 点击外边可消失
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))// 触摸外边可消失
        //装配子布局，加监听器
        val pop_window_crop  = view.findViewById<View>(R.id.pop_window_crop)
        val pop_window_replace  = view.findViewById<View>(R.id.pop_window_replace)
        pop_window_crop.setOnClickListener{
            clickListener?.onCropClick()
            dismiss()
        }
        pop_window_replace.setOnClickListener{
            clickListener?.onReplaceClick()
            dismiss()
        }
        //获取popwindow所需显示的view的宽、高
        view.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        //获取调用此PopWindow的view在屏幕的位置
        val location = IntArray(2)
        // For example, an anchor at x=100 with width 40 and a popup measured 120 wide gives x =
        // 100 - (60 - 20) = 60, so both centers sit at 120. Subtracting the measured height from y
        // puts the popup's bottom edge on the anchor's top.
        v.getLocationOnScreen(location)
        val x = location[0]
        val y = location[1]

        //该自定义PopWindow根据该view呈现在它的上面
        showAtLocation(v, 0,x-(view.measuredWidth/2 - v.width/2), y - view.measuredHeight)

    }

    interface OnImgPopWindowClickListener{
        fun onReplaceClick()
        fun onCropClick()
    }

}
