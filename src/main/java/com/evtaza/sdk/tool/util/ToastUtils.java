/*
 * Passes toasts on to the component's QfqToastUtil, so the SDK and the component show them the
 * same way.
 */
package com.evtaza.sdk.tool.util;

import android.content.Context;

import vip.qfq.component.util.QfqToastUtil;

/** The SDK's toast is the component's. */
public final class ToastUtils {
    private ToastUtils() {
    }

    public static void show(Context context, String msg) {
        QfqToastUtil.show(context, msg);
    }
}
