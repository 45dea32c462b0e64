package tv.athena.util.digest

import java.security.MessageDigest

/**
 * MD5 digests.
 */
object Md5Utils {

    /** Lower-case hex MD5 of the text's UTF-8 bytes. */
    @JvmStatic
    fun getMD5String(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
