/*
 * Plain fields; a missing status reads as 0, the not-reached state.
 */
package vip.qufenqian.crayfish.entities.walk;

/** A mileage reward: metres to walk, its coins, its state (0 not reached, 1 claimable, 2 claimed). */
public class MileageModel {
    public int mileage;
    public int coin;
    public int status;
}
