/*
 * Builds the header's rows from a list of music types and forwards a tap on a type to the
 * registered listener. Each setData call rebuilds all rows, and the listener is read at tap time,
 * so it can be set before or after setData.
 */
package gs.template.list.music.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import gs.template.list.R;
import gs.template.list.music.repo.MusicStoreNavInfo;

import java.util.List;

/**
 * The featured list's header: the store's music types, four to a row; a tap hands the type to the listener.
 */
public class MyMusicNavExpandHeader extends LinearLayout {

    private static final int COLUMNS = 4;

    private OnMusicNavClickListener listener;

    public interface OnMusicNavClickListener {
        void onNavClick(MusicStoreNavInfo navInfo);
    }

    public MyMusicNavExpandHeader(Activity activity) {
        super(activity);
        setOrientation(VERTICAL);
    }

    public void setMusicNavClickListener(OnMusicNavClickListener listener) {
        this.listener = listener;
    }

    public void setData(List<MusicStoreNavInfo> navList) {
        // Old rows are removed first, so a null list leaves the header empty.
        removeAllViews();
        if (navList == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        LinearLayout row = null;
        for (int i = 0; i < navList.size(); i++) {
            final MusicStoreNavInfo navInfo = navList.get(i);
            // Rows start at every multiple of COLUMNS. With 6 types, indexes 0 to 3 fill the first
            // row and 4 and 5 the second, where each item keeps weight 1 of the sum 4, leaving
            // half that row empty.
            if (i % COLUMNS == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                row.setWeightSum(COLUMNS);
                addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            TextView item = (TextView) inflater.inflate(R.layout.music_nav_item, row, false);
            item.setText(navInfo.name);
            item.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onNavClick(navInfo);
                }
            });
            row.addView(item, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
    }
}
