/*
 * Mutable holder for the material being edited and its list position; the item may be null, and
 * the position is 0 until it is set.
 */
package gs.template.list.edit.state;

import gs.template.edit.videoeditor.pojo.MaterialItem;

import io.reactivex.annotations.Nullable;

public class MaterialEditState {

    @Nullable
    private MaterialItem item;

    private int position;

    @Nullable
    public MaterialItem getItem() {
        return item;
    }

    public void setItem(@Nullable MaterialItem item) {
        this.item = item;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
