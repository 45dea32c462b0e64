/*
 * A SocketTimeoutException that also carries an optional underlying IOException.
 */
package gs.template.common.network.intercepter

import java.io.IOException
import java.net.SocketTimeoutException

class RetrySocketTimeoutException(val msg:String,val originalError: IOException?) :SocketTimeoutException(msg)
