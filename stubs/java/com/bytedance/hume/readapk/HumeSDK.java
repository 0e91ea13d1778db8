// Stand-in for HumeSDK (com.bytedance.hume.readapk, not served by Maven Central), which reads the
// distribution channel that a store writes into the installed APK. This replacement reads it from
// the APK's ZIP comment ("channel=NAME" or the bare name); no comment or no APK gives null.
package com.bytedance.hume.readapk;

import android.content.Context;

import java.io.File;
import java.util.zip.ZipFile;

public class HumeSDK {
    public static String getChannel(Context context) {
        if (context == null || context.getApplicationInfo() == null
                || context.getApplicationInfo().sourceDir == null) {
            return null;
        }
        File apk = new File(context.getApplicationInfo().sourceDir);
        if (!apk.isFile()) {
            return null;
        }
        try (ZipFile zip = new ZipFile(apk)) {
            String comment = zip.getComment();
            if (comment == null || comment.trim().isEmpty()) {
                return null;
            }
            comment = comment.trim();
            return comment.startsWith("channel=") ? comment.substring("channel=".length()) : comment;
        } catch (Exception e) {
            return null;
        }
    }
}
