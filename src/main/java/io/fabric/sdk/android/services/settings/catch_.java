package io.fabric.sdk.android.services.settings;

/**
 * Texts and buttons of the prompt that asks whether to send a crash report.
 */
public class catch_ {
    public final String title;
    public final String message;
    public final String sendButtonTitle;
    public final String alwaysSendButtonTitle;
    public final String cancelButtonTitle;
    /** Whether the prompt has a "don't send" button. */
    public final boolean dJS;
    /** Whether the prompt has an "always send" button. */
    public final boolean dJU;

    public catch_(String title, String message, String sendButtonTitle, String alwaysSendButtonTitle,
                  String cancelButtonTitle, boolean showCancelButton, boolean showAlwaysSendButton) {
        this.title = title;
        this.message = message;
        this.sendButtonTitle = sendButtonTitle;
        this.alwaysSendButtonTitle = alwaysSendButtonTitle;
        this.cancelButtonTitle = cancelButtonTitle;
        this.dJS = showCancelButton;
        this.dJU = showAlwaysSendButton;
    }
}
