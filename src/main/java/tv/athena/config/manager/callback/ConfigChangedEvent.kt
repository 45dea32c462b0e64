package tv.athena.config.manager.callback

import java.util.LinkedList

/**
 * Posted on Sly when a refresh changed, added or removed keys of a bssCode.
 */
class ConfigChangedEvent(val bssCode: String, val changedKeys: LinkedList<String>) {

    fun isKeyChanged(bssCode: String, key: String): Boolean = this.bssCode == bssCode && changedKeys.contains(key)
}
