package gs.template.list.music.ui

/**
 * The server's answer to an upload (VideoUploadApi): code (0 = success), message and the uploaded file's data.
 */
class Response(val code: Int, val message: String?, val data: Map<String, Any>?)
