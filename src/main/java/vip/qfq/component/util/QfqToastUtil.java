/*
 * Shows a short toast and ignores calls that have nothing to show.
 */
package vip.qfq.component.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class QfqToastUtil {
    public static void show(Context context, String msg) {
        if (context != null && !TextUtils.isEmpty(msg)) {
            // Uses the application context, so the toast holds no reference to an activity. A null
            // context or an empty message does nothing.
            Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }
}
