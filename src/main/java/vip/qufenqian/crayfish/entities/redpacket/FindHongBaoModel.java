/*
 * Two public fields; when unset, they mean not stopped and none found.
 */
package vip.qufenqian.crayfish.entities.redpacket;

/** The find-the-packet game: stopped for today, and packets found. */
public class FindHongBaoModel {
    public boolean isstop;
    public int findhongbaocount;
}
