/*
 * Plain fields filled from a reply; a missing status reads as 0, which is neither of the joined
 * states.
 */
package vip.qufenqian.crayfish.entities.redpacket;

/** A clock-in round: the coins shared out, its state (2 or 3: joined), seconds to its end, its time. */
public class ClockinModel {
    public long totalcoin;
    public int status;
    public long finishsecond;
    public String time;
}
