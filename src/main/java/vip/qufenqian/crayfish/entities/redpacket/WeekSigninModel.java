/*
 * Public fields only; money is text, so it is shown as given rather than computed.
 */
package vip.qufenqian.crayfish.entities.redpacket;

/** The week's sign-in: days done, days needed, today's state, the cash prize and whether it was drawn. */
public class WeekSigninModel {
    public int signincomplete;
    public int signincount;
    public boolean today;
    public String money;
    public boolean isdraw;
}
