/*
 * Shows a track's cover with a play mark and a progress ring over it. setCoverState takes all
 * input: it loads the image with Glide only when the url differs from the last one, so rebinding
 * the same track keeps the loaded image, and it derives the mark and the ring from the play and
 * prepare states.
 */
package gs.template.list.music.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import gs.template.list.R;
import gs.template.list.music.data.IMusicStoreClient;

/**
 * A track's cover with its play state on top: play mark (activated while the track plays) and a progress ring while a
 * streamed track is being prepared (prepareState 2).
 */
public class MusicConverContainerLayout extends FrameLayout {

    private final ImageView coverView;
    private final ImageView stateView;
    private final View preparingView;
    private String coverUrl;

    public MusicConverContainerLayout(Context context) {
        this(context, null);
    }

    public MusicConverContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.music_cover_container, this, true);
        coverView = findViewById(R.id.music_cover_img);
        stateView = findViewById(R.id.music_cover_state);
        preparingView = findViewById(R.id.music_cover_preparing);
    }

    public void setCoverState(String imgUrl, int prepareState, IMusicStoreClient.PlayState playState) {
        // coverUrl starts as null, so a first call with a null url loads nothing.
        if (!TextUtils.equals(coverUrl, imgUrl)) {
            coverUrl = imgUrl;
            Glide.with(getContext()).load(imgUrl).into(coverView);
        }
        boolean playing = playState == IMusicStoreClient.PlayState.PLAY;
        stateView.setActivated(playing);
        // The ring needs both states: PLAY with prepareState 2 shows it, while prepareState 2 with
        // any other play state hides it.
        preparingView.setVisibility(playing && prepareState == 2 ? VISIBLE : GONE);
    }
}
