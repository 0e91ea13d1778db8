/*
 * Per-tab settings, held mostly in private fields with getters. Only the preloading flag and a
 * temporary position can be set afterwards. ext and supportPreloading have defaults that survive
 * object construction, and getExt repairs a null map on read. Colours and images are kept as
 * strings, and the code that interprets them is elsewhere.
 */
package vip.qfq.component.navigation;

import java.util.HashMap;
import java.util.Map;

/**
 * One entry of the bottom-navigation list: what the tab is, how it looks, what it opens.
 */
public class QfqModuleConfig {
    private String name;
    private String title;
    private String url;
    private int action;
    /**
     * Starts as an empty map, but a parser or setter that writes null over it can still leave it
     * null, which is why getExt checks for that.
     */
    private Map<String, Object> ext = new HashMap<>();
    private boolean darkTheme;
    private boolean protruding;
    /**
     * A three-state int rather than a boolean, so "never set" (-1) can be told apart from an
     * explicit 0. isSupportPreloading returns true only for 1.
     */
    private int supportPreloading = -1;
    private String normalImg;
    private String selectedImg;
    private String normalColor;
    private String selectedColor;
    private boolean useIconTint;
    private String statistics;
    /**
     * transient, so Java serialization leaves it out, and so does Gson by default. It holds a
     * position only for the current run.
     */
    private transient int tmpPos;

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public int getAction() {
        return action;
    }

    /** Never null, and may be added to. */
    public Map<String, Object> getExt() {
        // Creates the map lazily, so callers can put entries into the returned map without
        // checking for null first.
        if (ext == null) {
            ext = new HashMap<>();
        }
        return ext;
    }

    public boolean isDarkTheme() {
        return darkTheme;
    }

    public boolean isProtruding() {
        return protruding;
    }

    /** -1 unset, 0 no, 1 yes. */
    public int getSupportPreloading() {
        return supportPreloading;
    }

    public void setSupportPreloading(int supportPreloading) {
        this.supportPreloading = supportPreloading;
    }

    public boolean isSupportPreloading() {
        // Both -1 (unset) and 0 give false, so a tab preloads only after 1 has been set.
        return supportPreloading == 1;
    }

    public String getNormalImg() {
        return normalImg;
    }

    public String getSelectedImg() {
        return selectedImg;
    }

    public String getNormalColor() {
        return normalColor;
    }

    public String getSelectedColor() {
        return selectedColor;
    }

    public boolean isUseIconTint() {
        return useIconTint;
    }

    public String getStatistics() {
        return statistics;
    }

    public void setTmpPos(int tmpPos) {
        this.tmpPos = tmpPos;
    }
}
