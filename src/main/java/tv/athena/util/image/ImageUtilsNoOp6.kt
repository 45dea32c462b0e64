/*
 * Stateless Function0 singleton; its invoke returns Unit without doing anything.
 */
package tv.athena.util.image

object ImageUtilsNoOp6 : Function0<Unit> {
    override fun invoke() {
    }
}
