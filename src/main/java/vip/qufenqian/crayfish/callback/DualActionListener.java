/*
 * Callback for an operation with two outcomes, one method per branch.
 */
package vip.qufenqian.crayfish.callback;

/** Two outcomes: the first (e.g. the ad showed) or the second (no ad, or it ended). */
public interface DualActionListener {
    void onFirstAction();

    void onSecondAction();
}
