// Stand-in for the support RenderScript's Allocation (see RenderScript): it holds the bitmap it was made from.
package android.support.v8.renderscript;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class Allocation {
    private final Bitmap bitmap;

    private Allocation(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap) {
        return new Allocation(bitmap);
    }

    public Element getElement() {
        return new Element();
    }

    /**
     * Draws with source-over blending, where the library's copyTo overwrites every pixel of the
     * target.
     */
    public void copyTo(Bitmap target) {
        if (target != bitmap) {
            new Canvas(target).drawBitmap(bitmap, 0, 0, null);
        }
    }
}
