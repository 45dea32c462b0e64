/*
 * Singleton zero-argument function whose invoke does nothing and returns Unit.
 */
package tv.athena.util.image

object ImageUtilsNoOp1 : Function0<Unit> {
    override fun invoke() {
    }
}
