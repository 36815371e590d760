/*
 * Makes a floating action button inside a CoordinatorLayout hide when content scrolls down and
 * reappear when it scrolls up. onStartNestedScroll claims vertical scrolls so that onNestedScroll
 * receives them, and onNestedScroll reacts to the sign of the consumed vertical distance.
 */
package ir.mivinor.ostadyar.others;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

public class ScrollAwareFABBehavior extends FloatingActionButton.Behavior {

    /**
     * CoordinatorLayout creates behaviors named in a layout attribute through this two-argument
     * constructor by reflection, which is why the unused warning is suppressed.
     */
    @SuppressWarnings("unused")
    public ScrollAwareFABBehavior(Context context, AttributeSet attrs) {
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, FloatingActionButton fab,
                                       @NonNull View directTargetChild, @NonNull View target, int axes, int type) {
        try {
            // axes is a bit mask, so this matches only purely vertical scrolls; other axes fall
            // back to the default behavior.
            if (axes == ViewCompat.SCROLL_AXIS_VERTICAL)
                return true;
            if (!super.onStartNestedScroll(coordinatorLayout, fab, directTargetChild, target, axes, type))
                return false;
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    @Override
    public void onNestedScroll(@NonNull final CoordinatorLayout coordinatorLayout,
                               @NonNull final FloatingActionButton child, @NonNull final View target,
                               final int dxConsumed, final int dyConsumed, final int dxUnconsumed, final int dyUnconsumed, final int type) {
        try {
            super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
            if (dyConsumed > 0 && child.getVisibility() == View.VISIBLE) {
                child.hide(new FloatingActionButton.OnVisibilityChangedListener() {
                    @Override
                    public void onShown(FloatingActionButton fab) {
                        super.onShown(fab);
                    }

                    @Override
                    public void onHidden(FloatingActionButton fab) {
                        super.onHidden(fab);
                        // hide() leaves the button GONE, and CoordinatorLayout skips GONE children
                        // when dispatching nested scrolls, so without INVISIBLE the show branch
                        // below would never run.
                        fab.setVisibility(View.INVISIBLE);
                    }
                });
            } else if (dyConsumed < 0 && child.getVisibility() != View.VISIBLE) {
                child.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
