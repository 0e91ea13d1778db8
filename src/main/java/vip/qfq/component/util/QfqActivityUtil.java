/*
 * Activity-start helpers and a lookup of the first activity in the current task. They are static,
 * keep no state, and take the context the caller gives them.
 */
package vip.qfq.component.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class QfqActivityUtil {
    /** Starts the intent; from a non-Activity context it gets a new task. */
    public static void startActivity(Context context, Intent intent) {
        // Android throws when a non-Activity context starts an activity without NEW_TASK. This
        // adds the flag to the caller's own Intent object.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startActivityForResult(Activity activity, Class<? extends Activity> cls, int requestCode) {
        // Builds an explicit intent for cls, and the result comes back to this activity's
        // onActivityResult with the given request code.
        activity.startActivityForResult(new Intent(activity, cls), requestCode);
    }

    public static void launch(Context context, Class<? extends Activity> cls) {
        startActivity(context, new Intent(context, cls));
    }

    /** The first activity of the app's current task, or null when it has none. */
    public static ComponentName getBaseComponentName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.AppTask> tasks = am == null ? null : am.getAppTasks();
        if (tasks == null || tasks.isEmpty()) {
            return null;
        }
        // getTaskInfo can fail at runtime, for example when the task has just gone away, so any
        // runtime exception is treated as "no task".
        try {
            return tasks.get(0).getTaskInfo().baseActivity;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
