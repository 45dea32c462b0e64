/*
 * Picks a direct server IP from the upper-cased server country code, falling back to the BR
 * address for unknown codes; needIPDirect returns false.
 */
package gs.template.util.http

import gs.template.util.CommonUtils
import java.util.Locale

object IPDirectManager {
    const val TAG = "IPDirectManager"

    const val IP_IN = "203.0.113.3"
    const val IP_BR = "203.0.113.1"
    const val IP_ID = "203.0.113.2"

    fun ip(): String = when (CommonUtils.getServerCountry().toUpperCase(Locale.ENGLISH)) {
        "IN" -> IP_IN
        "BR" -> IP_BR
        "ID" -> IP_ID
        else -> {
            IP_BR
        }
    }

    fun needIPDirect() = false


}
