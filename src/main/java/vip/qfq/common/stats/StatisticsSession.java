/*
 * Sends session_begin with the current time in milliseconds; the event is dropped if no loader is
 * set.
 */
package vip.qfq.common.stats;

import vip.qfq.common.StatisticsEvent;

/** Marks the start of a usage session in the statistics. */
public class StatisticsSession {
    public static void begin() {
        StatisticsEvent.create("session_begin").put("time", System.currentTimeMillis()).send();
    }
}
