/*
 * Schedules one delayed interaction ad per scheduleMyPop call. The call needs init, setAdLoader
 * and setDataLoader first. Without any of them, or once the data loader reports the install
 * expired, it does nothing. The config is read when the pop-up is scheduled, while the activity is
 * chosen only when the delay ends.
 */
package cn.apple.normal;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.evtaza.sdk.tool.app.AppStateHolder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

import vip.qfq.common.loader.AdLoader;
import vip.qfq.common.loader.DataLoader;

/**
 * The common module's pop-up: a while after the SDK is ready it shows an interaction ad over the
 * app's top activity, through the app's ad loader. The config ({@code normalPopCode},
 * {@code normalPopDelay} seconds) comes from the data loader; an expired install gets no pop-up.
 */
public class NormalExManager {
    static final String DEFAULT_POP_CODE = "normal_pop";
    static final int DEFAULT_POP_DELAY_SECONDS = 60;
    private static final NormalExManager INSTANCE = new NormalExManager();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Application application;
    private AdLoader adLoader;
    private DataLoader dataLoader;

    public static NormalExManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        this.application = application;
    }

    public void setAdLoader(AdLoader adLoader) {
        this.adLoader = adLoader;
    }

    public void setDataLoader(DataLoader dataLoader) {
        this.dataLoader = dataLoader;
    }

    /** The module's own activities, which the splash must not cover: it has none. */
    public List<String> getWhiteList() {
        return Collections.emptyList();
    }

    /**
     * Every call posts its own delayed task, and earlier tasks are not cancelled.
     */
    public void scheduleMyPop() {
        if (application == null || adLoader == null || dataLoader == null || dataLoader.isInstallExpired()) {
            return;
        }
        JSONObject config;
        // A malformed config, or a null one that makes the constructor throw NullPointerException,
        // falls back to an empty object, so both defaults apply.
        try {
            config = new JSONObject(dataLoader.getConfig());
        } catch (JSONException | NullPointerException e) {
            config = new JSONObject();
        }
        String code = config.optString("normalPopCode", DEFAULT_POP_CODE);
        // The value is in seconds and becomes milliseconds below: the default 60 waits 60000 ms.
        int delay = config.optInt("normalPopDelay", DEFAULT_POP_DELAY_SECONDS);
        handler.postDelayed(() -> {
            // The top activity is looked up only when the delay ends. If none is showing, or it is
            // finishing, the pop-up is skipped and not retried.
            Activity top = AppStateHolder.getInstance().getTopActivity();
            if (top != null && !top.isFinishing()) {
                adLoader.loadInteraction(top, 0, code, new AdLoader.InteractionAdCallback() {
                    @Override
                    public void onAdShow() {
                    }

                    @Override
                    public void onFinish() {
                    }
                });
            }
        }, delay * 1000L);
    }
}
