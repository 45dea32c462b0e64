package gs.template.edit.videoeditor.report

/**
 * The editor's services: its reporter.
 */
object VESrvMgr {
    @JvmStatic
    fun getInstance(): ReportCenter = ReportCenter.getInstance()
}
