/*
 * CoordinatorLayout behavior that slides a BottomNavigation down by hiddenOffset after enough
 * positive vertical scroll or a fast fling, slides it back on scroll the other way, and keeps a
 * Snackbar above it. The framework callbacks cast the child and pass it to public helpers. The
 * scroll and fling helpers feed animateByDirection, which goes through animateToState and
 * translateTo to one shared animator. setOffsets must run first: until it sets layoutReady, no
 * snackbar dependency is reported and scrolling moves nothing. Snackbar placement uses a lazily
 * created SnackbarOffsetHelper that moves the snackbar's bottom margin with the bar and restores
 * it when the snackbar is removed.
 */
package com.zalrivo.youtube.mp3.music.player.behavior;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import com.zalrivo.youtube.mp3.music.player.R;

public class BottomBehavior extends VerticalScrollingBehavior
{
    private static final String TAG = BottomBehavior.class.getSimpleName();
    /**
     * Shared by all instances; the decelerating curve for every hide and show animation.
     */
    private static final Interpolator interpolator = new LinearOutSlowInInterpolator();
    private final int hideDuration;
    /**
     * Twice the platform touch slop; accumulated scroll must pass it in either direction before
     * the bar moves.
     */
    private final int touchSlop;
    /**
     * Non-null only while a snackbar is tracked: created on its first change and dropped when it
     * is removed.
     */
    protected SnackbarOffsetHelper snackbarHelper;
    private boolean hasTargetHeight;
    /**
     * collapsedOffset and bottomNavHeight are set by setOffsets and passed to each new
     * SnackbarOffsetHelper.
     */
    private int collapsedOffset;
    private int bottomNavHeight;
    /**
     * Translation used when hidden: collapsedOffset, plus bottomNavHeight when that is positive.
     */
    private int hiddenOffset;
    /**
     * Vertical scroll summed since the last toggle or the start of the gesture.
     */
    private int scrollDistance;
    /**
     * True whenever the last requested translation was non-zero, including while the bar is still
     * sliding away.
     */
    private boolean hidden = false;
    /**
     * Created for the child on first use and reused; cancelled before each new target.
     */
    private ViewPropertyAnimatorCompat offsetAnimator;
    private boolean hideEnabled;
    private VisibilityListener visibilityListener;
    private boolean scrollEnabled;
    /**
     * False until setOffsets runs; it gates snackbar dependencies and scroll-driven animation.
     */
    private boolean layoutReady;

    public BottomBehavior()
    {
        this(null, null);
    }

    /**
     * The no-argument form passes null, so no attributes are read and the fallbacks apply: hiding
     * on, a 300 ms duration and the unscaled touch slop.
     */
    public BottomBehavior(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Without a context (the no-argument constructor) there are no attributes to read.
        TypedArray ta = context == null ? null : context
                .obtainStyledAttributes(attrs, R.styleable.BottomNavigationBehavior);
        // Hiding is on unless the attribute turns it off. The animation duration falls back to the
        // bbn_hide_animation_duration resource, 300 ms.
        hideEnabled = ta == null || ta.getBoolean(R.styleable.BottomNavigationBehavior_bbn_scrollEnabled, true);
        scrollEnabled = true;
        hideDuration = ta == null ? 300 : ta
                .getInt(R.styleable.BottomNavigationBehavior_bbn_animationDuration,
                        context.getResources().getInteger(R.integer.bbn_hide_animation_duration));
        // Example: a scaled touch slop of 8 px gives a threshold of 16 px.
        touchSlop = (context == null ? ViewConfiguration.getTouchSlop()
                : ViewConfiguration.get(context).getScaledTouchSlop()) * 2;
        scrollDistance = 0;
        if (ta != null)
        {
            // Recycled only after every value is read, since a TypedArray must not be used once
            // recycled.
            ta.recycle();
        }
    }

    /**
     * Stores the offsets used to hide the {@link BottomNavigation}.
     *
     * @param collapsedOffset The base hide offset.
     * @param bottomNavHeight The height of the {@link BottomNavigation}, added to the hide offset when positive.
     */
    public void setOffsets(int collapsedOffset, int bottomNavHeight)
    {
        this.collapsedOffset = collapsedOffset;
        this.bottomNavHeight = bottomNavHeight;
        hasTargetHeight = bottomNavHeight > 0;
        // Example: collapsedOffset 56 and height 20 give hiddenOffset 76; a height of 0 or less
        // gives 56.
        this.hiddenOffset = this.collapsedOffset + (!hasTargetHeight ? 0 : bottomNavHeight);
        this.layoutReady = true;
    }

