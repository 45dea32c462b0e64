/*
 * Singleton () -> Unit with an empty invoke; calling it changes no state.
 */
package tv.athena.util.image

object ImageUtilsNoOp5 : Function0<Unit> {
    override fun invoke() {
    }
}
