/*
 * Shows short messages through the component library's toast helper.
 */
package vip.qufenqian.crayfish.util;

import android.content.Context;

import vip.qfq.component.util.QfqToastUtil;

/** The app's toasts: the component's toast, and the data-error message. */
public class ToastUtil2 {
    public static void showToast(Context context, String msg) {
        // Passes the message straight through to the component's toast.
        QfqToastUtil.show(context, msg);
    }

    public static void showDataError(Context context) {
        // Always shows the same fixed Chinese text telling the user the data is faulty and to try
        // again later.
        QfqToastUtil.show(context, "数据异常，请稍后再试");
    }
}