    /**
     * Each framework callback below casts the child to BottomNavigation, so attaching this
     * behavior to any other view throws ClassCastException.
     */
    @Override
    public void onVerticalOverScroll(CoordinatorLayout parent, View child, int direction, int currentOverScroll, int totalOverScroll)
    {
        handleOverScroll(parent, (BottomNavigation) child, direction, currentOverScroll, totalOverScroll);
    }

    @Override
    public void onDirectionalScroll(CoordinatorLayout parent, View child, View target,
            int dx, int dy, int[] consumed, int scrollOrientation)
    {
        onNestedScrollDelta(parent, (BottomNavigation) child, target, dx, dy, consumed, scrollOrientation);
    }

    @Override
    protected boolean onDirectionalFling(CoordinatorLayout parent, View child, View target,
            float velocityX, float velocityY, int orientation)
    {
        return onNestedFlingHelper(parent, (BottomNavigation) child, target, velocityX, velocityY, orientation);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency)
    {
        return dependsOnView(parent, (BottomNavigation) child, dependency);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency)
    {
        return handleDependentViewChanged(parent, (BottomNavigation) child, dependency);
    }

    @Override
    public void onDependentViewRemoved(CoordinatorLayout parent, View child, View dependency)
    {
        onSnackbarRemoved(parent, (BottomNavigation) child, dependency);
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection)
    {
        return layoutWithPendingAction(parent, (BottomNavigation) child, layoutDirection);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, View child, View target,
            int dx, int dy, int[] consumed)
    {
        dispatchNestedPreScroll(coordinatorLayout, (BottomNavigation) child, target, dx, dy, consumed);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target,
            int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed)
    {
        dispatchNestedScroll(coordinatorLayout, (BottomNavigation) child, target, dxConsumed, dyConsumed,
                dxUnconsumed, dyUnconsumed);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child,
            View directTargetChild, View target, int nestedScrollAxes)
    {
        return acceptNestedScrollHelper(coordinatorLayout, (BottomNavigation) child, directTargetChild, target,
                nestedScrollAxes);
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target)
    {
        stopNestedScrollState(coordinatorLayout, (BottomNavigation) child, target);
    }

    /**
     * Only snackbars count as dependencies, and none before setOffsets, so the coordinator does
     * not report snackbar changes earlier.
     */
    public boolean dependsOnView(CoordinatorLayout parent, BottomNavigation child, View dependency)
    {
        if (!layoutReady)
            return false;
        return isSnackbar(dependency);
    }

    /**
     * Moves the bar to 0 when shown or to hiddenOffset when hidden, then tells the listener,
     * passing the slide flag as its second argument.
     */
    protected void animateToState(CoordinatorLayout coordinatorLayout, BottomNavigation child, boolean visible, boolean slide)
    {
        translateTo(coordinatorLayout, child, visible ? 0 : hiddenOffset, slide);
        if (visibilityListener != null)
            visibilityListener.onVisibilityChanged(visible, slide);
    }


    /**
     * The hidden state is recorded from the target before animating, so a direction change
     * mid-animation is judged by where the bar is going, not where it is now.
     */
    private void translateTo(CoordinatorLayout coordinatorLayout, BottomNavigation child, int translationY, boolean slide)
    {
        this.hidden = translationY != 0;
        ensureAnimator(coordinatorLayout, child);
        if (slide)
        {
            offsetAnimator.translationY(translationY).start();
        } else
        {
            child.setTranslationY(translationY);
        }
    }

    /**
     * Builds the animator once with the configured duration and interpolator; later calls cancel
     * the running animation so it stops before the new target starts.
     */
    private void ensureAnimator(CoordinatorLayout coordinatorLayout, BottomNavigation child)
    {
        if (offsetAnimator == null)
        {
            offsetAnimator = ViewCompat.animate(child);
            offsetAnimator.setDuration(hideDuration);
            offsetAnimator.setInterpolator(interpolator);
        } else
        {
            offsetAnimator.cancel();
        }
    }

    /**
     * A class-instance check, so subclasses of SnackbarLayout match too.
     */
    private boolean isSnackbar(@NonNull View view)
    {
        return Snackbar.SnackbarLayout.class.isInstance(view);
    }

