package gs.template.edit.videoeditor.component

/**
 * A step that works on one kind of input row by itself (handleBySelf) and then passes the row on
 * with dispatch.
 */
abstract class BaseInputHandler<T : InputComponent<*>> : StepHandler<T>() {

    internal abstract fun handleBySelf(component: T, listener: OnHandleListener)

    override fun process(component: T, listener: OnHandleListener) = handleBySelf(component, listener)
}
