/*
 * Holds the ad limits as public fields with defaults set at construction, so a fresh instance
 * carries a daily cap of 5 and the memory-estimate settings.
 */
package vip.qufenqian.common.bean;

/**
 * The ad rule in force: at most {@code showFullScreenMaxTimes} full-screen ads a day, and the
 * memory a boost may report as released ({@code ram}). Without a stored rule these defaults apply.
 */
public class QfqAdRule {
    public int showFullScreenMaxTimes = 5;
    /**
     * Created with its own defaults, so a new rule already has a ram config.
     */
    public MemoryConfig ram = new MemoryConfig();

    public static class MemoryConfig {
        /** Hours after a boost during which a new boost finds less to release. */
        public float interval = 0.5f;
        /** The range (min inclusive, max exclusive; min alone when equal) of the random divisor in the release estimate. */
        public int min = 30;
        public int max = 100;
        /** The share that is found again within the interval. */
        public float factor = 0.3f;
    }
}
