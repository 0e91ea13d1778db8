/*
 * Samples the device's total sent and received byte counters every two minutes on a Timer thread
 * to track the current day's traffic. The day's starting count and its date are persisted, so
 * getTodayBytes can subtract that base from the live counters across app restarts. Each sample
 * either resets the base, on a new day or a counter drop, or refreshes the home-screen widget.
 */
package vip.qufenqian.crayfish.network.traffic;

import android.content.Context;
import android.net.TrafficStats;

import java.util.Timer;
import java.util.TimerTask;

import vip.qufenqian.crayfish.network.widget.NetflowAppUsedWidget;
import vip.qufenqian.crayfish.util.DateUtil;
import vip.qufenqian.crayfish.util.SpUtil;

/**
 * 定时采样网络流量统计
 */
public class TrafficMonitor
{
    /**
     * Millisecond time at which the current base was taken. It is compared with now by day to
     * detect a date change.
     */
    public long statsDate;

    // 最近一次采样的总流量
    private long totalBytes;

    // 当日流量使用基准值
    private long todayBaseBytes;

    private Timer timer;

    private volatile static TrafficMonitor instance;

    private Context context;

    private TrafficMonitor()
    {
    }

    /**
     * Double-checked locking, where the volatile field makes the constructed instance visible to
     * other threads.
     */
    public static TrafficMonitor getInstance()
    {
        if (instance == null)
        {
            synchronized (TrafficMonitor.class)
            {
                if (instance == null)
                {
                    instance = new TrafficMonitor();
                }
            }
        }
        return instance;
    }

    public void start(Context application)
    {
        this.context = application;

        // Only the first call loads the saved date and base and creates the timer. Later calls
        // just replace the stored context.
        if (timer == null)
        {
            statsDate = SpUtil.getLong(application, "key_traffic_stats_date", 0L);
            todayBaseBytes = SpUtil.getLong(application, "key_today_traffic_stats_bytes", 0L);

            this.timer = new Timer();
            // The first sample runs immediately, then every 120,000 ms.
            this.timer.schedule(new TrafficSampleTask(), 0, 120 * 1000L);
        }
    }

    /**
     * @return 获取当前的日流量统计
     */
    public long getTodayBytes()
    {
        // Reads the counters live instead of using the last sample. Example: a base of 500 MB with
        // counters now at 800 MB gives 300 MB for today.
        return TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes() - this.todayBaseBytes;
    }

    /**
     * @return 获取最近一次采样的总流量
     */
    public long getTotalBytes()
    {
        return totalBytes;
    }

    class TrafficSampleTask extends TimerTask
    {
        @Override
        public void run()
        {
            // 系统的流量统计数据，从手机启动开始算的
            long totalBytes = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
            // Stored before the reset check, so getTotalBytes always returns the latest sample.
            TrafficMonitor.this.totalBytes = totalBytes;

            // Counters below the base mean the phone restarted: they count from zero again.
            if (!DateUtil.isSameDay(statsDate, System.currentTimeMillis()) || totalBytes < todayBaseBytes)
            {
                // 日期变化时刷新统计日期，重置一下今日基准流量统计
                todayBaseBytes = totalBytes;
                // Both values are persisted so a restarted app keeps the same day's base. Example:
                // after a reboot the counters read 50 MB against a 500 MB base, so 50 MB becomes
                // the new base and today's usage starts near zero.
                statsDate = System.currentTimeMillis();
                SpUtil.putLong(context, "key_traffic_stats_date", statsDate);
                SpUtil.putLong(context, "key_today_traffic_stats_bytes", todayBaseBytes);
                // A reset round returns without refreshing the widget; the next sample refreshes
                // it.
                return;
            }

            // 更新widget
            NetflowAppUsedWidget.refreshWidget(context);
        }
    }
}
