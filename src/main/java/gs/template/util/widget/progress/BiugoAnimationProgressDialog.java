package gs.template.util.widget.progress;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import gs.template.util.R;

/**
 * The progress dialog with a spinning animation and a place for an ad (getAdContainer), shown
 * when the ad puts a view in it.
 */
public class BiugoAnimationProgressDialog extends BiugoProgressDialog {

    private final ViewGroup adContainer;

    public BiugoAnimationProgressDialog(Activity activity) {
        super(activity);
        dialog.findViewById(R.id.util_dialog_spinner).setVisibility(View.VISIBLE);
        adContainer = dialog.findViewById(R.id.util_dialog_ad_container);
        adContainer.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                adContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                adContainer.setVisibility(adContainer.getChildCount() > 1 ? View.VISIBLE : View.GONE);
            }
        });
    }

    public ViewGroup getAdContainer() {
        return adContainer;
    }
}
