/*
 * Lets RecyclerView items be reordered by long-press drag, while a DragSwipeListener decides which
 * drags and moves are allowed. ItemTouchHelper calls onSelectedChanged when a drag begins, onMove
 * each time the dragged item crosses another, and clearView on drop. Each call is forwarded to the
 * listener by adapter position and item view. Pickup scales the item to 1.2 and drop scales it
 * back to 1, each over 100 ms.
 */
package gs.template.edit.videoeditor.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class ItemDragCallback extends ItemTouchHelper.Callback {
    /**
     * Every callback below uses this without a null check, so it must be non-null.
     */
    private final DragSwipeListener listener;

    public ItemDragCallback(DragSwipeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
    	// Allows left and right drag only, and the 0 means no swipe directions; vertical drags
    	// never reach onMove.
    	return makeMovementFlags(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        boolean canSwap = listener.canSwap(source.getAdapterPosition(), target.getAdapterPosition());
        if (!canSwap) {
            // A refusal leaves the adapter untouched and tells ItemTouchHelper that no move
            // happened.
            return false;
        }
        listener.swap(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {}

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // With swipe disabled, any non-idle state is a drag; at idle the holder may be null, and
        // this branch is the only one that reads it.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            boolean canStart = listener.canStartDrag(viewHolder.getAdapterPosition(), viewHolder.itemView);
            if (!canStart) {
                // A refused drag returns before onDragStart, the scale-up and the super call.
                return;
            }
            listener.onDragStart(viewHolder.getAdapterPosition(), viewHolder.itemView);

            ObjectAnimator scaleX = ObjectAnimator.ofFloat(viewHolder.itemView, "scaleX", 1f, 1.2f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(viewHolder.itemView, "scaleY", 1f, 1.2f);
            AnimatorSet show = new AnimatorSet();
            show.setDuration(100);
            show.playTogether(scaleX, scaleY);
            show.start();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        viewHolder.itemView.setAlpha(1.0f);

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(viewHolder.itemView, "scaleX", 1.2f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(viewHolder.itemView, "scaleY", 1.2f, 1f);
        AnimatorSet show = new AnimatorSet();
        show.setDuration(100);
        show.playTogether(scaleX, scaleY);
        show.start();

        // Runs as soon as the animators start, not when they finish, so the view may still be
        // scaling when the listener runs.
        listener.onDragEnd(viewHolder.getAdapterPosition(), viewHolder.itemView);
    }
}
