/*
 * Runs a chain of processing steps over one InputComponent, with each step linked to the next by
 * setNext. execute2 runs a step's process unless the listener reports cancellation. A step moves
 * on by calling dispatch, which passes its passFlag to the next step, or at the end of the chain
 * hands the component, itself and the flag to the listener.
 */
package gs.template.edit.videoeditor.component;

import android.support.annotation.NonNull;

public abstract class StepHandler<T extends InputComponent> {
    public boolean passFlag = false;
    private StepHandler<T> nextHandler;

    abstract void process(@NonNull T component, OnHandleListener listener);

    /**
     * set the next handler
     */
    public StepHandler<T> setNext(StepHandler<T> handler) {
        nextHandler = handler;
        // Returns the handler passed in, so links can be written as a.setNext(b).setNext(c).
        return nextHandler;
    }

    /**
     * 执行当前Handler
     */
    final public void execute2(@NonNull T component, OnHandleListener listener) {
        if (listener.isCanceled()) {
            listener.onCancel();
        } else {
            process(component, listener);
        }
    }

    /**
     * 派发到下一层
     */
    void dispatch(@NonNull T component, OnHandleListener listener) {
        if (listener.isCanceled()) {
            listener.onCancel();
        } else {
            if (nextHandler != null) {
                nextHandler.passFlag = passFlag;
                nextHandler.execute2(component, listener);
            } else {
                listener.execute(component, this, passFlag);
            }
        }
    }

}
