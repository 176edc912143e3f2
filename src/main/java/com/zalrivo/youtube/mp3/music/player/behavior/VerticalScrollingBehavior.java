/*
 * Turns CoordinatorLayout nested scroll events into direction-tagged calls for subclasses.
 * onNestedPreScroll reports each vertical move before the scrolling child uses it, and
 * onNestedScroll keeps a running total of what the child could not use in the current direction.
 * onNestedFling reports the fling's direction from its vertical velocity.
 */
package com.zalrivo.youtube.mp3.music.player.behavior;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

/**
 * Turns vertical nested scrolls into directions: 1 when the content scrolls down (dy or velocity
 * positive), -1 when it scrolls up.
 */
public abstract class VerticalScrollingBehavior extends CoordinatorLayout.Behavior<View>
{
    /**
     * Running sum of unconsumed dy, kept only while the direction stays the same.
     */
    private int totalOverScroll;
    private int overScrollDirection;

    public VerticalScrollingBehavior(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public abstract void onVerticalOverScroll(CoordinatorLayout parent, View child, int direction,
            int currentOverScroll, int totalOverScroll);

    public abstract void onDirectionalScroll(CoordinatorLayout parent, View child, View target,
            int dx, int dy, int[] consumed, int scrollDirection);

    protected abstract boolean onDirectionalFling(CoordinatorLayout parent, View child, View target,
            float velocityX, float velocityY, int direction);

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child,
            View directTargetChild, View target, int nestedScrollAxes)
    {
        // Accepting every vertical nested scroll is what makes the coordinator deliver the later
        // pre-scroll, scroll and fling calls.
        return (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target,
            int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed)
    {
        if (dyUnconsumed != 0)
        {
            int direction = dyUnconsumed > 0 ? 1 : -1;
            // A flip of direction restarts the sum. For example, unconsumed dy of 10 then 15 gives
            // totals 10 and 25; a following -5 resets the sum and gives -5.
            if (direction != overScrollDirection)
            {
                totalOverScroll = 0;
                overScrollDirection = direction;
            }
            totalOverScroll += dyUnconsumed;
            onVerticalOverScroll(coordinatorLayout, child, direction, dyUnconsumed, totalOverScroll);
        }
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, View child, View target,
            int dx, int dy, int[] consumed)
    {
        // Moves with dy 0 (purely horizontal) are not reported.
        if (dy != 0)
        {
            onDirectionalScroll(coordinatorLayout, child, target, dx, dy, consumed, dy > 0 ? 1 : -1);
        }
    }

    @Override
    public boolean onNestedFling(CoordinatorLayout coordinatorLayout, View child, View target,
            float velocityX, float velocityY, boolean consumed)
    {
        // A velocityY of exactly 0 is reported as direction -1.
        return onDirectionalFling(coordinatorLayout, child, target, velocityX, velocityY, velocityY > 0 ? 1 : -1);
    }
}
