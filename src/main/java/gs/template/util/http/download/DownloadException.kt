/*
 * Wraps download failures in one exception type carrying an integer code, and decides from that
 * code whether a retry is worthwhile. Callers either map any Throwable through transformException,
 * which checks connectivity before classifying by type, or use the named factories for storage,
 * HTTP status, cancellation and size failures. The private constructor means every instance comes
 * from these companion functions.
 */
package gs.template.util.http.download

import gs.template.util.NetworkUtils
import java.io.IOException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException
import org.apache.http.conn.ConnectTimeoutException
import tv.athena.util.AppGlobals

/**
 * code is one of the companion DOWNLOAD_CODE_ERROR constants; message and cause are forwarded to
 * Exception so logs and stack traces keep the original failure.
 */
class DownloadException private constructor(val code: Int, override val message: String, override val cause: Throwable? = null) : Exception(message, cause) {

    /**
     * Retries network, timeout, SSL, I/O, bad-size and bad-HTTP-response codes; cancellation,
     * checksum, unzip, storage, database and other-exception codes return false.
     */
    fun needRetry(): Boolean = when (code) {
        DOWNLOAD_CODE_ERROR_SOCKET_EXCEPTION -> true
        DOWNLOAD_CODE_ERROR_CONNECT_TIMEOUT -> true
        DOWNLOAD_CODE_ERROR_SOCKET_TIMEOUT -> true
        DOWNLOAD_CODE_ERROR_SSL_EXCEPTION -> true
        DOWNLOAD_CODE_ERROR_IO_EXCEPTION -> true
        DOWNLOAD_CODE_ERROR_UNKNOWN_HOST -> true
        DOWNLOAD_CODE_ERROR_RESPONSE_SIZE_INVALID_EXCEPTION -> true
        DOWNLOAD_CODE_ERROR_RESPONSE_EXCEPTION -> true
        DOWNLOAD_CODE_ERROR_NO_NETWORK -> true
        else -> false
    }

    companion object {

        const val DOWNLOAD_CODE_ERROR_UNKNOWN_HOST = 0
        const val DOWNLOAD_CODE_ERROR_SOCKET_EXCEPTION = 1
        const val DOWNLOAD_CODE_ERROR_CONNECT_TIMEOUT = 2
        const val DOWNLOAD_CODE_ERROR_SOCKET_TIMEOUT = 3
        const val DOWNLOAD_CODE_ERROR_SSL_EXCEPTION = 4
        const val DOWNLOAD_CODE_ERROR_IO_EXCEPTION = 5
        const val DOWNLOAD_CODE_ERROR_CANCELED = 6
        const val DOWNLOAD_CODE_ERROR_CANCELED_INSIDE = 7
        const val DOWNLOAD_CODE_ERROR_OTHER_EXCEPTION = 9

        const val DOWNLOAD_CODE_ERROR_RESPONSE_SIZE_INVALID_EXCEPTION = 10

        const val DOWNLOAD_CODE_ERROR_MD5_VERIFY = 11

        const val DOWNLOAD_CODE_ERROR_UNZIP = 12

        const val DOWNLOAD_CODE_ERROR_ACCESS_STORAGE = 13

        const val DOWNLOAD_CODE_ERROR_ACCESS_DATABASE = 14

        const val DOWNLOAD_CODE_ERROR_NO_NETWORK = 15

        const val DOWNLOAD_CODE_ERROR_RESPONSE_EXCEPTION = 16

        const val DOWNLOAD_CODE_SUCCESS = 0

        /**
         * Connectivity is checked before the type, so any Throwable raised while offline becomes a
         * no-network error; for example, a SocketTimeoutException while online maps to code 3, and
         * needRetry returns true.
         */
        fun transformException(tr: Throwable): DownloadException = if (NetworkUtils.isNetworkAvailable(AppGlobals.appContext)) {
            // Branches are tried top to bottom, so the specific IOException subclasses must stay
            // above the generic IOException case or they would all collapse into code 5; an
            // existing DownloadException passes through unchanged.
            when (tr) {
                is DownloadException -> tr
                is ConnectTimeoutException -> {
                    DownloadException(DOWNLOAD_CODE_ERROR_CONNECT_TIMEOUT, "Connect TimeOut!Msg:${tr.message}", tr)
                }
                is SocketTimeoutException -> {
                    DownloadException(DOWNLOAD_CODE_ERROR_SOCKET_TIMEOUT, "Socket TimeOut! Msg:${tr.message}", tr)
                }
                is SocketException -> {
                    DownloadException(DOWNLOAD_CODE_ERROR_SOCKET_EXCEPTION, "Socket Exception! Msg:${tr.message}", tr)
                }
                is SSLException -> {
                    DownloadException(DOWNLOAD_CODE_ERROR_SSL_EXCEPTION, "SSL Exception! Msg:${tr.message}", tr)
                }
                is UnknownHostException -> {
                    DownloadException(DOWNLOAD_CODE_ERROR_UNKNOWN_HOST, "Unknown Host! Msg: ${tr.message}", tr)
                }
                is IOException -> {
                    DownloadException(DOWNLOAD_CODE_ERROR_IO_EXCEPTION, "IOException! Msg:${tr.message}", tr)
                }
                else -> DownloadException(DOWNLOAD_CODE_ERROR_OTHER_EXCEPTION, "Other Exception! Msg:${tr.message}", tr)
            }
        } else {
            // The original throwable is not attached here, so the result has no cause.
            DownloadException(DOWNLOAD_CODE_ERROR_NO_NETWORK, "No Network")
        }

        fun storageException(): DownloadException = DownloadException(DOWNLOAD_CODE_ERROR_ACCESS_STORAGE, "Access Storage Exception")

        /**
         * Code 16 is retryable, so any rejected HTTP status makes needRetry return true.
         */
        fun httpCodeException(httpCode: Int): DownloadException = DownloadException(DOWNLOAD_CODE_ERROR_RESPONSE_EXCEPTION, "Http Code Invalid, Code: $httpCode")

        fun cancelException(): DownloadException = DownloadException(DOWNLOAD_CODE_ERROR_CANCELED, "Canceled")

        fun cancelInsideException(): DownloadException = DownloadException(DOWNLOAD_CODE_ERROR_CANCELED_INSIDE, "Canceled Inside")

        fun responseSizeInvalid(msg: String): DownloadException = DownloadException(DOWNLOAD_CODE_ERROR_RESPONSE_SIZE_INVALID_EXCEPTION, msg)

    }
}
