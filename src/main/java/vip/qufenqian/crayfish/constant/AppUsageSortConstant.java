/*
 * Maps a stored integer to a ranking period and its display label; sortValue and getSortEnum
 * convert between the two.
 */
package vip.qufenqian.crayfish.constant;

/**
 * The periods the traffic ranking lists: today, yesterday, this week, this month.
 */
public enum AppUsageSortConstant {
    TODAY(0, "今日"),
    YESTERDAY(1, "昨日"),
    THIS_WEEK(2, "本周"),
    MONTH(3, "本月");

    private final int value;
    private final String valueName;

    AppUsageSortConstant(int value, String valueName) {
        this.value = value;
        this.valueName = valueName;
    }

    public int sortValue() {
        return value;
    }

    public String sortValueName() {
        return valueName;
    }

    /** The period of the value; an unknown value is today. */
    public static AppUsageSortConstant getSortEnum(int value) {
        // Linear scan over the four constants; for example, 2 gives THIS_WEEK, while 7 or -1 falls
        // through to TODAY.
        for (AppUsageSortConstant constant : values()) {
            if (constant.value == value) {
                return constant;
            }
        }
        return TODAY;
    }
}
