/*
 * Registers the test itself on the default EventBus and checks that EventBusRegistry holds a
 * NamedToggle rather than posting it at once: nothing arrives on register, and after two
 * unregisterAll calls exactly one event has arrived, so the second call posts nothing again.
 */
package vip.qufenqian.crayfish.promo;

import static org.junit.Assert.assertEquals;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import vip.qufenqian.crayfish.webbridge.NamedToggle;

@RunWith(RobolectricTestRunner.class)
public class EventBusRegistryTest {
    /**
     * Each event received is recorded as name=enabled, so the expected list reads
     * hasAddedAppwidget=true.
     */
    private final List<String> received = new ArrayList<>();

    @Subscribe
    public void onEvent(NamedToggle toggle) {
        received.add(toggle.name + "=" + toggle.enabled);
    }

    /** A toggle held while the app is in the background reaches the bus once it comes back. */
    @Test
    public void heldTogglesArePostedOnceOnReturn() {
        EventBus.getDefault().register(this);
        try {
            EventBusRegistry.getInstance().register(new NamedToggle("hasAddedAppwidget", true));
            assertEquals(0, received.size());
            // The first call posts the held toggle; the second must add nothing, which the
            // single-entry list below proves.
            EventBusRegistry.getInstance().unregisterAll();
            EventBusRegistry.getInstance().unregisterAll();
            assertEquals(List.of("hasAddedAppwidget=true"), received);
        } finally {
            // Unregistered in finally, so this test object never stays on the shared default bus
            // after a failure.
            EventBus.getDefault().unregister(this);
        }
    }
}
