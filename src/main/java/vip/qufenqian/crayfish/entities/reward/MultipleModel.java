/*
 * Public fields filled from a reply; unlike the red-packet models, money here is an int rather
 * than a string.
 */
package vip.qufenqian.crayfish.entities.reward;

import vip.qufenqian.crayfish.entities.qfq.QfqExtModel;

/** A multiplied reward: whether it was paid, its coins and cash, and the new balance. */
public class MultipleModel {
    public boolean result;
    public int coin;
    public int money;
    public QfqExtModel ext;
}
