// Stand-in for material's HeaderBehavior/AppBarLayout.BaseBehavior fling state (library internal): only the members the code calls.
package app.widget;

import android.view.View;
import android.widget.OverScroller;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Only shouldLift has logic here: true when the child can scroll up or has scrolled.
 */
public class HeaderScrollBehavior {
    public OverScroller scroller;

    public void setHeaderOffset(CoordinatorLayout parent, View header, int offset) {
    }

    public void C(CoordinatorLayout parent, AppBarLayout appBarLayout) {
    }

    public static View z(CoordinatorLayout parent) {
        return null;
    }

    public boolean shouldLift(View scrollingChild) {
        return scrollingChild != null && (scrollingChild.canScrollVertically(-1) || scrollingChild.getScrollY() > 0);
    }
}
