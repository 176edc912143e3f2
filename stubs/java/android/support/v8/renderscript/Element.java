// Stand-in for the support RenderScript's Element (see RenderScript).
package android.support.v8.renderscript;

/**
 * Empty here, unlike the library's Element, which describes data types.
 */
public class Element {
}
