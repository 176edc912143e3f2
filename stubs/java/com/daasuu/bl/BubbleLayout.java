// Stand-in for com.daasuu:BubbleLayout, which no registry serves: a small working replacement, a frame drawn as a
// rounded speech bubble whose arrow points up at the view the popup is shown under.
package com.daasuu.bl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BubbleLayout extends FrameLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final float arrow;

    public BubbleLayout(Context context) {
        this(context, null);
    }

    public BubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fixed arrow size, position and direction and a white fill; the library reads these from
        // the layout attributes, which this stub only passes to FrameLayout.
        arrow = 8 * getResources().getDisplayMetrics().density;
        paint.setColor(Color.WHITE);
        setWillNotDraw(false);
        setPadding(getPaddingLeft() + (int) arrow, getPaddingTop() + (int) (2 * arrow),
                getPaddingRight() + (int) arrow, getPaddingBottom() + (int) arrow);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        path.addRoundRect(new RectF(0, arrow, getWidth(), getHeight()), arrow, arrow, Path.Direction.CW);
        path.moveTo(2 * arrow, arrow);
        path.lineTo(3 * arrow, 0);
        path.lineTo(4 * arrow, arrow);
        path.close();
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }
}
