// Stand-in for com.xiqu.sdklibrary.utils.ToastUtil (the Xiqu SDK, not served by Maven Central):
// shows a short toast, the one member this project calls.
package com.xiqu.sdklibrary.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    public static void showToast(Context context, String msg) {
        if (context != null && msg != null) {
            Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }
}
