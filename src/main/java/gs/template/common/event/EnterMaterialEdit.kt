package gs.template.common.event

/**
 * Event: a template is being opened in the editor; needPay tells whether it is a paid one.
 */
class EnterMaterialEdit(private val needPay: Boolean) {
    fun isNeedPay(): Boolean = needPay
}
