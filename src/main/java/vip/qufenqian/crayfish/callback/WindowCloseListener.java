/*
 * Single-method callback that gets the string data of the closing button.
 */
package vip.qufenqian.crayfish.callback;

/** Hears a reward pop-up close, with the data of the button that closed it ("" for none). */
public interface WindowCloseListener {
    void onWindowClose(String data);
}
