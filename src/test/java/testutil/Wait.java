/*
 * Drives Robolectric's paused main looper forward while background threads finish, polling a
 * condition under a wall-clock limit.
 */
package testutil;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Runs the main looper until the condition holds (requests answer on other threads). */
public final class Wait {
    private Wait() {
    }

    /** Runs the main looper for that much of its clock. */
    public static void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static void until(BooleanSupplier condition) {
        // The ten-second limit is real time, not looper time, so it bounds how long background
        // work may take.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not reached in 10 s");
            }
            run(50);
            try {
                // The real sleep gives other threads time to post their answers onto the looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Runs the tasks already due once the condition holds, so callbacks it queued have run.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
