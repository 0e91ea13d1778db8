/*
 * Check-in settings with private fields and read-only getters. The one exception is the countdown,
 * which callers can change locally. If this is parsed with Gson, as in QfqStringUtil, fields are
 * matched to JSON keys by name, so renaming a field changes which key fills it. The meanings of
 * the int codes are not set here.
 */
package vip.qfq.component.storage;

/**
 * The {@code Home/GetCheckinSetting} model: check-in and newcomer-reward state.
 */
public class QfqHomeSettingModel {
    private int firstStatus;
    private int firstReward;
    private int checkinCountdown;
    private int checkinRemain;
    private int checkinCloseAble;
    private int checkinKeepDays;
    private int checkinTimes;
    /**
     * These lower-case boolean names give getters such as isIsautocheckin. They are kept as they
     * are so parsing by name still matches.
     */
    private boolean isautocheckin;
    private boolean ischeckin;
    private boolean autoGetVideo;

    public int getFirstStatus() {
        return firstStatus;
    }

    public int getFirstReward() {
        return firstReward;
    }

    public int getCheckinCountdown() {
        return checkinCountdown;
    }

    /**
     * The only setter in the class, so a caller can adjust the countdown without another request.
     */
    public void setCheckinCountdown(int checkinCountdown) {
        this.checkinCountdown = checkinCountdown;
    }

    public int getCheckinRemain() {
        return checkinRemain;
    }

    public int getCheckinCloseAble() {
        return checkinCloseAble;
    }

    public int getCheckinKeepDays() {
        return checkinKeepDays;
    }

    public int getCheckinTimes() {
        return checkinTimes;
    }

    public boolean isIsautocheckin() {
        return isautocheckin;
    }

    public boolean isIscheckin() {
        return ischeckin;
    }

    public boolean isAutoGetVideo() {
        return autoGetVideo;
    }
}
