/*
 * Callback with no payload; listeners must read the changed traffic data themselves.
 */
package vip.qufenqian.crayfish.callback;

public interface NetflowListener {
    void onNetflowChange();
}
