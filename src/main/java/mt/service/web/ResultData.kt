package mt.service.web

/**
 * Result sent back to the page as JSON; code 0 is success, -1 a failure.
 */
class ResultData(var code: Int = 0, var data: String = "", var msg: String = "")
