package gs.template.edit.videoeditor.event

import tv.athena.core.sly.SlyMessage

/**
 * Memory of the device to show on the debug panel: available and total, in bytes.
 */
class MemoryShowEvent(private val availableMemory: Long, private val totalMemory: Long) : SlyMessage {
    fun getAvailableMemory(): Long = availableMemory

    fun getTotalMemory(): Long = totalMemory
}
