/*
 * Reply tree for the walking tab. Walk and TimeAward group their numbers, and weeksignin reuses
 * the red-packet tab's model.
 */
package vip.qufenqian.crayfish.entities.walk;

import java.util.List;

import vip.qufenqian.crayfish.entities.redpacket.WeekSigninModel;

/** The walking tab's data ({@code Walk/Index}). */
public class WalkIndexInfo {
    /** The day the server counted for ("yyyy-MM-dd"). */
    public String today;
    public Walk walk;
    public TimeAward timeaward;
    public WeekSigninModel weeksignin;
    public List<MileageModel> mileage;

    public static class Walk {
        public int count;
        public int changecoin;
    }

    /**
     * Three times kept as longs, each 0 when the reply leaves it out.
     */
    public static class TimeAward {
        public long shiduantime1;
        public long videotime;
        public long shiduantime2;
    }
}
