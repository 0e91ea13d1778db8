/*
 * Two public fields; when unset, tomorrow is false and coin is 0.
 */
package vip.qufenqian.crayfish.entities.reward;

/** A one-off reward: its coins, and whether the next one comes tomorrow. */
public class SingleModelInfo {
    public boolean tomorrow;
    public int coin;
}
