/*
 * Shows one centered image above one text, both chosen by the current status, over whatever this
 * view covers. The constructor builds the column of views and calls show(). The setters for
 * status, images and texts store the value and call show() again, so the views match the fields
 * after each such call. Status 0 picks the empty pair, status 2 picks the error pair, and any
 * other value hides both.
 */
package gs.template.list.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import gs.template.list.R;

/**
 * A status page over a list: status 0 shows the empty image and text, status 2 the error image and text (by default
 * "loading failed, tap to retry"); a tap anywhere goes to the outer click listener (the callers retry).
 */
public class MultiStatusView extends FrameLayout {
    public static final int STATUS_EMPTY = 0;
    public static final int STATUS_ERROR = 2;

    private final ImageView imageView;
    private final TextView textView;
    /**
     * Starts at 0, so a new view shows the empty pair.
     */
    private int status = STATUS_EMPTY;
    private Drawable emptyImage;
    private Drawable errorImage;
    /**
     * An empty text hides the text view, so the empty state shows no text until setEmptyText is
     * called.
     */
    private String emptyText = "";
    private String errorText;

    public MultiStatusView(Context context) {
        this(context, null);
    }

    public MultiStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The error text defaults to a string resource, and setErrorText replaces it.
        errorText = context.getString(R.string.cui_msv_load_failed_and_retry);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        imageView = new ImageView(context);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(0xFF666666);
        box.addView(imageView);
        box.addView(textView);
        // The column is sized to its content and centered in this frame.
        addView(box, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Runs once here so the views start in the right state before any setter is called; with
        // no empty image and an empty text, both views start hidden.
        show();
    }

    public int getStatus() {
        return status;
    }

    /**
     * Any int is stored, but values other than STATUS_EMPTY and STATUS_ERROR leave both the image
     * and the text hidden.
     */
    public void setStatus(int status) {
        this.status = status;
        show();
    }

    public void setErrorImage(int resId) {
        setErrorImage(ContextCompat.getDrawable(getContext(), resId));
    }

    public void setErrorImage(Drawable drawable) {
        errorImage = drawable;
        show();
    }

    public void setErrorText(String text) {
        errorText = text;
        show();
    }

    public void setEmptyImage(Drawable drawable) {
        emptyImage = drawable;
        show();
    }

    public void setEmptyText(String text) {
        emptyText = text;
        show();
    }

    public void setOuterOnClickListener(View.OnClickListener listener) {
        setOnClickListener(listener);
    }

    /** Drops the images and the click listener. */
    public void release() {
        // The show() call below then hides the image view, since both images are now null; the
        // texts are kept.
        emptyImage = null;
        errorImage = null;
        setOnClickListener(null);
        show();
    }

    private void show() {
        // Example: status 2 with a null errorImage and the default errorText gives a hidden image
        // and a visible text.
        Drawable image = status == STATUS_ERROR ? errorImage : status == STATUS_EMPTY ? emptyImage : null;
        String text = status == STATUS_ERROR ? errorText : status == STATUS_EMPTY ? emptyText : null;
        imageView.setImageDrawable(image);
        imageView.setVisibility(image == null ? GONE : VISIBLE);
        textView.setText(text);
        // GONE is used rather than INVISIBLE, so a missing image or text takes no room and the
        // other one stays centered.
        textView.setVisibility(text == null || text.isEmpty() ? GONE : VISIBLE);
    }
}