    /**
     * Lays out the {@link BottomNavigation} and applies its pending show/hide action, if any.
     *
     * @param parent:          The {@link BottomNavigation}'s parent {@link View}.
     * @param child:           The {@link BottomNavigation} instance.
     * @param layoutDirection: The layout direction.
     * @return the result of the default layout.
     */
    public boolean layoutWithPendingAction(CoordinatorLayout parent, BottomNavigation child, int layoutDirection)
    {
        // The default layout runs first, so the pending translation applies to the laid-out view.
        boolean result = super.onLayoutChild(parent, child, layoutDirection);
        int pendingAction = child.getPendingAction();
        if (pendingAction != 0)
        {
            // Bit 4 asks for animation, and bit 2 (hide) wins over bit 1 (show). Example: 6 hides
            // with a slide, while 1 shows at once.
            boolean animate = (pendingAction & 4) != 0;
            if ((pendingAction & 2) != 0)
            {
                animateToState(parent, child, false, animate);
            } else if ((pendingAction & 1) != 0)
            {
                animateToState(parent, child, true, animate);
            }
            // Cleared after it is applied, so the next layout pass does not repeat it.
            child.resetPendingAction();
        }
        return result;
    }

    /**
     * Restores the snackbar's original margin and translation when a {@link Snackbar} is removed.
     *
     * @param parent:    The {@link BottomNavigation}'s parent {@link View}.
     * @param child:     The {@link BottomNavigation} instance.
     * @param dependency: The dependent View.
     */
    public void onSnackbarRemoved(CoordinatorLayout parent, BottomNavigation child, View dependency)
    {
        if (isSnackbar(dependency))
        {
            if (snackbarHelper != null)
                snackbarHelper.restore();
            // Dropped so the next snackbar gets a helper that captures its own original margin.
            snackbarHelper = null;
        }
    }

    /**
     * For a snackbar, the first change creates the helper with the bar's offsets and every change
     * reapplies the margin; the result tells the coordinator whether the snackbar changed. Other
     * views get the default handling.
     */
    public boolean handleDependentViewChanged(CoordinatorLayout parent, BottomNavigation child, View dependency)
    {
        boolean result = false;
        if (isSnackbar(dependency))
        {
            if (snackbarHelper == null)
            {
                snackbarHelper = new SnackbarOffsetHelper(
                        (Snackbar.SnackbarLayout) dependency,
                        collapsedOffset,
                        bottomNavHeight
                );
            }
            result = snackbarHelper.applyOffset(parent, child);
        } else
        {
            result = super.onDependentViewChanged(parent, child, dependency);
        }
        return result;
    }

    /**
     * Resets the scroll tally at each gesture start. The gesture is accepted only with hiding and
     * scrolling on, the superclass agreeing, and no vertical scroll container that cannot scroll
     * either way, so a list whose content fits on screen does not hide the bar.
     */
    public boolean acceptNestedScrollHelper(CoordinatorLayout coordinatorLayout, BottomNavigation child,
            View directTargetChild, View target, int nestedScrollAxes)
    {
        scrollDistance = 0;
        return hideEnabled && scrollEnabled &&
                ((nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) == 0 ||
                        !target.isScrollContainer() || target.canScrollVertically(-1) ||
                        target.canScrollVertically(1)) &&
                super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
    }

    public void stopNestedScrollState(CoordinatorLayout coordinatorLayout, BottomNavigation child, View target)
    {
        super.onStopNestedScroll(coordinatorLayout, child, target);
        // Reset so that leftover scroll never carries into the next gesture.
        scrollDistance = 0;
    }

    public void onNestedScrollDelta(CoordinatorLayout coordinatorLayout, BottomNavigation child, View target,
            int dx, int dy, int[] consumed, int scrollOrientation)
    {
        // At the edge of the content in the scroll direction, the target's nested scroll is
        // stopped.
        if (target.isScrollContainer() && !target.canScrollVertically(scrollOrientation))
        {
            ViewCompat.stopNestedScroll(target);
        }

        // Deltas add up across callbacks, and passing touchSlop either way toggles once and
        // resets. Example: with touchSlop 16, dy 10 then 10 gives 20 and hides; a following -5
        // leaves only -5.
        scrollDistance += dy;

        if (scrollDistance > touchSlop)
        {
            animateByDirection(coordinatorLayout, child, 1);
            scrollDistance = 0;
        } else if (scrollDistance < -touchSlop)
        {
            animateByDirection(coordinatorLayout, child, -1);
            scrollDistance = 0;
        }
    }

    /**
     * Only flings faster than 1000 pixels per second in y move the bar, in the given orientation;
     * the method always returns true, so every fling is reported as handled.
     */
    protected boolean onNestedFlingHelper(CoordinatorLayout coordinatorLayout, BottomNavigation child, View target,
            float velocityX, float velocityY, int orientation)
    {
        if (Math.abs(velocityY) > 1000)
        {
            animateByDirection(coordinatorLayout, child, orientation);
        }
        return true;
    }

