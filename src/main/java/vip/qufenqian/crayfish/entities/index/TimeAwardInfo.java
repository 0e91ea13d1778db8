/*
 * Public fields with no logic, filled as a whole from a reply; missing numbers read as 0 and a
 * missing code as null.
 */
package vip.qufenqian.crayfish.entities.index;

/** A timed reward: paid or not, its coins, the multiple on offer and its claim code, the wait left. */
public class TimeAwardInfo {
    public boolean result;
    public int coin;
    public int multiple;
    public long second;
    public String code;
}
