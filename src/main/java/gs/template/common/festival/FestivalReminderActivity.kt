/*
 * Shows a list of festival strings passed in through the launching intent. The companion start
 * method puts the list under the "festival_list" extra. onCreate inflates the layout, then
 * initView attaches a linear layout manager and the adapter, and only after that does initData
 * read the extra back and hand it to the adapter.
 */
package gs.template.common.festival

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.LinearLayoutManager
import gs.template.common.R
import kotlinx.android.synthetic.main.activity_festival_reminder.*

class FestivalReminderActivity : FragmentActivity() {

    private var festivalList: ArrayList<String>? = null
    private val adapter = FestivalAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_festival_reminder)

        initView(savedInstanceState)
        initData(savedInstanceState)
    }

    private fun initView(savedInstanceState: Bundle?) {
        // The RecyclerView is set up only if it has no adapter yet, so the existing one is never
        // replaced.
        if (contentRv.adapter == null) {
            contentRv.layoutManager = LinearLayoutManager(this)
            contentRv.adapter = adapter
        }
    }

    private fun initData(savedInstanceState: Bundle?) {
        // This is null when the activity was started without the extra, and that null is passed
        // straight to setNewData.
        festivalList = intent?.getStringArrayListExtra("festival_list")
        adapter.setNewData(festivalList)
    }

    companion object {
        fun start(context: Context, festivalList: ArrayList<String>) {
            context.startActivity(Intent(context, FestivalReminderActivity::class.java).apply {
                putStringArrayListExtra("festival_list", festivalList)
            })
        }
    }
}
