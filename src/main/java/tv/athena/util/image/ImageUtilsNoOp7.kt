/*
 * Singleton zero-argument callback whose empty invoke simply returns Unit each time.
 */
package tv.athena.util.image

object ImageUtilsNoOp7 : Function0<Unit> {
    override fun invoke() {
    }
}
