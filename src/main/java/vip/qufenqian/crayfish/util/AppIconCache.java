/*
 * Resolves a package's label and icon, and falls back to files cached under the app's files
 * directory when the package is no longer installed. cacheIcon writes each bitmap icon as a PNG
 * named "<package>$<label>" on the ScanManager executor, and getAppInfo parses that name back.
 * Both depend on this naming and on getIconDir, which creates the "icon" directory and keeps it in
 * a static field.
 */
package vip.qufenqian.crayfish.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import vip.qufenqian.cleaner.bean.SimpleAppInfo;
import vip.qufenqian.cleaner.scan.ScanManager;

/**
 * 应用图标缓存，方便对一些已经被卸载的“重要”应用图标进行显示
 */
public class AppIconCache {

    /**
     * Shared directory cache, set by getIconDir and reused until the directory no longer exists.
     */
    private static File iconDir;

    public static SimpleAppInfo getAppInfo(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return null;
        }
        // Returns null when the package is neither installed nor cached. An installed package
        // yields its live label and Drawable, while a cached one yields only a label and an icon
        // file path.
        SimpleAppInfo info = new SimpleAppInfo(packageName);

        PackageManager pm = context.getPackageManager();
        ApplicationInfo ai = null;
        try {
            ai = pm.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (ai != null) {
            // 已安装
            info.setAppName(ai.loadLabel(pm).toString());
            info.setIcon(ai.loadIcon(pm));
        } else {
            //如果没找到包
            //尝试去缓存中找包的图像和应用名
            File iconDir = getIconDir(context);
            if (iconDir == null) {
                return null;
            }
            if (iconDir.exists()) {
                //使用缓存
                File[] files = iconDir.listFiles(file -> matchesPackage(packageName, file));
                if (files != null && files.length > 0) {
                    Log.i("iws", "找到缓存应用信息：" + files[0].getName());
                    //缓存应用存在
                    String fileName = files[0].getName();
                    // Package names hold no "$", so the first "$" is the separator:
                    // "com.example.app$Maps" gives the label "Maps". If several files match, the
                    // first one listFiles returns is used.
                    info.setAppName(fileName.substring(fileName.indexOf("$") + 1));
                    info.setIconPath(files[0].getAbsolutePath());
                    return info;
                }
            }
            return null;
        }

        return info;
    }

    private static boolean matchesPackage(String packageName, File file) {
        // The "$" suffix stops "com.a" from matching a file cached for "com.ab".
        return file.getName().startsWith(packageName + "$");
    }

    public static void cacheIcon(Context context, ApplicationInfo ai) {
        if (context == null || ai == null) {
            return;
        }
        File iconDir = getIconDir(context);
        if (iconDir == null) {
            return;
        }
        PackageManager pm = context.getPackageManager();
        File iconFile = new File(iconDir, ai.packageName
                +"$"
                + ai.loadLabel(pm));
        //已存在时，不再缓存
        if (iconFile.exists()) {
            return;
        }
        Drawable icon = ai.loadIcon(pm);

        // Only BitmapDrawable icons are saved; other drawable types are skipped and no file is
        // written.
        if (icon instanceof BitmapDrawable) {
            // 将图标存储在文件中
            ScanManager.getInstance().getExecutor().execute(() -> saveIconFile(icon, iconFile, ai));
        }
    }

    private static void saveIconFile(Drawable icon, File iconFile, ApplicationInfo ai) {
        Bitmap bitmap = ((BitmapDrawable) icon).getBitmap();
        try (OutputStream output = new FileOutputStream(iconFile)) {
            // PNG is lossless, so the quality value 75 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 75, output);
            Log.i("iws", "save icon:" + ai.packageName);
        } catch (IOException ignored) {
            // 保存失败时忽略
        }
    }

    public static File getIconDir(Context context) {
        // With no context the cached field is returned as is, which is null if the directory was
        // never resolved.
        if (context == null){
            return iconDir;
        }
        if(iconDir != null && iconDir.exists()){
            return iconDir;
        }
        iconDir = new File(context.getFilesDir(), "icon");
        if (!iconDir.exists()) {
            // Returns null when the directory cannot be created, which makes both getAppInfo and
            // cacheIcon give up.
            if(!iconDir.mkdirs()) {
                return null;
            }
        }
        return iconDir;
    }

}
