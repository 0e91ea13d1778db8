/*
 * Singleton that collects NamedToggle holders. On unregisterAll it posts each holder to the
 * default EventBus and then drops it from the list. getInstance uses double-checked locking on a
 * volatile field.
 */
package vip.qufenqian.crayfish.promo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import vip.qufenqian.crayfish.webbridge.NamedToggle;

public class EventBusRegistry {
    static volatile EventBusRegistry instance;

    public static EventBusRegistry getInstance() {
        if (instance == null) {
            synchronized (EventBusRegistry.class) {
                if (instance == null) {
                    instance = new EventBusRegistry();
                }
            }
        }
        return instance;
    }

    // 保存需要使用eventbus的对象
    private List<NamedToggle> holders = new ArrayList<>();

    public void register(NamedToggle holder) {
        holders.add(holder);
    }

    // 取消订阅
    public void unregisterAll() {
        // Walking from the end lets each element be removed inside the loop without skipping the
        // next one, and holders are posted newest first.
        for (int i = holders.size() - 1; i >= 0; i--) {
            NamedToggle holder = holders.get(i);
            EventBus.getDefault().post(holder);
            holders.remove(holder);
        }
    }
}
