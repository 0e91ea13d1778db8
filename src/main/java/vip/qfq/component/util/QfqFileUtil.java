/*
 * Checks whether a package is installed and opens the system package installer on an APK file.
 * Both methods return false instead of throwing when a step fails.
 */
package vip.qfq.component.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

public class QfqFileUtil {

    public static boolean isApkInstalled(Context context, String apkPackageName) {
        try {
            PackageManager packageManager = context.getPackageManager();
            // getPackageInfo throws NameNotFoundException for a package that is not installed,
            // which the catch turns into false; reaching the next line means the package exists.
            packageManager.getPackageInfo(apkPackageName,
                    PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static boolean installApk(Activity activity, String filePath, int requestCode) {
        try {
            File file = new File(filePath);
            // length() returns 0 for a missing file, so the first test already rejects files that
            // are absent or empty.
            if (file.length() <= 0 || !file.exists() || !file.isFile()) {
                return false;
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(activity, "vip.qfq.component.fileprovider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.parse("file://" + filePath);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // The install result comes back to the activity's onActivityResult under requestCode;
            // true here only means the installer was launched.
            activity.startActivityForResult(intent, requestCode);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
