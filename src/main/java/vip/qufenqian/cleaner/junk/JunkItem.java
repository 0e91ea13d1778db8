/*
 * Holds the state of one scanned package: its name, label, icon, junk size, whether its scan has
 * finished, and whether it is selected for cleaning.
 */
package vip.qufenqian.cleaner.junk;

import android.graphics.drawable.Drawable;

public class JunkItem {
    private String packageName;
    private Drawable icon;
    private String appName;
    private long size;
    /**
     * This mirrors the scan's completed flag. While it is false, the row shows a spinner and no
     * checkbox.
     */
    private boolean finished;
    /**
     * The activity sets this to true for every new entry, and only entries with it set are sent on
     * for cleaning.
     */
    private boolean selected;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
