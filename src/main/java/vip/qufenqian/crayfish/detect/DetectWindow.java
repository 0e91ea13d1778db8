/*
 * Activity started from a service rather than from another activity, so show() adds
 * FLAG_ACTIVITY_NEW_TASK and copies the trigger intent's action and extras. onCreate builds its
 * layout in code and picks the message and button from the action. Connection actions lead to
 * ScanRamActivity; install and removal lead to JunkActivity.
 */
package vip.qufenqian.crayfish.detect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import vip.qufenqian.cleaner.boost.ScanRamActivity;
import vip.qufenqian.cleaner.junk.JunkActivity;

/**
 * The small window a trigger shows over whatever is in front: what happened and the tool that
 * fits it (clean up after an install or removal, speed up a new connection), or close.
 */
public class DetectWindow extends Activity {

    public static void show(Context context, Intent intent) {
        Intent window = new Intent(context, DetectWindow.class)
                .setAction(intent.getAction())
                .putExtras(intent)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(window);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null action is read as empty, so connected is false and the default message is used.
        String action = getIntent().getAction() == null ? "" : getIntent().getAction();
        // Both ACTION_CONNECTED_WIFI and ACTION_CONNECTED_CELLULAR start with this prefix.
        boolean connected = action.startsWith("ACTION_CONNECTED");
        String message;
        switch (action) {
            case "ACTION_INSTALL":
                message = "新应用已安装，清理安装包残留";
                break;
            case "ACTION_UNINSTALL":
                message = "应用已卸载，清理残留垃圾";
                break;
            case "ACTION_CONNECTED_WIFI":
                message = "已连接WiFi，一键加速网络";
                break;
            // ACTION_CONNECTED_CELLULAR lands in this case.
            default:
                message = "正在使用移动数据，一键加速网络";
                break;
        }
        // 16 dp in pixels, for example 48 at density 3.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(0xFFFFFFFF);
        TextView text = new TextView(this);
        text.setText(message);
        text.setTextColor(0xFF333333);
        root.addView(text);
        Button go = new Button(this);
        go.setText(connected ? "立即加速" : "立即清理");
        go.setOnClickListener(v -> {
            startActivity(new Intent(this, connected ? ScanRamActivity.class : JunkActivity.class));
            // Closes the window after starting the tool, so it does not stay behind the tool.
            finish();
        });
        root.addView(go);
        Button close = new Button(this);
        close.setText("关闭");
        close.setOnClickListener(v -> finish());
        root.addView(close);
        setContentView(root);
    }
}
