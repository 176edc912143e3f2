/*
 * getItemOffsets reserves space after every child, and onDraw paints the one shared Drawable into
 * that space. The drawable's intrinsic height or width sets the divider's thickness. The
 * orientation is fixed at construction, and any value other than LinearLayoutManager.VERTICAL is
 * treated as horizontal.
 */
package com.zalrivo.youtube.mp3.music.player.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves the divider's size after each item (below it for VERTICAL, to its right otherwise) and
 * draws the divider there.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;
    private boolean vertical;

    public DividerItemDecoration(Context context, int orientation, Drawable divider) {
        this.divider = divider;
        this.vertical = orientation == LinearLayoutManager.VERTICAL;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (vertical) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Only attached children are visited, so dividers are drawn just for the rows currently
        // laid out.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (vertical) {
                // The bounds start at the child's bottom edge, inside the gap getItemOffsets left.
                // For example, a child ending at y 300 with a 2 px divider gets a divider from 300
                // to 302.
                divider.setBounds(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + divider.getIntrinsicHeight());
            } else {
                divider.setBounds(child.getRight(), child.getTop(), child.getRight() + divider.getIntrinsicWidth(), child.getBottom());
            }
            divider.draw(c);
        }
    }
}
