/*
 * Runs the main screen. onCreate lays out the screen, builds tabs from QfqModuleManager, starts
 * the user manager and listens for the exit broadcast. It then lets the subclass hook in and
 * starts the splash. Splash callbacks funnel into onAdLoaded, which runs once, and settings
 * refresh on every resume while auto refresh is on.
 */
package vip.qfq.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import vip.qfq.component.navigation.QfqModuleManager;
import vip.qfq.component.splash.QfqSplashCallback;
import vip.qfq.component.splash.QfqSplashManager;
import vip.qfq.component.user.QfqUserManager;
import vip.qfq.component.view.QfqPager;

/**
 * The main screen: its layout holds {@code R.id.fragment_container} and the bottom tabs
 * ({@code R.id.qfq_pager}), built from {@link QfqModuleManager}. It shows the splash first and
 * hears its ad; an {@code EXIT_APP} broadcast (the splash was refused) closes it. While auto
 * refresh is on, each return to it refreshes the user's settings (check-in and newcomer offers).
 */
public abstract class QfqBaseMainActivity extends AppCompatActivity implements QfqSplashCallback {
    public static final String ACTION_EXIT_APP = "EXIT_APP";
    public static final int REQUEST_SETTING = 1001;
    protected QfqPager qfqPager;
    /**
     * On by default, so the first onResume already refreshes.
     */
    private boolean autoRefreshSettings = true;
    /**
     * Guards onAdLoaded so it runs only once, even when both onAdShow and onAdFinished arrive.
     */
    private boolean adLoaded;
    private final BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout comes first because qfqPager is looked up in it.
        setContentView(getLayoutId());
        qfqPager = findViewById(R.id.qfq_pager);
        // init must come before getModuleList, which reads what init built.
        QfqModuleManager.getInstance().init(this);
        qfqPager.setData(QfqModuleManager.getInstance().getModuleList());
        QfqUserManager.getInstance().init(getApplication());
        // Paired with the unregisterReceiver call in onDestroy.
        registerReceiver(exitReceiver, new IntentFilter(ACTION_EXIT_APP));
        // Runs after the tabs, user manager and receiver are ready, but before the splash starts.
        onMainActivityCreate(savedInstanceState);
        loadingSplash();
    }

    protected void onMainActivityCreate(Bundle savedInstanceState) {
    }

    public abstract int getLayoutId();

    /** Shows the launch splash; the ad's end arrives in {@link #onAdFinished}. */
    protected void loadingSplash() {
        QfqSplashManager.getInstance().registerQfqSplashCallback(this);
        QfqSplashManager.startSplash(this, "splash");
    }

    /** Whether the app lists apps not installed for three days (none by default). */
    public boolean needLoadThreeDayNoInstallList() {
        return false;
    }

    public void setAutoRefreshSettings(boolean autoRefresh) {
        autoRefreshSettings = autoRefresh;
        // Turning it on refreshes at once instead of waiting for the next resume. Turning it off
        // only stops later refreshes.
        if (autoRefresh) {
            QfqUserManager.getInstance().refreshSetting(this, REQUEST_SETTING);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (autoRefreshSettings) {
            QfqUserManager.getInstance().refreshSetting(this, REQUEST_SETTING);
        }
    }

    /** The splash ad showed (or the splash ended without one): the main screen starts its work. */
    protected void onAdLoaded() {
    }

    @Override
    public void onAdShow(String placementId) {
        if (!adLoaded) {
            adLoaded = true;
            onAdLoaded();
        }
    }

    /**
     * Routed through onAdShow, so a splash that ends without a shown ad still starts the screen,
     * and only once. Example: onAdShow followed by onAdFinished gives one onAdLoaded.
     */
    @Override
    public void onAdFinished(int finishType) {
        onAdShow(null);
    }

    @Override
    protected void onDestroy() {
        // Before super, so the receiver is gone before the activity is torn down.
        unregisterReceiver(exitReceiver);
        super.onDestroy();
    }
}
