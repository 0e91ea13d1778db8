/*
 * A small prompt whose layout is built in code. Its claim button sets the static unlockSource and
 * then relaunches the app's launcher activity. Both buttons finish the prompt.
 */
package vip.qufenqian.crayfish.screen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shown when the screen is unlocked: it invites the user back, and opening the app from here
 * shows its splash with the source {@link #SOURCE_UNLOCK} ({@link #unlockSource}).
 */
public class UnlockNotifyActivity extends Activity {
    public static final String SOURCE_UNLOCK = "unlock";
    /** Why the app is being opened; the main screen reads and clears it. */
    public static String unlockSource;

    public static void show(Context context) {
        // NEW_TASK is needed because the caller may pass a non-Activity context, such as a
        // receiver's or a service's.
        context.startActivity(new Intent(context, UnlockNotifyActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 16 dp of padding, converted to pixels with the display density.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(0xFFFFFFFF);
        TextView text = new TextView(this);
        text.setText("欢迎回来，今日金币还未领取");
        text.setTextColor(0xFF333333);
        root.addView(text);
        Button open = new Button(this);
        open.setText("立即领取");
        open.setOnClickListener(v -> {
            // Set before the launch intent starts, so the value is in place when the app opens. It
            // lives in a static field, so it is lost if the process dies before it is read.
            unlockSource = SOURCE_UNLOCK;
            Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (launch != null) {
                // REORDER_TO_FRONT brings an existing instance of the launcher activity forward
                // instead of stacking a new one. When there is no launch intent, the start is
                // skipped.
                startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
            }
            // The prompt finishes in both cases, so it does not stay under the app.
            finish();
        });
        root.addView(open);
        Button close = new Button(this);
        close.setText("关闭");
        // Closing only finishes the prompt and leaves unlockSource untouched.
        close.setOnClickListener(v -> finish());
        root.addView(close);
        setContentView(root);
    }
}
