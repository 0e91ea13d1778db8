/*
 * Shows the result screen after a cleaning step. start() packs a title, status text, two parsed
 * colors and an ad key into the intent, launches this screen with a scale-in transition and
 * finishes the caller. initViews paints the content root from those colors, shows the success
 * view, loads a feed ad when the switch allows, and fills the toolbar and status text. A static
 * flag marks the screen as open from onCreate to onDestroy, and ScanRamActivity reads it.
 */
package vip.qufenqian.cleaner;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evtaza.sdk.tool.inner.AdSwitch;

import vip.qufenqian.cleaner.util.DrawableUtils;
import vip.qufenqian.cleaner.views.SuccessView;
import vip.qufenqian.crayfish.function.base_abstract.BaseActivity;
import vip.qufenqian.crayfish.promo.AdShower;
import vip.qufenqian.netflowlibrary.R;

public class SuccessActivity extends BaseActivity {
    /**
     * Holds 1 while an instance is alive and 0 otherwise; ScanRamActivity refuses to open while it
     * is nonzero.
     */
    public static int sVisibleFlag = 0;

    private SuccessView successView;

    public static void start(Activity activity, String title, String status, String colorTop, String colorBot, String adKey) {
        Intent intent = new Intent(activity, SuccessActivity.class);
        intent.putExtra("AD_CODE", adKey);
        intent.putExtra("TITLE", title);
        intent.putExtra("STATUS_TEXT", status);
        int[] colors = new int[2];
        // Color.parseColor throws IllegalArgumentException on text it cannot parse, so a bad color
        // string fails here, before anything starts.
        colors[0] = Color.parseColor(colorTop);
        colors[1] = Color.parseColor(colorBot);
        intent.putExtra("BACKGROUND", colors);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.cleaner_activity_scale_in, android.R.anim.fade_out);
        // Finishing the caller means Back from this screen does not return to it.
        activity.finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        sVisibleFlag = 1;
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLUE));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cleaner_activity_success);
        initViews();
    }

    protected void initViews() {
        int[] colors = getBackgroundColors();
        if (null != colors && colors.length > 0) {
            View root = findViewById(android.R.id.content);
            // A single color only comes from the fallback in getBackgroundColors, because start()
            // always stores two.
            if (colors.length == 1) {
                root.setBackgroundColor(colors[0]);
            } else {
                root.setBackground(DrawableUtils.createGradientDrawable(colors));
            }
            if (null != getWindow()) {
                // The status bar takes the top color so it blends with the top of the gradient.
                getWindow().setStatusBarColor(colors[0]);
            }
        }

        successView = findViewById(R.id.success_view);
        successView.show();

        if (AdSwitch.getInstance().isEnabled()) {
            loadAd();
        }
        Intent intent = getIntent();
        if (null != intent) {
            String title = intent.getStringExtra("TITLE");
            setupToolbar(title, null, 0, true, R.id.root);
            String status = intent.getStringExtra("STATUS_TEXT");
            ((TextView) findViewById(R.id.tv_status)).setText(status);
        }
    }


    private void loadAd() {
        ViewGroup container = findViewById(R.id.ad_container);
        container.setVisibility(View.VISIBLE);
        // AD_CODE is the key start() stored; it is null if the screen was opened another way.
        AdShower.showFeedAd(this, getIntent().getStringExtra("AD_CODE"), container);
    }


    protected int[] getBackgroundColors() {
        Intent intent = getIntent();
        if (intent != null) {
            int[] colors = intent.getIntArrayExtra("BACKGROUND");
            if (null != colors) {
                return colors;
            }
        }
        // The fallback still gives getMainThemeColor an element at index 0.
        return new int[]{ContextCompat.getColor(this, R.color.main_theme_color)};
    }

    @Override
    protected int getMainThemeColor() {
        return getBackgroundColors()[0];
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return false;
    }

    @Override
    protected void onDestroy() {
        if (successView != null) {
            successView.release();
        }
        super.onDestroy();
        // The flag is cleared only after the base class has finished its own teardown.
        sVisibleFlag = 0;
    }


}
