/*
 * Callback interface with one method, called when a reward pop-up is closed.
 */
package vip.qfq.component.ad;

/**
 * Hears a reward pop-up close, with the data of the button that closed it ("" for none).
 */
public interface OnPopWindowCloseListener {
    void onWindowClose(String clickData);
}