    public void dispatchNestedScroll(CoordinatorLayout coordinatorLayout, BottomNavigation child, View target,
            int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed)
    {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
    }

    public void dispatchNestedPreScroll(CoordinatorLayout coordinatorLayout, BottomNavigation child, View target,
            int dx, int dy, int[] consumed)
    {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
    }

    public void handleOverScroll(CoordinatorLayout parent, BottomNavigation child, int direction, int currentOverScroll, int totalOverScroll)
    {
    }

    // -1 shows a hidden navigation, 1 hides a visible one
    private void animateByDirection(CoordinatorLayout coordinatorLayout, BottomNavigation child, int direction)
    {
        // Nothing happens before setOffsets or while hiding or scrolling is off, and a request for
        // the state the bar already has is ignored, so repeated triggers never restart the
        // animation.
        if (layoutReady && hideEnabled && scrollEnabled)
        {
            if (direction == -1 && hidden)
            {
                animateToState(coordinatorLayout, child, true, true);
            } else if (direction == 1 && !hidden)
            {
                animateToState(coordinatorLayout, child, false, true);
            }
        }
    }

    /**
     * Called from animateToState after every show or hide request, with the new visibility and the
     * slide flag.
     */
    public interface VisibilityListener
    {
        void onVisibilityChanged(boolean isVisible, boolean immediately);
    }

    /**
     * Keeps a snackbar's bottom margin in step with the bar, using collapsedOffset as the base
     * offset and bottomNavHeight as the extra offset.
     */
    private static class SnackbarOffsetHelper extends AnchoredViewHelper<Snackbar.SnackbarLayout>
    {
        private static final String TAG = BottomBehavior.TAG + "." + SnackbarOffsetHelper.class
                .getSimpleName();
        private int snackbarHeight = -1;

        SnackbarOffsetHelper(Snackbar.SnackbarLayout snackbarLayout, int collapsedOffset,
                int targetHeight)
        {
            super(snackbarLayout, collapsedOffset, targetHeight);
        }

        @Override
        boolean applyOffset(CoordinatorLayout parent, BottomNavigation child)
        {
            // Before Lollipop, drawing follows child order, so a snackbar placed later in the
            // parent would cover the bar; the bar is brought to the front instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            {
                int childIndexOfSnackbar = parent.indexOfChild(anchorView);
                int childIndexOfBar = parent.indexOfChild(child);
                if (childIndexOfSnackbar > childIndexOfBar)
                    child.bringToFront();
            }

            if (snackbarHeight == -1)
                snackbarHeight = anchorView.getHeight();

            // Example: base 56, extra 20. A bar hidden at 76 gives 76 - 20 = 56 and a margin of 0;
            // a shown bar at 0 gives max(0, -20) = 0 and a margin of 56.
            float translationY = Math.max(
                    0.0F, child.getTranslationY() - extraOffset);
            int targetMargin = (int) (bottomOffset - translationY);

            // A layout is requested and true returned only when the margin changes, so repeated
            // callbacks at the same position do nothing.
            if (layoutParams.bottomMargin != targetMargin)
            {
                layoutParams.bottomMargin = targetMargin;
                anchorView.requestLayout();
                return true;
            }
            return false;
        }

        @Override
        protected void restore()
        {
            super.restore();
        }
    }

    /**
     * Captures the anchor view's bottom margin and translation at construction so restore can put
     * them back. The view's layout params must be MarginLayoutParams, or the constructor throws.
     */
    public static abstract class AnchoredViewHelper<V extends View>
    {
        protected final V anchorView;
        protected final int originalBottomMargin;
        protected final float initialTranslationY;
        protected final ViewGroup.MarginLayoutParams layoutParams;
        protected int bottomOffset;
        protected final int extraOffset;

        AnchoredViewHelper(V anchorView, int bottomOffset, int extraOffset)
        {
            this.anchorView = anchorView;
            this.initialTranslationY = anchorView.getTranslationY();
            this.layoutParams = (ViewGroup.MarginLayoutParams) anchorView.getLayoutParams();
            this.originalBottomMargin = layoutParams.bottomMargin;
            this.bottomOffset = bottomOffset;
            this.extraOffset = extraOffset;
        }

        protected void restore()
        {
            layoutParams.bottomMargin = originalBottomMargin;
            anchorView.setTranslationY(initialTranslationY);
            anchorView.requestLayout();
        }

        /**
         * Moves the anchor for the child's current translation and returns whether anything
         * changed.
         */
        abstract boolean applyOffset(CoordinatorLayout parent, BottomNavigation child);
    }
}
