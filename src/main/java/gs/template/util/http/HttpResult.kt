package gs.template.util.http

/**
 * A server answer: code (0 = success), message, and the data.
 */
open class HttpResult<T>(var code: Int, var message: String?, var data: T?) {
    constructor() : this(0, null, null)
}
