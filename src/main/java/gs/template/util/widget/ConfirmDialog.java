/*
 * Shows a confirm/cancel dialog fragment whose look and callbacks come from a Parcelable Builder.
 * Builder.build() stores the builder in the fragment arguments. onCreate reads it back and picks
 * the style, onCreateView inflates the layout and fills the title, content and buttons from it,
 * and onStart sizes the window and applies the cancel and full-screen settings. Both buttons run
 * their listener and then hide(), which dismisses with state loss allowed. The builder must reach
 * the fragment through build(), since every later step reads the builder field.
 */
package gs.template.util.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.StyleRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import gs.template.util.R;
import gs.template.util.log.MLog;

public class ConfirmDialog extends DialogFragment {

    /**
     * Set from the arguments in onCreate. Every later lifecycle step reads it without a null
     * check; only setStyle checks for null.
     */
    private Builder builder;

    private TextView tvTitle, tvContent, tvConfirm, tvCancel;
    private View divider;

    /**
     * Optional; checked for null in onDismiss before it is called.
     */
    private DismissListener dismissListener;

    /**
     * The builder travels in the arguments Bundle under ARG_BUILDER, so a fragment the framework
     * recreates still finds its configuration there. The key must match the one read in initArgs.
     */
    private static ConfirmDialog newInstance(Builder builder) {
        ConfirmDialog confirmDialog = new ConfirmDialog();
        Bundle args = new Bundle();
        args.putParcelable("ARG_BUILDER", builder);
        confirmDialog.setArguments(args);
        return confirmDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read before setStyle, because setStyle returns early while builder is
        // still null.
        initArgs();
        setStyle();
    }

    @Override
    public void onActivityCreated(Bundle arg0) {
        // onGetLayoutInflater is where DialogFragment builds its dialog. Calling it when none
        // exists yet gives super.onActivityCreated a dialog to place the inflated view in.
        if (getDialog() == null) {
            onGetLayoutInflater(arg0);
        }
        super.onActivityCreated(arg0);
    }


    private void setStyle() {
        if (builder == null) return;
        // A styleId of 0, the Builder default, selects the library's confirmDialog style. Either
        // way the window has no title bar.
        if (builder.styleId != 0) {
            setStyle(STYLE_NO_TITLE, builder.styleId);
        } else {
            setStyle(STYLE_NO_TITLE, R.style.confirmDialog);
        }
    }

    private void initArgs() {
        // Throws if the fragment was created without arguments, so instances should come from
        // Builder.build().
        builder = getArguments().getParcelable("ARG_BUILDER");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Applies the immersive flags as soon as the dialog exists; onStart applies them again
        // after the window is shown.
        showFullScreen();

        View view = inflater.inflate(R.layout.layout_confirm_dialog, container, false);
        initView(view);
        return view;
    }

