/*
 * Holds one listener per name in a single shared map. Registering an existing name replaces its
 * listener, unregistering an unknown name changes nothing, and a null name is accepted as a key
 * like any other.
 */
package com.evtaza.sdk.tool.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Named listeners of the SDK's notifications; a later registration of a name replaces the earlier.
 */
public class NotificationCenter {
    private static final NotificationCenter INSTANCE = new NotificationCenter();
    private final Map<String, NotificationListener> listeners = new HashMap<>();

    public interface NotificationListener {
        void onNotify(String type);
    }

    public static NotificationCenter getInstance() {
        return INSTANCE;
    }

    public void register(String name, NotificationListener listener) {
        listeners.put(name, listener);
    }

    public void unregister(String name) {
        listeners.remove(name);
    }
}
