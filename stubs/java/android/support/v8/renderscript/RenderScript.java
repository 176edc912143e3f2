// Stand-in for the support RenderScript (android.support.v8.renderscript), which glide-transformations' BlurTransformation
// calls: no registry serves it and it is a renderer. Plain stand-in: the blur leaves the picture as it is.
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {
    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    /**
     * Does nothing, where the library releases the context's resources.
     */
    public void destroy() {
    }
}
