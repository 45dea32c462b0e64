package gs.template.edit.videoeditor.component;

import gs.template.edit.videoeditor.media.VideoEditException;

/**
 * Follows a chain of steps (StepHandler) run over an input row before the result is made.
 */
public interface OnHandleListener {
    boolean isCanceled();

    void onCancel();

    /** The last step finished with the row; passFlag is what the steps passed along. */
    void execute(InputComponent component, StepHandler handler, boolean passFlag);

    void onError(InputComponent component, VideoEditException e);
}
