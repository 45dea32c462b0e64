/*
 * Replaces the code the Kotlin Android Extensions plugin generated for the layout
 * activity_festival_reminder (the plugin is gone from current Kotlin): one property per view id,
 * found in the activity with findViewById.
 */
package kotlinx.android.synthetic.main.activity_festival_reminder

import android.app.Activity
import android.support.v7.widget.RecyclerView
import gs.template.common.R

val Activity.contentRv: RecyclerView get() = findViewById(R.id.contentRv)
