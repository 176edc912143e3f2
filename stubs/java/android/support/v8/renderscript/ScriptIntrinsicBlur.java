// Stand-in for the support RenderScript's blur script (see RenderScript): it renders nothing.
package android.support.v8.renderscript;

public class ScriptIntrinsicBlur {
    public static ScriptIntrinsicBlur create(RenderScript rs, Element element) {
        return new ScriptIntrinsicBlur();
    }

    public void setInput(Allocation input) {
    }

    /**
     * Accepts any radius, where the library throws for values not above 0 or above 25.
     */
    public void setRadius(float radius) {
    }

    public void forEach(Allocation output) {
    }
}
