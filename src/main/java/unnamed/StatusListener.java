/*
 * Two-method callback: accept answers yes or no for a code and message; onMessage also takes a
 * detail.
 */
package unnamed;

public interface StatusListener {
    boolean accept(int code, String message);

    void onMessage(int code, String message, String detail);
}
