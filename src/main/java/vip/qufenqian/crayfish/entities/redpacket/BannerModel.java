/*
 * Two public strings with no checks; either one is null when absent.
 */
package vip.qufenqian.crayfish.entities.redpacket;

/** A banner: its picture and where a tap goes. */
public class BannerModel {
    public String pic;
    public String url;
}
