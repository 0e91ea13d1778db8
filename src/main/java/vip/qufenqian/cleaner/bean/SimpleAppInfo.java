/*
 * Holds one installed app's display data keyed by its package name; the package is fixed when the
 * object is built, while the name, icon and icon path are filled in later through the setters or
 * the public fields.
 */
package vip.qufenqian.cleaner.bean;

import android.graphics.drawable.Drawable;

/** An app's name and icon (or the path of its cached icon). */
public class SimpleAppInfo {
    public final String packageName;
    public String appName;
    public Drawable icon;
    public String iconPath;

    public SimpleAppInfo(String packageName) {
        this.packageName = packageName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }
}
