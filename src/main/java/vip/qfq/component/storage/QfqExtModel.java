/*
 * Balance holder: public fields that parsing can fill, plus plain getters. coin and today are
 * whole numbers, and cash is a double.
 */
package vip.qfq.component.storage;

/**
 * The user's balance that replies carry in {@code ext}: coins, their cash value and today's coins.
 */
public class QfqExtModel {
    public int coin;
    public double cash;
    public int today;

    public int getCoin() {
        return coin;
    }

    public double getCash() {
        return cash;
    }

    public int getToday() {
        return today;
    }
}
