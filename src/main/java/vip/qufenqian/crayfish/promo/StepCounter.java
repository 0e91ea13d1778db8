/*
 * Turns the step sensor's running total into today's count. setSteps takes each sensor reading,
 * keeps day, base and steps in the "step_counter" preferences, and posts the result on the default
 * EventBus. calculateCount and countSteps read the cached count, or the stored one when setSteps
 * has not yet run in this process.
 */
package vip.qufenqian.crayfish.promo;

import android.content.Context;
import android.content.SharedPreferences;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import vip.qufenqian.crayfish.application.MyApplication;
import vip.qufenqian.crayfish.webbridge.CodeMessageHolder;

/**
 * Today's steps from the step-counter sensor's running total: the total at the day's first
 * reading is the base (kept across restarts; a reboot resets the sensor and the base with it).
 * Each new count is posted as a {@link CodeMessageHolder} (code and message: the steps).
 */
public class StepCounter {
    private static final StepCounter INSTANCE = new StepCounter();
    private static final String PREFS = "step_counter";
    /**
     * A value of -1 means setSteps has not run in this process, and readers then fall back to the
     * stored count.
     */
    private int todaySteps = -1;

    public static StepCounter getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs() {
        Context context = MyApplication.getInstance();
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Today as "yyyy-MM-dd": the day the steps belong to. */
    public String getToday() {
        // Uses the local time zone with Locale.US digits. A new day is noticed only when a reading
        // or a read compares this string.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    public void setSteps(long sensorTotal) {
        SharedPreferences prefs = prefs();
        String today = getToday();
        long base = prefs.getLong("base", -1);
        long kept = prefs.getLong("steps", 0);
        // A new day, or a first run where no day is stored, makes the current total the base, so
        // today starts at 0.
        if (!today.equals(prefs.getString("day", "")) ) {
            base = sensorTotal;
            kept = 0;
        } else if (base < 0 || sensorTotal < base) {
            // A reboot restarted the sensor: keep today's steps so far.
            base = sensorTotal - kept;
        }
        // On the same day without a reboot, total 10,420 with base 10,000 gives 420. After a
        // reboot, with base 10,000 and kept 300, the sensor reads 50. Since 50 is below the base,
        // the base becomes 50 − 300 = −250 and today stays at 300. Math.max keeps the count from
        // going negative.
        todaySteps = (int) Math.max(0, sensorTotal - base);
        prefs.edit().putString("day", today).putLong("base", base).putLong("steps", todaySteps).apply();
        // Posted on every reading, even when the count has not changed; the code and the message
        // both carry the steps.
        EventBus.getDefault().post(new CodeMessageHolder(todaySteps, String.valueOf(todaySteps)));
    }

    /** Today's steps; the server's count for the same day wins when it is higher. */
    public int calculateCount(String serverDay, int serverCount) {
        // The cached count is used whenever setSteps has run in this process; only the stored
        // fallback is checked against today's date.
        int local = todaySteps >= 0 ? todaySteps : storedToday();
        // For example, local 1,200 with server 1,500 for today gives 1,500. A server count for
        // another day is ignored, and 1,200 is returned.
        return getToday().equals(serverDay) ? Math.max(local, serverCount) : local;
    }

    /** For a page: today's steps, else what the page last got under its key, else its default. */
    public int countSteps(String cacheKey, int defaultStep) {
        SharedPreferences prefs = prefs();
        int steps = todaySteps >= 0 ? todaySteps : storedToday();
        // Zero also triggers the fallback, so a page keeps showing its last value (or defaultStep)
        // until the steps rise above 0.
        if (steps <= 0) {
            steps = prefs.getInt("page_" + cacheKey, defaultStep);
        }
        // The result is stored under the page's key every time, a default included, so the next
        // zero reading repeats it.
        prefs.edit().putInt("page_" + cacheKey, steps).apply();
        return steps;
    }

    private int storedToday() {
        SharedPreferences prefs = prefs();
        // Stored steps from an earlier day read as 0.
        return getToday().equals(prefs.getString("day", "")) ? (int) prefs.getLong("steps", 0) : 0;
    }
}
