package gs.template.edit.videoeditor.detector

/**
 * Shakes of the device.
 */
class ShakeDetector {
    interface ShakeListener {
        fun onShake()
    }
}
