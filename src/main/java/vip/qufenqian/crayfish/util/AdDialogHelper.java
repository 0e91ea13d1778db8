/*
 * Wraps an ad SDK for the app's popup windows, exit dialog, rewarded video and interstitial ads,
 * and reports outcomes to caller listeners. Popup windows need initDialog for an ad code before
 * showPopWindow, which looks the dialog up in a static map and keeps one close listener per
 * ad-code-and-model key until a button click or a close fires it. Video loading builds a slot,
 * asks the SDK loader for an ad and reports true on close or false on failure. An error that
 * carries a backup ad code or description gets one fallback load. Slots default to vertical at
 * 1080x1920.
 */
package vip.qufenqian.crayfish.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evtaza.sdk.tool.InterstitialAd;
import com.evtaza.sdk.tool.PopDialog;
import com.evtaza.sdk.tool.SdkProvider;
import com.evtaza.sdk.tool.VideoAd;
import com.evtaza.sdk.tool.model.QfqAdSlot;

import java.util.HashMap;
import java.util.Map;

import vip.qfq.common.my.R;
import vip.qfq.component.util.QfqSystemUtil;
import vip.qufenqian.crayfish.callback.ResponseListener;
import vip.qufenqian.crayfish.callback.VideoListener;
import vip.qufenqian.crayfish.callback.WindowCloseListener;
import vip.qufenqian.crayfish.entities.qfq.QfqExtModel;
import vip.qufenqian.crayfish.entities.qfq.QfqPopWindowModel;
import vip.qufenqian.crayfish.view.ConnectWifiDialog;
import com.evtaza.sdk.tool.inner.BrowserLauncher;

/**
 * 广告框体帮助类。
 */

public class AdDialogHelper extends BaseAdHelper {

    /**
     * One pop dialog per ad code, created by initDialog and held statically for the life of the
     * process; showPopWindow refuses any ad code that is missing here.
     */
    private static Map<String, PopDialog> dialogs = new HashMap<>();
    /**
     * Pending close listeners keyed by ad code plus model hash; an entry is removed as soon as its
     * listener fires, so each listener is called at most once per key.
     */
    private static Map<String, WindowCloseListener> callbacks = new HashMap<>();

    public static void initDialog(String adCode) {
        // Repeated calls keep the existing dialog rather than replacing it.
        if (!dialogs.containsKey(adCode)) {
            dialogs.put(adCode, BrowserLauncher.createPopDialog());
        }
    }

