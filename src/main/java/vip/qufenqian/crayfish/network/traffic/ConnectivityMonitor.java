/*
 * Listens for the system connectivity broadcast and reduces the active network to a one-byte type.
 * It stores that type through NetworkUtil, then passes the resulting global type and name to each
 * registered callback. register stores the context that dispatch needs, so broadcasts before it
 * are dropped; unregister removes the receiver and clears the callbacks. Each new callback is
 * called once with the current global state when it is added.
 */
package vip.qufenqian.crayfish.network.traffic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import vip.qufenqian.crayfish.network.callback.NetworkCallback;
import vip.qufenqian.crayfish.util.NetworkUtil;

/**
 * 网络信号接受变化
 */
public class ConnectivityMonitor
{
    private static final String TAG = "ConnectivityMonitor";

    private static ConnectivityMonitor instance = new ConnectivityMonitor();

    private Context context;

    private List<NetworkCallback> networkListeners = new ArrayList<>();

    public static ConnectivityMonitor getInstance()
    {
        return instance;
    }

    /**
     * 注册网络监听
     */
    public void register(Context context)
    {
        this.context = context;
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        try
        {
            context.registerReceiver(connectivityReceiver, mFilter);
        }
        catch (Exception e)
        {
            Log.e("iws", "===============" + e.getMessage());
        }
    }

    private void dispatchNetworkType(byte type)
    {
        // Without a context stored by register, the broadcast is ignored.
        if (context == null)
        {
            return;
        }

        // 先更新全局的类型
        NetworkUtil.applyNetworkType(context, type);

        for (NetworkCallback listener : networkListeners)
        {
            if (listener != null)
            {
                // Callbacks receive NetworkUtil's global values after applyNetworkType, not the
                // raw type passed in, so they match what other readers of NetworkUtil see.
                listener.onNetworkCallback(NetworkUtil.networkType, NetworkUtil.ssid);
            }
        }
    }

    public void addListener(NetworkCallback listener)
    {
        if (listener == null)
        {
            return;
        }

        if (networkListeners.contains(listener))
        {
            return;
        }

        // The current state is pushed before the callback is added, so its first call always
        // reflects the state at registration.
        listener.onNetworkCallback(NetworkUtil.networkType, NetworkUtil.ssid);

        networkListeners.add(listener);
    }

    public void removeListener(NetworkCallback listener)
    {
        try
        {
            if (listener == null)
            {
                return;
            }

            if (networkListeners.contains(listener))
            {
                networkListeners.remove(listener);
            }
        }
        catch (Exception e)
        {
            // ignore..
        }
    }

    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (action.equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION))
            {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager == null)
                {
                    return;
                }

                NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
                // Only a connected active network is classified. No active network, or one not yet
                // connected, falls through to the disconnected dispatch below.
                if (activeNetInfo != null && activeNetInfo.isConnected())
                {
                    // A connected network that is neither Wi-Fi nor mobile is dispatched as -1,
                    // the same value used for a disconnect.
                    byte networkType = -1;
                    if (ConnectivityManager.TYPE_WIFI == activeNetInfo.getType())
                    {
                        // Wi-Fi is reported as 4. Mobile types come from NetworkUtil's subtype
                        // classification.
                        networkType = 4;
                    }
                    else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE)
                    {
                        networkType = NetworkUtil.classifyNetworkSubtype(activeNetInfo.getSubtype());
                    }

                    dispatchNetworkType(networkType);

                    return;
                }

                // 这里都是当前网络断了的消息
                dispatchNetworkType((byte) -1);
            }
        }
    };


    /**
     * With no stored context, the receiver is not unregistered, but the callbacks are still
     * cleared. An exception from unregisterReceiver, such as for a receiver that was never
     * registered, is printed, and the clear still runs.
     */
    public void unregister()
    {
        try
        {
            if (context != null)
            {
                if (connectivityReceiver != null)
                {
                    context.unregisterReceiver(connectivityReceiver);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            networkListeners.clear();
        }
        catch (Exception e)
        {
            // ignore..
        }
    }
}
