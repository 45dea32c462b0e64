package gs.template.edit.videoeditor.report

import android.content.Context
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.hiidostatis.defs.obj.Property

/**
 * Reports of the editor's inputs to the analytics service.
 */
class ReportCenter private constructor() {

    class Reporter {
        /** A required input (by title) was left empty when the user made the template. */
        fun reportPackageMissing(context: Context?, title: String?) = report("0001", title)

        /** An input (by title) holds something the template cannot use. */
        fun reportInvalid(context: Context?, title: String?) = report("0002", title)

        private fun report(label: String, title: String?) {
            val property = Property()
            property.putString("key1", title ?: "")
            HiidoSDK.instance().reportTimesEvent(0, "22000", label, property)
        }
    }

    private val reporter = Reporter()

    fun getReporter(): Reporter = reporter

    companion object {
        private val instance = ReportCenter()

        @JvmStatic
        fun getInstance(): ReportCenter = instance
    }
}
