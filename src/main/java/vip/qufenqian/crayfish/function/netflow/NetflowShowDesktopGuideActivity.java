/*
 * Presents a desktop guide panel with a rotating graphic, four entry rows, a close button, a feed
 * ad and a live coin counter. Each entry row starts its target screen, finishes this page and then
 * reports the click to Sensors analytics; the close button only finishes and reports. The coin
 * counter is a self-reposting runnable on a Handler. It reads the shared
 * NetworkFloatingService.coinAmount once a second until onDestroy removes the runnable and nulls
 * both fields, which also stops a run already in progress from scheduling another.
 */
package vip.qufenqian.crayfish.function.netflow;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.lang.ref.WeakReference;

import api.ApiConfig;
import vip.qufenqian.cleaner.boost.ScanRamActivity;
import vip.qufenqian.cleaner.junk.JunkActivity;
import vip.qufenqian.crayfish.entities.common.MyWebConfig;
import vip.qufenqian.crayfish.function.base_abstract.BaseActivity;
import vip.qufenqian.crayfish.promo.AdShower;
import vip.qufenqian.crayfish.service.NetworkFloatingService;
import vip.qufenqian.crayfish.util.WebLauncher;
import vip.qufenqian.netflowlibrary.R;

/**
 * 桌面引导页，提供加速、清理、测速入口
 */
public class NetflowShowDesktopGuideActivity extends BaseActivity {
    /**
     * Created on the thread running onCreate, so the coin refresh runs on the main thread, where
     * view updates are allowed.
     */
    private Handler handler;
    private Runnable coinRunnable;

    @Override
    protected boolean isHomeAsUpEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.netflow_activity_desktop);

        // 旋转动画
        findViewById(R.id.rotateIv).setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.netflow_rotate_anim));
        findViewById(R.id.contentPnl).setOnClickListener(this::openMainPage);
        findViewById(R.id.phoneAccelerationPnl).setOnClickListener(this::openScanRam);
        findViewById(R.id.garbageCleanPnl).setOnClickListener(this::openJunkClean);
        findViewById(R.id.speedMeasurementPnl).setOnClickListener(this::openSpeedTest);

        findViewById(R.id.closeBtn).setOnClickListener(this::onNavigationClick);
        loadFeedAd();

        // 定时刷新金币显示
        handler = new Handler();
        coinRunnable = this::refreshCoin;
        // The first refresh is posted rather than called, so it runs after onCreate returns; each
        // later one is scheduled by the previous run.
        handler.post(coinRunnable);
    }

    /**
     * 查看首页
     */
    private void openMainPage(View view) {
        Intent intent = new Intent();
        // The target activity is given by its fully qualified name under this app's package, and
        // the extra NETFLOW_ACTION = 4 travels with the intent for that screen to read.
        intent.setClassName(getPackageName(),
                "vip.qufenqian.crayfish.function.MainActivity");
        startActivity(intent.putExtra("NETFLOW_ACTION", 4));
        finish();

        // finish() only schedules teardown, so this analytics call after it still runs; the same
        // holds for the other entry handlers.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * 检测手机加速
     */
    private void openScanRam(View view) {
        startActivity(new Intent(getApplicationContext(), ScanRamActivity.class));
        finish();

        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * 打开垃圾清理
     */
    private void openJunkClean(View view) {
        startActivity(new Intent(getApplicationContext(), JunkActivity.class));
        finish();

        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * 打开测速
     */
    private void openSpeedTest(View view) {
        // The speed-test URL is the API base URL with "speedtest" appended, shown through
        // WebLauncher with the given title and status bar colour.
        WebLauncher.openWeb(NetflowShowDesktopGuideActivity.this, new MyWebConfig()
                .setTitle("网络测速")
                .setUrl(ApiConfig.getBaseUrl() + "speedtest")
                .setStatusBarColor("#01bb85")
                .setUsedSelfActivity()
        );
        finish();

        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void onNavigationClick(View view) {
        finish();

        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * 刷新金币显示
     */
    private void refreshCoin() {
        // Any exception, for example from a missing counter view, is swallowed and also skips the
        // repost, which ends the refresh loop.
        try {
            TextView sumTv = findViewById(R.id.coinTv);
            String amountStr = NetworkFloatingService.coinAmount;
            // A null or empty shared amount shows the "获取金币" prompt instead of a blank counter.
            sumTv.setText(TextUtils.isEmpty(amountStr) ? "获取金币" : amountStr);

            // Reposts only while both fields are set; onDestroy nulls them, so the loop ends after
            // the current run.
            if (handler != null && coinRunnable != null) {
                handler.postDelayed(coinRunnable, 1000);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * 加载信息流广告
     */
    private void loadFeedAd() {
        // The weak reference is dereferenced at once while this activity is alive, so AdShower
        // receives this activity itself.
        AppCompatActivity activity = new WeakReference<AppCompatActivity>(this).get();
        AdShower.showFeedAd(activity, "", findViewById(R.id.ad_container));
    }

    @Override
    protected void onDestroy() {
        if (handler != null && coinRunnable != null) {
            // Removes only the pending coin runnable; other posts on this handler are left alone.
            handler.removeCallbacks(coinRunnable);
            coinRunnable = null;
            handler = null;
        }

        super.onDestroy();
    }
}
