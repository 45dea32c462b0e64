package gs.template.edit.resourceselector.resource

/**
 * Where a picker request comes from (passed as the picker's "from" extra).
 */
object ResourceConfig {
    const val FROM_MAGIC_DANCE = "magic_dance"
}
