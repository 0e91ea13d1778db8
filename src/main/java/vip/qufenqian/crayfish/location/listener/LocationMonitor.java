/*
 * Keeps one process-wide record of whether location monitoring is on and whether location
 * permission is granted. A change to either value goes out to that value's own listener list,
 * together with the current network type and name from NetworkUtil. init seeds both flags from the
 * system and stores the context that later notifications refresh the network with, so it needs to
 * run before the setters.
 */
package vip.qufenqian.crayfish.location.listener;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import vip.qufenqian.crayfish.permission.PermissionManager;
import vip.qufenqian.crayfish.util.LocationUtil;
import vip.qufenqian.crayfish.util.NetworkUtil;

public class LocationMonitor
{
    private static LocationMonitor instance = new LocationMonitor();

    private Context appContext;

    private boolean monitorOn = false;
    private boolean locationPermissionGranted = false;

    /**
     * Copy-on-write lists let the unsynchronized setters iterate a snapshot while the synchronized
     * add and remove methods change the list.
     */
    private List<MonitorListener> monitorListeners = new CopyOnWriteArrayList<>();

    private List<LocationPermissionListener> locationPermissionListeners = new CopyOnWriteArrayList<>();

    public static LocationMonitor getInstance()
    {
        return instance;
    }

    /**
     * 获取当前状态
     */
    public void init(Context context)
    {
        this.appContext = context;
        this.monitorOn = LocationUtil.isLocationEnabled(context);
        this.locationPermissionGranted = PermissionManager.hasLocationPermission(context);
    }

    /**
     * Null and duplicate listeners are ignored. A new listener is first called with the current
     * state and then added, so it starts from the same state as existing listeners.
     */
    public synchronized void addMonitorListener(MonitorListener listener)
    {
        if (listener == null)
        {
            return;
        }

        if (monitorListeners.contains(listener))
        {
            return;
        }

        // 把当前的状态推送给监听者
        listener.onMonitorChanged(monitorOn, NetworkUtil.networkType, NetworkUtil.ssid);

        monitorListeners.add(listener);
    }

    /**
     * Unlike monitor listeners, a permission listener gets no initial callback and only hears
     * later changes.
     */
    public synchronized void addLocationPermissionListener(LocationPermissionListener listener)
    {
        if (listener == null)
        {
            return;
        }

        if (locationPermissionListeners.contains(listener))
        {
            return;
        }

        locationPermissionListeners.add(listener);
    }

    public synchronized void removeMonitorListener(MonitorListener listener)
    {
        if (listener == null)
        {
            return;
        }

        try
        {
            monitorListeners.remove(listener);
        }
        catch (Exception e)
        {
            // ignore...
        }
    }

    public synchronized void removeLocationPermissionListener(LocationPermissionListener listener)
    {
        if (listener == null)
        {
            return;
        }

        try
        {
            locationPermissionListeners.remove(listener);
        }
        catch (Exception e)
        {
            // ignore...
        }
    }

    public void setMonitorOn(boolean on)
    {
        if (on == monitorOn)
        {
            return;
        }

        // The flag is stored first, and the network info is refreshed before the loop so every
        // listener receives a fresh type and name.
        monitorOn = on;

        // 通知所有的变化
        NetworkUtil.refreshNetwork(appContext);
        for (MonitorListener listener : monitorListeners)
        {
            if (listener != null)
            {
                listener.onMonitorChanged(on, NetworkUtil.networkType, NetworkUtil.ssid);
            }
        }
    }

    public void setLocationPermissionGranted(boolean permissionOn)
    {
        // Follows the same change-only rule as setMonitorOn: repeated calls with the same value
        // notify nobody.
        if (permissionOn != locationPermissionGranted)
        {
            locationPermissionGranted = permissionOn;

            // 通知所有的变化
            NetworkUtil.refreshNetwork(appContext);
            for (LocationPermissionListener listener : locationPermissionListeners)
            {
                if (listener != null)
                {
                    listener.onLocationPermissionChange(permissionOn, NetworkUtil.networkType, NetworkUtil.ssid);
                }
            }
        }
    }

    /**
     * 监控开关变化监听
     */
    public interface MonitorListener
    {
        void onMonitorChanged(boolean on, byte networkType, String name);
    }

    /**
     * 定位权限变化监听
     */
    public interface LocationPermissionListener
    {
        void onLocationPermissionChange(boolean permissionOn, byte networkType, String name);
    }
}
