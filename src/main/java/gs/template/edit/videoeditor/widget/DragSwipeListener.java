package gs.template.edit.videoeditor.widget;

import android.view.View;

/**
 * What a list whose items can be dragged into another order answers and is told (ItemDragCallback).
 */
public interface DragSwipeListener {
    boolean canSwap(int from, int to);

    void swap(int from, int to);

    boolean canStartDrag(int position, View itemView);

    void onDragStart(int position, View itemView);

    void onDragEnd(int position, View itemView);
}
