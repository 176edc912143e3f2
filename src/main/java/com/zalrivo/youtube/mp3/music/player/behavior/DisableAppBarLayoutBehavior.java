/*
 * Wraps the AppBarLayout behavior so that nested scrolling can be switched off and on.
 */
package com.zalrivo.youtube.mp3.music.player.behavior;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * An app bar behaviour that ignores scrolling while disabled.
 */
public class DisableAppBarLayoutBehavior extends AppBarLayout.Behavior
{
    /**
     * False by default, so the app bar ignores scrolling until setEnabled(true) is called.
     */
    private boolean enabled;

    public DisableAppBarLayoutBehavior(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout parent, AppBarLayout child, View directTargetChild,
            View target, int nestedScrollAxes, int type)
    {
        // Refusing the nested scroll means none of the later scroll callbacks reach the app bar
        // for that gesture.
        return enabled && super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes, type);
    }
}
