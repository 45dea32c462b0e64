/*
 * The Builder fills a Bundle that becomes the fragment's arguments, and the lifecycle methods read
 * their settings from there. onCreate applies the style and cancelability. onCreateView picks the
 * spinner or the bar, wires the close button and replays the stored progress. onStart sizes the
 * window. Progress and its text are kept in fields, so they may be set before the view exists.
 */
package gs.template.util.widget.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import gs.template.util.R;
import gs.template.util.log.MLog;

/**
 * A loading dialog: a spinner (indeterminate) or a progress bar with the percentage, a text, and
 * optionally a close button. Its settings come from the Builder through the arguments.
 */
public class ProgressLoadingDialog extends BaseDialogFragment {

    private static final String ARG_TEXT = "text";
    private static final String ARG_WIDTH = "width";
    private static final String ARG_HEIGHT = "height";
    private static final String ARG_INDETERMINATE = "indeterminate";
    private static final String ARG_CANCELABLE = "cancelable";
    private static final String ARG_CANCELED_OUTSIDE = "canceledOnTouchOutside";
    private static final String ARG_CLOSE_BUTTON = "showCloseButton";
    private static final String ARG_TRANSPARENT = "transparentBackground";

    /**
     * A cancel by back, an outside tap or the close button reports onCancel, then onDismiss as the
     * dialog closes; hide alone reports only onDismiss.
     */
    public interface DialogListener {
        void onDismiss();

        void onCancel();
    }

    private DialogListener listener;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Last value given to setProgress, kept so onCreateView can show it and updateText can print
     * the percentage.
     */
    private float progress;
    private String progressText;

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    /**
     * progress from 0 to 1.
     */
    public void setProgress(float progress) {
        setProgress(progress, true);
    }

    public void setProgress(float progress, boolean animate) {
        this.progress = progress;
        if (progressBar != null) {
            // Fraction to whole percent, e.g. 0.456 gives 45.6, which rounds to 46.
            int value = Math.round(progress * 100);
            // The animated overload exists only from API 24, so older devices jump straight to the
            // value.
            if (animate && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                progressBar.setProgress(value, true);
            } else {
                progressBar.setProgress(value);
            }
            // Only refreshed while the view exists; otherwise the value waits in the field for
            // onCreateView.
            updateText();
        }
    }

    public void setProgressText(String text) {
        progressText = text;
        updateText();
    }

    private void updateText() {
        if (textView == null) {
            return;
        }
        Bundle args = getArguments();
        String text = progressText != null ? progressText : args.getString(ARG_TEXT);
        if (args.getBoolean(ARG_INDETERMINATE)) {
            textView.setText(text);
        } else {
            int percent = Math.round(progress * 100);
            // Example: text "Saving" at 0.3 shows "Saving 30%", and no text shows only "30%";
            // spinner mode shows the text alone.
            textView.setText(TextUtils.isEmpty(text) ? percent + "%" : text + " " + percent + "%");
        }
    }

    public void show(FragmentActivity activity, String tag) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        show(activity.getSupportFragmentManager(), tag);
    }

    public void hide() {
        // Allows state loss, so hiding after the activity has saved its state does not throw.
        dismissAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.util_transparent_dialog);
        // Cancelable defaults to true when the Builder never set it.
        setCancelable(getArguments().getBoolean(ARG_CANCELABLE, true));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.util_progress_loading_dialog, container, false);
        boolean indeterminate = args.getBoolean(ARG_INDETERMINATE);
        // Only one of the spinner and the bar is visible, chosen by the indeterminate flag, which
        // is false when unset.
        view.findViewById(R.id.util_progress_spinner).setVisibility(indeterminate ? View.VISIBLE : View.GONE);
        progressBar = view.findViewById(R.id.util_progress_bar);
        progressBar.setVisibility(indeterminate ? View.GONE : View.VISIBLE);
        textView = view.findViewById(R.id.util_progress_text);
        View close = view.findViewById(R.id.util_progress_close);
        // The close button reports onCancel itself, because hide dismisses rather than cancels and
        // the dialog's own onCancel does not run.
        if (args.getBoolean(ARG_CLOSE_BUTTON)) {
            close.setVisibility(View.VISIBLE);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCancel();
                    }
                    hide();
                }
            });
        }
        if (args.getBoolean(ARG_TRANSPARENT)) {
            view.setBackgroundColor(Color.TRANSPARENT);
        }
        // Replays the stored progress without animation, so a value set before the view existed
        // shows at once.
        setProgress(progress, false);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            Bundle args = getArguments();
            dialog.setCanceledOnTouchOutside(args.getBoolean(ARG_CANCELED_OUTSIDE, true));
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            int width = args.getInt(ARG_WIDTH, 0);
            int height = args.getInt(ARG_HEIGHT, 0);
            // A width or height of 0 or less, including an unset one, means wrap content; positive
            // values are pixels.
            dialog.getWindow().setLayout(width > 0 ? width : ViewGroup.LayoutParams.WRAP_CONTENT,
                    height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onDestroyView() {
        // Cleared so setProgress and updateText skip their view work while no view exists.
        progressBar = null;
        textView = null;
        super.onDestroyView();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        MLog.info(TAG, "ProgressLoadingDialog canceled");
        if (listener != null) {
            listener.onCancel();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss();
        }
    }

    /**
     * Each setter writes straight into the Bundle and build copies it, so later setter calls do
     * not change dialogs already built.
     */
    public static class Builder {
        private final Bundle args = new Bundle();

        public Builder text(String text) {
            args.putString(ARG_TEXT, text);
            return this;
        }

        public Builder width(int width) {
            args.putInt(ARG_WIDTH, width);
            return this;
        }

        public Builder height(int height) {
            args.putInt(ARG_HEIGHT, height);
            return this;
        }

        public Builder indeterminate(boolean indeterminate) {
            args.putBoolean(ARG_INDETERMINATE, indeterminate);
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            args.putBoolean(ARG_CANCELABLE, cancelable);
            return this;
        }

        public Builder canceledOnTouchOutside(boolean canceled) {
            args.putBoolean(ARG_CANCELED_OUTSIDE, canceled);
            return this;
        }

        public Builder showCloseButton(boolean show) {
            args.putBoolean(ARG_CLOSE_BUTTON, show);
            return this;
        }

        public Builder transparentBackground(boolean transparent) {
            args.putBoolean(ARG_TRANSPARENT, transparent);
            return this;
        }

        public ProgressLoadingDialog build() {
            ProgressLoadingDialog dialog = new ProgressLoadingDialog();
            dialog.setArguments(new Bundle(args));
            return dialog;
        }
    }
}
