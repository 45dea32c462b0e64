/*
 * AppBarLayout behavior that rewrites the consumed flag of nested flings before handing them to
 * the standard behavior.
 */
package gs.template.list.home.materialdetail;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ScrollingView;
import android.util.AttributeSet;
import android.view.View;

/**
 * 功能：根据滚动方向和滚动位置决定AppBarLayout是否消费fling。
 */
public final class FlingBehavior extends AppBarLayout.Behavior {

    @Override
    public boolean onNestedFling(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, float vX, float vY, boolean consumed) {
        return handleNestedFling(coordinatorLayout, child, target, vX, vY, consumed);
    }


    public FlingBehavior() {
        super();
    }

    public FlingBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean handleNestedFling(CoordinatorLayout coordinatorLayout, AppBarLayout appBarLayout, View target, final float velocityX, final float velocityY, boolean consumed) {

        if (target instanceof ScrollingView) {

            ScrollingView scrollingView = (ScrollingView) target;
            // For scrolling targets the caller's flag is replaced: it is false only when velocityY
            // is zero or negative and the vertical scroll offset is 0, so vY -500 at offset 120
            // gives true. Other targets keep the caller's value.
            consumed = velocityY > 0f || scrollingView.computeVerticalScrollOffset() > 0;
        }
        return super.onNestedFling(coordinatorLayout, appBarLayout, target, velocityX, velocityY, consumed);
    }
}
