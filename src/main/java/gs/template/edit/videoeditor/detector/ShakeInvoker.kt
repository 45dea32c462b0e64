/*
 * Runs the wrapped lambda whenever the shake detector reports a shake.
 */
package gs.template.edit.videoeditor.detector

class ShakeInvoker(private val function: () -> Unit) : ShakeDetector.ShakeListener {
    override fun onShake() {
        function.invoke()
    }

}
