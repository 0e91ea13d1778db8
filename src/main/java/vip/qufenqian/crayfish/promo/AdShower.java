/*
 * Shows splash and feed ads from the ad SDK inside a container the caller supplies. showSplashAd
 * reports through a DualActionListener: the first action fires when the splash appears. The second
 * action fires when no splash can be shown or when one ends by error, timeout, skip, click or
 * exception. showFeedAd makes its container visible before loading and hides it again on a load
 * error while the activity is still alive.
 */
package vip.qufenqian.crayfish.promo;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.evtaza.sdk.tool.SdkManager;
import com.evtaza.sdk.tool.SplashAd;
import com.evtaza.sdk.tool.model.QfqAdSlot;

import org.apache.http.conn.ssl.SSLSocketFactory;

import vip.qfq.component.ad.QfqAdLoaderUtil;
import vip.qfq.component.ad.QfqFeedAdAdapter;
import vip.qufenqian.crayfish.callback.DualActionListener;

public class AdShower {

    public static void showSplashAd(AppCompatActivity activity, String adCode, ViewGroup viewGroup, DualActionListener listener) {

        // Below Android 6.0 the shared SSLSocketFactory gets the browser-compatible hostname
        // verifier before any ad request is made.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        }
        try {
            // The slot asks for a portrait ad area of 1080 by 1920.
            QfqAdSlot qfqAdSlot = new QfqAdSlot.Builder().adCode(adCode).adViewAcceptedSize(1080, 1920).build();
            SplashAd splashAd = SdkManager.getAdManager().loadSplashAd(qfqAdSlot, activity);
            // A null ad means nothing could be loaded, so the caller gets the second action and
            // can carry on without a splash.
            if (splashAd == null || qfqAdSlot == null) {
                if (listener != null) {
                    listener.onSecondAction();
                }
                return;
            }
            // The container is revealed only once an ad object exists, so a failed load leaves its
            // visibility as the caller set it.
            viewGroup.setVisibility(View.VISIBLE);

            splashAd.show(viewGroup, new SplashAd.AdListener() {
                @Override
                public void onAdShow() {
                    if (listener != null) {
                        listener.onFirstAction();
                    }
                }

                @Override
                public void onError(int code, String msg, String extra) {
                    if (listener != null) {
                        listener.onSecondAction();
                    }
                }

                @Override
                public void onTimeout() {
                    if (listener != null) {
                        listener.onSecondAction();
                    }
                }

                @Override
                public void onSkip() {
                    if (listener != null) {
                        listener.onSecondAction();
                    }
                }

                // A click ends the splash just as skip and timeout do, so this second action can
                // follow a first action already sent from onAdShow.
                @Override
                public void onAdClicked() {
                    if (listener != null) {
                        listener.onSecondAction();
                    }
                }
            });
        } catch (Exception e) {
            // Any exception, including one from the slot builder or a null viewGroup, falls back
            // to the second action so the caller is never left waiting.
            if (listener != null) {
                listener.onSecondAction();
            }
            e.printStackTrace();
        }
    }

    public static void showFeedAd(AppCompatActivity activity, String adCode, ViewGroup viewGroup) {
        try {
            viewGroup.setVisibility(View.VISIBLE);
            QfqAdLoaderUtil.loadFeed(activity, viewGroup, adCode, new QfqFeedAdAdapter() {
                @Override
                public void onAdShow() {
                    super.onAdShow();
                }

                @Override
                public void onError(int code, String message) {
                    super.onError(code, message);
                    // The container is hidden only while the activity is neither finishing nor
                    // destroyed, so no view is touched on a dead screen.
                    if (viewGroup != null && activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                        viewGroup.setVisibility(View.GONE);
                    }
                }
            });
        } catch (Exception e) {
            // do nothing
        }
    }
}
