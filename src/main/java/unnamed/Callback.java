/*
 * A single no-argument method, so it can be passed as a lambda.
 */
package unnamed;

/**
 * Called once the asked work is done.
 */
public interface Callback {
    void onDone();
}
