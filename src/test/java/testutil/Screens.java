/*
 * Helpers that act for the device in tests: launching activities the app requested, tapping views,
 * and reading or capturing what a window shows.
 */
package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the device's part: starts the activities the app asks for, and shows what a screen says.
 */
public final class Screens {
    private Screens() {
    }

    /** Starts (created, started, resumed) the activity the app asked for last, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> next(Class<T> type) {
        Intent intent;
        // Takes started-activity intents off the queue one at a time; intents for other classes
        // before the match are used up and lost.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                // Built with the requesting intent, so the activity sees its extras.
                return Robolectric.buildActivity(type, intent).setup();
            }
        }
        return null;
    }

    /** Taps the view as a person would: only a view that is shown on the screen. */
    public static void tap(View view) {
        // isShown also requires every ancestor to be visible and the view to be attached.
        org.junit.Assert.assertTrue("not shown: " + view, view.isShown());
        // Runs the click listener directly, with no touch events.
        view.performClick();
    }

    /** The visible texts of the activity's window, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // INVISIBLE and GONE views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and other TextView subclasses count; empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            // Depth-first, children in index order, so the texts come out in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Lays the view out on a 720 x 1280 screen, as a device's layout pass would. */
    public static void layout(View view) {
        // Exact pixel sizes independent of density: 720 by 1280 px.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1280);
    }

    /** Prints the screen's texts and writes its picture to target/screens/NAME.png. */
    public static void capture(Activity activity, String name) throws IOException {
        // The texts are printed before the forced layout, so they reflect the visibility the
        // window already had.
        System.out.println("[" + name + "] " + texts(activity));
        View root = activity.getWindow().getDecorView();
        // Lays the view out so that a window never laid out still has a size to draw.
        layout(root);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A path relative to the working directory of the test run.
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
