/*
 * Stateless singleton usable wherever a () -> Unit is expected; invoking it does nothing.
 */
package tv.athena.util.image

object ImageUtilsNoOp2 : Function0<Unit> {
    override fun invoke() {
    }
}
