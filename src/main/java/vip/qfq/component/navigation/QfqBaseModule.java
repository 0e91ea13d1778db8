/*
 * Provides the state and behaviour that all bottom navigation modules share. It keeps the parsed
 * config, preloads both tab icons at init, tracks whether the tab is showing, and reports
 * tab-click statistics at a limited rate.
 */
package vip.qfq.component.navigation;

import android.content.Context;
import android.text.TextUtils;

import com.evtaza.sdk.tool.inner.BrowserLauncher;

import vip.qfq.common.StatisticsEvent;
import vip.qfq.component.util.QfqImageLoader;

public abstract class QfqBaseModule implements IQfqModule {

    protected QfqModuleConfig config;
    /**
     * Time of the last statistics call in milliseconds. It starts at 0, so the first call always
     * passes the rate check.
     */
    private long statisticsTime;
    protected boolean isShowing;

    @Override
    public void init(Context context, QfqModuleConfig config) {
        this.config = config;
        // The normal and selected icons are both preloaded so that switching tabs does not wait on
        // image loading. The protruding flag is passed along, so a raised tab's icon is loaded for
        // that style.
        QfqImageLoader.preloadTabIcon(context, config.getNormalImg(), config.isProtruding());
        QfqImageLoader.preloadTabIcon(context, config.getSelectedImg(), config.isProtruding());
    }

    @Override
    public QfqModuleConfig getConfig() {
        return config;
    }

    @Override
    public void onModuleSelected(Context context, boolean isSelected, boolean scrolling) {
        isShowing = isSelected;
    }

    @Override
    public boolean isShowing() {
        return isShowing;
    }

    @Override
    public void statistics(boolean isScroll) {
        // 限制统计频率
        long time = System.currentTimeMillis();
        // Events are dropped when they come less than 800 ms after the previous call. For example,
        // calls at t=10000 and t=10500 report only once.
        if (time - statisticsTime > 800) {
            // A null or empty statistics id turns off reporting for this tab, but the timestamp
            // below is still updated.
            String id = config.getStatistics();
            if (!TextUtils.isEmpty(id)) {
                BrowserLauncher.recordEvent("BottomNavigationClick", id);
                StatisticsEvent.create("appNavigation")
                        .put("title", config.getTitle())
                        .put("source", "root")
                        .put("is_click", isScroll)
                        .put("statistics_id", id)
                        .report();
            }
        }
        // The timestamp is updated on every call, reported or not. Calls at 10000, 10500 and 11000
        // therefore report only the first, because each gap is 500 ms.
        statisticsTime = time;
    }
}
