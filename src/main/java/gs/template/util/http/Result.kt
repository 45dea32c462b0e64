package gs.template.util.http

/**
 * A server answer of the list APIs: code (0 = success), message, and the data.
 */
open class Result<T> {
    var code: Int = 0
    var message: String? = null
    var data: T? = null
}
