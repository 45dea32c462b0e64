package gs.template.edit.videoeditor.record

/**
 * Result of turning a take into a GIF.
 */
interface ConvertCallback {
    fun onSuccess()

    fun onError(requestId: Int, errorState: String)
}
