/*
 * Three recording states; fromOrdinal maps 0–2 back to a state and returns NONE for any other
 * value, such as 5.
 */
package gs.template.edit.videoeditor.record

enum class RecordState {
    NONE, RECORDING, FINISH;

    companion object {
        fun fromOrdinal(ordinal: Int): RecordState = when (ordinal) {
            0 -> NONE
            1 -> RECORDING
            2 -> FINISH
            else -> NONE
        }
    }
}
