/*
 * Carries a calendar entry request, posted on the event bus by WebAppBridge.addCalendarSchedule.
 */
package vip.qufenqian.crayfish.webbridge;

/**
 * 保存日历事件
 */
public class CalendarScheduleEvent {
    /**
     * 标题
     */
    public String title;
    public long startMillis;

    /**
     * Filled with the aheadTime argument of addCalendarSchedule, passed through unchanged.
     */
    public long endMillis;

    public CalendarScheduleEvent(String title, long startMillis, long endMillis) {
        this.title = title;
        this.startMillis = startMillis;
        this.endMillis = endMillis;
    }
}
