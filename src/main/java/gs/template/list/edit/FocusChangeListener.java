/*
 * Copies every focus gain or loss into the activity's hasFocus flag; activity must be assigned
 * before callbacks arrive.
 */
package gs.template.list.edit;

import android.view.View;

class FocusChangeListener implements View.OnFocusChangeListener{
    MaterialEditActivity activity;

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        activity.hasFocus = hasFocus;
    }
}
