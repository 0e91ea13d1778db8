/*
 * Lets tests set the per-uid received-byte counts that TrafficStats reports, while transmitted
 * bytes always read zero.
 */
package testutil;

import android.net.TrafficStats;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTrafficStats;

import java.util.HashMap;
import java.util.Map;

/** The device's per-app traffic counters, which Robolectric does not keep. */
@Implements(TrafficStats.class)
public class UidTrafficShadow extends ShadowTrafficStats {
    /**
     * Static, so entries stay between tests until a test removes them.
     */
    public static final Map<Integer, Long> RX = new HashMap<>();

    @Implementation
    protected static long getUidRxBytes(int uid) {
        // A uid with no entry reads 0 bytes.
        return RX.getOrDefault(uid, 0L);
    }

    @Implementation
    protected static long getUidTxBytes(int uid) {
        return 0;
    }
}
