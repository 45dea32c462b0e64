/*
 * Shows a transparent popup whose whole root is one tappable area, placed directly above the
 * anchor view v and centered on it horizontally, as soon as it is built. A tap calls
 * clickListener's onReplaceClick and dismisses the popup. The listener is read only at tap time,
 * so it can be assigned after construction.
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
import gs.template.util.DensityUtils

class RecordPopWindow(context: Context?, v: View) : PopupWindow(context) {

    var clickListener : OnRecordPopWindowClickListener? = null

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.ve_record_pop_window, null, false)
        contentView = view
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isOutsideTouchable = true  // 点击外边可消失
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))// 触摸外边可消失
        //装配子布局，加监听器
        val pop_window_root  = view.findViewById<View>(R.id.pop_window_root)
        pop_window_root.setOnClickListener{
            clickListener?.onReplaceClick()
            dismiss()
        }
        //获取popwindow所需显示的view的宽、高
        view.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        //获取调用此PopWindow的view在屏幕的位置
        val location = IntArray(2)
        // The x position centers the popup the same way: an anchor at x=100 and 40 wide with a
        // popup 120 wide gives x=60. The y position also subtracts DensityUtils.dip2px(6f), which
        // lifts the popup that much higher than the anchor's top.
        v.getLocationOnScreen(location)
        val x = location[0]
        val y = location[1]

        //该自定义PopWindow根据该view呈现在它的上面
        showAtLocation(v, 0,x-(view.measuredWidth/2 - v.width/2), y - view.measuredHeight - DensityUtils.dip2px(6f))

    }

    interface OnRecordPopWindowClickListener{
        fun onReplaceClick()
    }

}