    public static void showExitDialog(final Context context, final int connectTimes,
                                      final VideoListener listener) {
        // Computed before the dialog so the cancel handler can branch on it: below 2, cancel still
        // plays the video, otherwise it falls back to the default exit dialog; e.g. 1 leads to
        // showVideo, 3 to showDefaultExitDialog.
        final int nAdCount = BrowserLauncher.getAdCount(connectTimes);
        String today = DateUtil.formatNow("yyyy-MM-dd");
        String cache = SpUtil.getString(context.getApplicationContext(), "showExitVideo");
        // The custom exit dialog appears at most once per calendar day: the stored value is the
        // yyyy-MM-dd date it last appeared, so a match sends every later exit that day straight to
        // the default dialog.
        if (!today.equals(cache)) {
            try {
                final ConnectWifiDialog dlg = new ConnectWifiDialog(context
                        , R.layout.default_dialog_exit
                        , R.style.default_dialog_translucent_style);
                dlg.setActionListener(new ConnectWifiDialog.ActionListener() {
                    @Override
                    public void onConfirm() {
                        if (listener != null) {
                            listener.showVideo();
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (nAdCount < 2) {
                            if (listener != null) {
                                listener.showVideo();
                            }
                        } else {
                            BaseAdHelper.showDefaultExitDialog(context);
                        }
                    }
                });
                dlg.show();
                // Saved only after show() returns, so if building or showing the dialog throws,
                // the catch shows the default dialog and the next exit that day tries the custom
                // one again.
                SpUtil.putString(context.getApplicationContext(), "showExitVideo", today);
            } catch (Exception e) {
                BaseAdHelper.showDefaultExitDialog(context);
            }
        } else {
            // 之前已经展示过一次退出框，第2次退出不再展示退出框
            BaseAdHelper.showDefaultExitDialog(context);
        }
    }

    /**
     * Credits the model's coin value through the SDK coin service; a null model adds nothing.
     */
    public static void rewardCoins(QfqExtModel extModel) {
        if (extModel == null) {
            return;
        }
        SdkProvider.getCoinService().addCoin(extModel.coin);
    }

    public static void showPopWindow(Activity context, String adCode, QfqPopWindowModel qfqPopWindowModel, final WindowCloseListener listener) {
        final Context appContext = context.getApplicationContext();
        PopDialog dialog = dialogs.get(adCode);
        // initDialog must have run for this ad code first; otherwise the user gets a toast and
        // nothing is shown.
        if (dialog == null) {
            ToastUtil2.showToast(appContext, "尚未初始化广告弹窗");
            return;
        }
        // The key joins ad code and model hash, e.g. code "pop" with hash 42 gives "pop42", so
        // different models on the same code keep separate listeners.
        final String key = adCode + qfqPopWindowModel.hashCode();
        // A listener already pending under the same key is kept and the new one is dropped.
        if (listener != null && !callbacks.containsKey(key)) {
            callbacks.put(key, listener);
        }
        dialog.show(context, qfqPopWindowModel.getDialogType(), qfqPopWindowModel.toString(), new PopDialog.DialogCallback() {
            @Override
            public void onDialogButtonClick(String url, String extra) {
                // The URL is launched before the listener runs; the listener receives the click's
                // extra string, or an empty string when that is null or empty.
                BrowserLauncher.launch(url);
                if (callbacks.containsKey(key)) {
                    callbacks.get(key).onWindowClose(TextUtils.isEmpty(extra) ? "" : extra);
                    callbacks.remove(key);
                }
                Log.e("iws", "============onDialogButtonClick:" + extra + " key:" + key);
            }

            @Override
            public void onDialogClose() {
                Log.e("iws", "============onDialogClose: key:" + key);
                if (callbacks.containsKey(key)) {
                    // Closing without a click also reports an empty string, the same value as a
                    // click with no extra.
                    callbacks.get(key).onWindowClose("");
                    callbacks.remove(key);
                }
            }
        });
    }

    /**
     * Builds a vertical slot for the ad code; any exception there or during loading reports false.
     */
    public static void loadAd(final Activity activity, String adCode,
                              final ResponseListener listener) {
        try {
            Context applicationContext = activity.getApplicationContext();
            QfqAdSlot slot = buildAdSlot(applicationContext, adCode);
            loadAdBySlot(activity, slot, listener);
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onResponse(false);
            }
        }
    }

