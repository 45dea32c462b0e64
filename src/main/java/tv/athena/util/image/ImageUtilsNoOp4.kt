/*
 * Zero-argument function object that returns Unit and performs no work when invoked.
 */
package tv.athena.util.image

object ImageUtilsNoOp4 : Function0<Unit> {
    override fun invoke() {
    }
}
