/*
 * Carries the time range from WebAppBridge.getAppUsageList, posted on the event bus for whichever
 * component builds the usage list.
 */
package vip.qufenqian.crayfish.webbridge;

public class UsageQueryEvent {
    public long startTime;
    public long endTime;

    public UsageQueryEvent(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
