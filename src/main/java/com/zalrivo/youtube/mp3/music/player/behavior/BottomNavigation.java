/*
 * Lets the main screen's bottom tab bar report its height to a BottomBehavior in its
 * CoordinatorLayout params. The height is resent on every layout where the size or position
 * changed, so the behavior always has the current value.
 */
package com.zalrivo.youtube.mp3.music.player.behavior;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The main screen's bottom tab bar. Once laid out it hands its height to its BottomBehavior,
 * which then hides it while a list scrolls down and brings it back when it scrolls up.
 */
public class BottomNavigation extends RelativeLayout
{
    private int pendingAction;

    public BottomNavigation(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public int getPendingAction()
    {
        return pendingAction;
    }

    public void resetPendingAction()
    {
        // Returns the pending action to 0.
        pendingAction = 0;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
        // Nothing is sent when layout is unchanged, or when the view is not in a CoordinatorLayout
        // with a BottomBehavior.
        if (changed && getLayoutParams() instanceof CoordinatorLayout.LayoutParams)
        {
            CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) getLayoutParams()).getBehavior();
            if (behavior instanceof BottomBehavior)
            {
                ((BottomBehavior) behavior).setOffsets(0, getHeight());
            }
        }
    }
}