    /**
     * Loads a rewarded video for a prepared slot; the listener gets true only when the ad closes,
     * and false when no ad is returned, loading throws or an error arrives that cannot fall back.
     */
    public static void loadAdBySlot(final Activity activity, final QfqAdSlot slot, final ResponseListener listener) {
        try {
            VideoAd openAd = SdkProvider.getAdLoader().loadVideoAd(slot, activity);
            if (openAd == null) {
                if (listener != null) {
                    listener.onResponse(false);
                }
                return;
            }
            openAd.setAdListener(new VideoAd.AdListener() {
                @Override
                public void onAdClose() {
                    if (listener != null) {
                        listener.onResponse(true);
                    }
                }

                @Override
                public void onAdVideoBarClick() {
                }

                @Override
                public void onAdShow() {
                }

                @Override
                public void onSkippedVideo() {
                }

                @Override
                public void onDownloadFailed(int minProcess, String appName) {

                }

                @Override
                public void onDownloadFinished() {

                }

                @Override
                public void onInstalled() {

                }

                @Override
                public void onError(int code, String message, String adCode, String adDesc) {
                    // An error with neither a backup ad code nor a description is final: toast the
                    // message and report false. Otherwise one retry goes through
                    // loadAdWithFallback.
                    if (TextUtils.isEmpty(adCode) && TextUtils.isEmpty(adDesc)) {
                        ToastUtil2.showToast(activity.getApplicationContext(), message);
                        if (listener != null) {
                            listener.onResponse(false);
                        }
                    } else {
                        loadAdWithFallback(activity, slot, adCode, adDesc, listener);
                    }
                }

                @Override
                public void onRewardVerify() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onResponse(false);
            }
        }
    }

    /**
     * Second and last attempt, using the ad code and description from the first error; its own
     * error handler toasts and reports false without retrying, so a load makes at most one
     * fallback.
     */
    private static void loadAdWithFallback(final Activity activity, final QfqAdSlot slot,
                                           String adCode, String adDesc, final ResponseListener listener) {
        try {
            final Context appContext = activity.getApplicationContext();

            VideoAd openAd = SdkProvider.getAdLoader().loadBackupVideoAd(slot, adCode, adDesc, activity);
            if (openAd == null) {
                if (listener != null) {
                    listener.onResponse(false);
                }
                return;
            }
            openAd.setAdListener(new VideoAd.AdListener() {
                @Override
                public void onAdClose() {
                    if (listener != null) {
                        listener.onResponse(true);
                    }
                }

                @Override
                public void onAdVideoBarClick() {
                }

                @Override
                public void onAdShow() {
                }

                @Override
                public void onSkippedVideo() {
                }

                @Override
                public void onDownloadFailed(int minProcess, String appName) {

                }

                @Override
                public void onDownloadFinished() {

                }

                @Override
                public void onInstalled() {

                }

                @Override
                public void onError(int code, String message, String adCode, String adDesc) {
                    ToastUtil2.showToast(appContext, message);
                    if (listener != null) {
                        listener.onResponse(false);
                    }
                }

                @Override
                public void onRewardVerify() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as loadAd but for interstitial ads; a failure while building the slot reports
     * false.
     */
    public static void loadInterstitialAd(Activity activity, String adCode,
                                          final ResponseListener listener) {
        try {
            QfqAdSlot slot = buildAdSlot(activity.getApplicationContext(), adCode);
            loadInterstitialAdBySlot(activity, slot, listener);
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onResponse(false);
            }
        }
    }

    /**
     * Reports true on close, and false on a null ad, a thrown exception or an error callback,
     * which also toasts the message; interstitials have no fallback path.
     */
    public static void loadInterstitialAdBySlot(Activity activity, QfqAdSlot slot, final ResponseListener listener) {
        try {
            Context appContext = activity.getApplicationContext();
            InterstitialAd interstitialAd = SdkProvider.getAdLoader().loadInterstitialAd(slot, activity);
            if (interstitialAd == null) {
                if (listener != null) {
                    listener.onResponse(false);
                }
                return;
            }
            interstitialAd.setAdListener(new InterstitialAd.AdListener() {
                @Override
                public void onAdClose() {
                    if (listener != null) {
                        listener.onResponse(true);
                    }
                }

                @Override
                public void onAdVideoBarClick() {
                }

                @Override
                public void onAdShow() {
                }

                @Override
                public void onSkippedVideo() {
                }

                @Override
                public void onError(int code, String message) {
                    ToastUtil2.showToast(appContext, message);
                    if (listener != null) {
                        listener.onResponse(false);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onResponse(false);
            }
        }
    }

    private static QfqAdSlot buildAdSlot(Context context, String adCode) {
        return buildAdSlotWithOrientation(context, adCode, true);
    }

    /**
     * Every slot asks for 1080x1920, and bVertical picks the video orientation. The user id is the
     * logged-in user's id when a user exists, else the value from QfqSystemUtil.getQfqImei, so
     * slots can still be built before login.
     */
    public static QfqAdSlot buildAdSlotWithOrientation(Context context, String adCode, boolean bVertical) {
        return new QfqAdSlot.Builder()
                .adCode(adCode)
                .adViewAcceptedSize(1080, 1920)
                .orientation(bVertical ? QfqAdSlot.VIDEO_ORIENTATION_VERTICAL : QfqAdSlot.VIDEO_ORIENTATION_HORIZONTAL)
                .userId(SdkProvider.getUserService().getUser() != null ? SdkProvider.getUserService().getUser().getId() : QfqSystemUtil.getQfqImei(context))
                .build();
    }
}
