/*
 * Builds PhoneLostProtectionActivity with overlay access off and checks that the title counts the
 * unfixed entries. Entry 4 must open the overlay settings. Once overlay access and a widget exist,
 * a pause and resume must recount to one and relabel the rows. state reads a row's moreTv label by
 * its index in the content panel.
 */
package vip.qufenqian.crayfish.function.phone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import vip.qufenqian.crayfish.network.widget.NetflowAppUsedWidget;
import vip.qufenqian.netflowlibrary.R;

/** The protection checklist: what is still to fix, each entry's way to fix it, and the count on return. */
@RunWith(RobolectricTestRunner.class)
public class PhoneLostProtectionTest {

    /**
     * Reads the status label of the row at index; an index with no child gives a
     * NullPointerException.
     */
    private static String state(ViewGroup list, int index) {
        return ((TextView) list.getChildAt(index).findViewById(R.id.moreTv)).getText().toString();
    }

    @Test
    public void checklistCountsWhatIsLeftAndFollowsTheFixes() {
        ShadowSettings.setCanDrawOverlays(false);
        ActivityController<PhoneLostProtectionActivity> controller = Robolectric.buildActivity(PhoneLostProtectionActivity.class).setup();
        PhoneLostProtectionActivity screen = controller.get();
        TextView title = screen.findViewById(R.id.titleTv);
        ViewGroup list = screen.findViewById(R.id.contentPnl);
        // With overlay off and no widget, three entries start unfixed.
        assertEquals("3项 待开启", title.getText().toString());

        // The overlay entry opens the system's overlay settings; the widget entry asks the launcher.
        list.getChildAt(4).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(screen).getNextStartedActivity().getAction());
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(AppWidgetManager.getInstance(screen)).createWidget(NetflowAppUsedWidget.class, R.layout.netflow_view_appwidget_app_used);
        // Pause then resume stands for the return from settings; the count is read only after it.
        controller.pause().resume();
        // Overlay access and the widget fix two of the three, leaving entry 0 the one still
        // unfixed.
        assertEquals("1项 待开启", title.getText().toString());
        assertEquals("待修复", state(list, 0));
        assertEquals("已修复", state(list, 2));
        assertEquals("已修复", state(list, 4));
    }
}
