/*
 * An image view that adds no behaviour of its own; both constructors pass straight to
 * AppCompatImageView so it can be used from XML layouts.
 */
package gs.video.proxy.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class PlayrStateView extends AppCompatImageView {

    public PlayrStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayrStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
