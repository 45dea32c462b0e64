/*
 * Singleton Function0 whose invoke has an empty body, so calling it has no effect.
 */
package tv.athena.util.image

object ImageUtilsNoOp3 : Function0<Unit> {
    override fun invoke() {
    }
}