    private void showFullScreen() {
        // Returns quietly when there is no dialog or window, e.g. when the fragment is not shown
        // as a dialog.
        if (getDialog() == null || getDialog().getWindow() == null) return;
        if (builder.showFullScreen) {
            // Sticky immersive mode with the navigation bar hidden and a stable layout, so content
            // does not jump when the bars briefly reappear.
            getDialog().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    private void initView(View view) {
        divider = view.findViewById(R.id.divider);

        tvCancel = view.findViewById(R.id.tv_cancel);
        // A null or empty cancel text keeps whatever text the layout defines.
        if (!TextUtils.isEmpty(builder.cancel))
            tvCancel.setText(builder.cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before the dialog is dismissed.
                if (builder.cancelListener != null) {
                    builder.cancelListener.onCancel();
                }
                hide();
            }
        });
        // Hiding either button also hides the shared divider, leaving the remaining button with no
        // separator.
        if (builder.hideCancel) {
            tvCancel.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }

        tvConfirm = view.findViewById(R.id.tv_confirm);
        if (!TextUtils.isEmpty(builder.confirm))
            tvConfirm.setText(builder.confirm);
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (builder.confirmListener != null) {
                    builder.confirmListener.onConfirm();
                }
                hide();
            }
        });
        if (builder.hideConfirm) {
            tvConfirm.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }

        tvTitle = view.findViewById(R.id.tv_title);
        tvContent = view.findViewById(R.id.tv_content);
        // A null or empty title hides the title view entirely rather than showing a blank line.
        if (!TextUtils.isEmpty(builder.title)) {
            tvTitle.setText(builder.title);
        } else {
            tvTitle.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(builder.content)) {
            // With parseContentHtml the content is rendered as HTML, so tags such as <b> become
            // styling instead of literal text.
            if (builder.parseContentHtml) {
                tvContent.setText(Html.fromHtml(builder.content));
            } else {
                tvContent.setText(builder.content);
            }
        } else {
            tvContent.setVisibility(View.GONE);
        }

        // Selection is set even when the content view is hidden.
        tvContent.setTextIsSelectable(builder.canSelectText);
    }

    @Override
    public void onStart() {
        Dialog dialog = getDialog();
        // The window is made non-focusable before super.onStart shows it. Focus is given back only
        // after the immersive flags are reapplied, so showing the dialog does not bring the system
        // bars back.
        if (builder.showFullScreen && dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        super.onStart();
        if (dialog != null) {
            // Fixed width of 280 dp; at a density of 3.0 this is 840 px. The height wraps the
            // content.
            int width = dpToPx(280);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            // canceledOnTouchOutside drives both calls, so when it is false the back key cannot
            // cancel the dialog either. It defaults to true.
            dialog.setCancelable(builder.canceledOnTouchOutside);
            dialog.setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
            if (builder.showFullScreen) {
                showFullScreen();
                if (dialog.getWindow() != null) {
                    dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                }
            }
        }
    }

    public void show(FragmentActivity activity) {
        show(activity, "ConfirmDialog");
    }

    public void show(FragmentActivity activity, String tag) {
        // Does nothing for a null or finishing activity. Any exception from the fragment manager,
        // such as showing after state is saved, is logged instead of thrown.
        if (activity == null || activity.isFinishing()) return;
        try {
            show(activity.getSupportFragmentManager(), tag);
        } catch (Exception e) {
            MLog.error("ConfirmDialog", "show failed", e);
        }
    }

    /**
     * Uses the fragment's child fragment manager, so the dialog belongs to that fragment. A null
     * fragment raises an exception inside the try, and it is logged.
     */
    public void show(Fragment fragment) {
        try {
            show(fragment.getChildFragmentManager(), "ConfirmDialog");
        } catch (Exception e) {
            MLog.error("ConfirmDialog", "show failed", e);
        }
    }

    /**
     * Allows state loss, so a button tap after the host has saved its state still closes the
     * dialog instead of throwing.
     */
    public void hide() {
        try {
            dismissAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) dismissListener.onDismiss();
    }

    /**
     * Uses the system display density, not the context's. 280 dp at a density of 2.75 gives 770
     * px, with the fraction truncated.
     */
    private int dpToPx(int dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    public interface DismissListener {
        void onDismiss();
    }


    /**
     * Holds every option of the dialog and is Parcelable so it can live in the fragment arguments.
     * Each setter returns this for chaining.
     */
    public static class Builder implements Parcelable {

        private String title;
        private String content;
        private boolean hideConfirm;
        private boolean hideCancel;
        private boolean parseContentHtml;
        private String confirm;
        private String cancel;
        /**
         * True by default, so the dialog can be cancelled by the back key and by an outside touch
         * unless this is turned off.
         */
        private boolean canceledOnTouchOutside = true;
        /**
         * 0 means no custom style; setStyle then uses the library default.
         */
        private int styleId;
        private ConfirmListener confirmListener;
        private CancelListener cancelListener;
        private boolean showFullScreen;
        private boolean canSelectText = false;

        public Builder() {
        }

        public Builder showFullScreen(boolean showFullScreen) {
            this.showFullScreen = showFullScreen;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder content(String content) {
            this.content = content;
            return this;
        }

        public Builder hideCancel(boolean hideCancel) {
            this.hideCancel = hideCancel;
            return this;
        }

        public Builder hideConfirm(boolean hideConfirm) {
            this.hideConfirm = hideConfirm;
            return this;
        }

        public Builder parseContentHtml(boolean parseContentHtml) {
            this.parseContentHtml = parseContentHtml;
            return this;
        }

        public Builder confirmText(String confirm) {
            this.confirm = confirm;
            return this;
        }

        public Builder cancelText(String cancel) {
            this.cancel = cancel;
            return this;
        }

        public Builder confirmListener(ConfirmListener confirmListener) {
            this.confirmListener = confirmListener;
            return this;
        }

        public Builder cancelListener(CancelListener cancelListener) {
            this.cancelListener = cancelListener;
            return this;
        }

        public Builder style(@StyleRes int styleId) {
            this.styleId = styleId;
            return this;
        }

        public Builder canceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder canSelectText(boolean canSelectText) {
            this.canSelectText = canSelectText;
            return this;
        }

        public ConfirmDialog build() {
            return ConfirmDialog.newInstance(this);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Field order here must match the Parcel constructor exactly, since the parcel is read
         * back by position. Booleans are written as single bytes of 0 or 1.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.title);
            dest.writeString(this.content);
            dest.writeByte((byte) (this.hideConfirm ? 1 : 0));
            dest.writeByte((byte) (this.hideCancel ? 1 : 0));
            dest.writeByte((byte) (this.parseContentHtml ? 1 : 0));
            dest.writeString(this.confirm);
            dest.writeString(this.cancel);
            dest.writeByte((byte) (this.canceledOnTouchOutside ? 1 : 0));
            dest.writeInt(this.styleId);
            // writeParcelable records the listener's class name and then calls its writeToParcel,
            // which for these listener interfaces writes nothing by default.
            dest.writeParcelable(this.confirmListener, flags);
            dest.writeParcelable(this.cancelListener, flags);
            dest.writeByte((byte) (this.showFullScreen ? 1 : 0));
            dest.writeByte((byte) (this.canSelectText ? 1 : 0));
        }

        /**
         * Its class loader is passed to readParcelable when the confirm listener is read back.
         */
        private interface ConfirmMarker {
        }

        @SuppressLint("ParcelCreator")
        public interface ConfirmListener extends Parcelable, ConfirmMarker {
            void onConfirm();

            @Override
            default int describeContents() {
                return 0;
            }

            @Override
            default void writeToParcel(Parcel dest, int flags) {
            }
        }

        /**
         * Its class loader is passed to readParcelable when the cancel listener is read back.
         */
        private interface CancelMarker {
        }

        @SuppressLint("ParcelCreator")
        public interface CancelListener extends Parcelable, CancelMarker {
            void onCancel();

            @Override
            default int describeContents() {
                return 0;
            }

            @Override
            default void writeToParcel(Parcel dest, int flags) {
            }
        }

        /**
         * Used when the arguments Bundle is unparcelled, to rebuild the Builder through the
         * private Parcel constructor.
         */
        public static final Parcelable.Creator<Builder> CREATOR = new Parcelable.Creator<Builder>() {
            @Override
            public Builder createFromParcel(Parcel source) {
                return new Builder(source);
            }

            @Override
            public Builder[] newArray(int size) {
                return new Builder[size];
            }
        };

        /**
         * Reads the fields in the order writeToParcel wrote them; any byte other than 0 counts as
         * true.
         */
        private Builder(Parcel in) {
            this.title = in.readString();
            this.content = in.readString();
            this.hideConfirm = in.readByte() != 0;
            this.hideCancel = in.readByte() != 0;
            this.parseContentHtml = in.readByte() != 0;
            this.confirm = in.readString();
            this.cancel = in.readString();
            this.canceledOnTouchOutside = in.readByte() != 0;
            this.styleId = in.readInt();
            // If reading a listener fails, the failure is logged, that listener stays null, and
            // reading goes on.
            try {
                this.confirmListener = in.readParcelable(ConfirmMarker.class.getClassLoader());
            } catch (Throwable throwable) {
                MLog.error("ComfirmDialog", Log.getStackTraceString(throwable));
            }
            try {
                this.cancelListener = in.readParcelable(CancelMarker.class.getClassLoader());
            } catch (Throwable throwable) {
                MLog.error("ComfirmDialog", Log.getStackTraceString(throwable));
            }
            // These two are read after the listeners, matching their position in writeToParcel.
            this.showFullScreen = in.readByte() != 0;
            this.canSelectText = in.readByte() != 0;
        }
    }


}
