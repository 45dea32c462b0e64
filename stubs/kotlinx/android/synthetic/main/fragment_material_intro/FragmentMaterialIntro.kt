/*
 * Replaces the code the Kotlin Android Extensions plugin generated for the layout
 * fragment_material_intro (the plugin is gone from current Kotlin): one property per view id,
 * found in the fragment's view with findViewById.
 */
package kotlinx.android.synthetic.main.fragment_material_intro

import android.support.v4.app.Fragment
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import gs.template.edit.R

val Fragment.preview_fragment: FrameLayout? get() = view?.findViewById(R.id.preview_fragment)
val Fragment.image_close: ImageView? get() = view?.findViewById(R.id.image_close)
val Fragment.bottom: LinearLayout? get() = view?.findViewById(R.id.bottom)
val Fragment.tv_material_name: TextView? get() = view?.findViewById(R.id.tv_material_name)
val Fragment.tv_material_author: TextView? get() = view?.findViewById(R.id.tv_material_author)
val Fragment.bg_try_free: TextView? get() = view?.findViewById(R.id.bg_try_free)
val Fragment.bg_pro_unlock: TextView? get() = view?.findViewById(R.id.bg_pro_unlock)
val Fragment.bg_try_now: TextView? get() = view?.findViewById(R.id.bg_try_now)
