package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * The app's tab layout (home categories, search tabs): a TabLayout whose tabs' title views can be restyled. It
 * lives in TabLayout's package to reach the view of a tab.
 */
public class InheritedTabLayout extends TabLayout {

    public InheritedTabLayout(Context context) {
        super(context);
    }

    public InheritedTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InheritedTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The title view of tab index, or null when there is no such tab or it shows no title view. */
    public TextView getTabTextView(int index) {
        Tab tab = getTabAt(index);
        if (tab == null || tab.view == null) {
            return null;
        }
        for (int i = 0; i < tab.view.getChildCount(); i++) {
            View child = tab.view.getChildAt(i);
            if (child instanceof TextView && child.getVisibility() != View.GONE) {
                return (TextView) child;
            }
        }
        return null;
    }
}
