/*
 * A SocketTimeoutException that also carries an underlying IOException, which may be null.
 */
package gs.template.list.network.intercepter

import java.io.IOException
import java.net.SocketTimeoutException

class RetrySocketTimeoutException(val msg: String, val originalError: IOException?) :
    SocketTimeoutException(msg)
