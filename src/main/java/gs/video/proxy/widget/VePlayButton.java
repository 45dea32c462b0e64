/*
 * An image view whose background starts as the play selector drawable: both constructors call
 * pause(), which sets it, and callers can call pause() again to restore it.
 */
package gs.video.proxy.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import gs.video.proxy.R;

public class VePlayButton extends AppCompatImageView {
    public VePlayButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        pause();
    }

    public VePlayButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        pause();
    }

    public void pause() {
        setBackgroundResource(R.drawable.ve_video_click_play_selector);
    }

}
