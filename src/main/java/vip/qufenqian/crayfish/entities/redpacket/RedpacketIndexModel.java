/*
 * Tree of public fields that mirrors the reply. Nested static classes group its parts, and any
 * part the reply leaves out stays null.
 */
package vip.qufenqian.crayfish.entities.redpacket;

import java.util.List;

/** The red-packet tab's data ({@code Index}). */
public class RedpacketIndexModel {
    public Shake shake;
    public WeekSigninModel weeksignin;
    public List<BannerModel> adbanner;
    public List<BannerModel> adfloat;
    public User user;
    public Activity activity;
    public List<ClockinModel> clockin;

    public static class Shake {
        public long second;
    }

    /**
     * Flags are false and findhongbao is null until the reply sets them.
     */
    public static class User {
        public boolean shipin;
        public boolean shiduan;
        public FindHongBaoModel findhongbao;
    }

    public static class Activity {
        public String t1;
        public String t2;
        public String t3;
    }
}
