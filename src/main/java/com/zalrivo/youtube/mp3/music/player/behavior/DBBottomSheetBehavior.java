/*
 * Wraps BottomSheetBehavior so that touch drags and nested scrolls can be switched off, leaving
 * setState as the only way the sheet moves. Each override short-circuits on allowDragging before
 * the base class sees the event.
 */
package com.zalrivo.youtube.mp3.music.player.behavior;

import android.content.Context;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bottom sheet whose dragging can be turned off; the code then moves it with setState.
 */
public class DBBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V>
{
    /**
     * Dragging is on by default, as in the base behavior.
     */
    private boolean allowDragging = true;

    public DBBottomSheetBehavior(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setAllowDragging(boolean allowDragging)
    {
        this.allowDragging = allowDragging;
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, V child, MotionEvent event)
    {
        // With dragging off, the base never intercepts, so touches reach the sheet's own children.
        return allowDragging && super.onInterceptTouchEvent(parent, child, event);
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, V child, MotionEvent event)
    {
        // Returning false here lets the base never track the gesture, so no drag can start.
        return allowDragging && super.onTouchEvent(parent, child, event);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout parent, V child, View directTargetChild, View target,
            int nestedScrollAxes, int type)
    {
        // Also blocks nested scrolls, so scrolling a list inside the sheet cannot pull it up or
        // down.
        return allowDragging && super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes, type);
    }
}
