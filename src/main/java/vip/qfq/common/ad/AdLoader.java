/*
 * Declares the splash callback that the common loader's SplashAdCallback extends, so one object
 * fits both.
 */
package vip.qfq.common.ad;

/**
 * The common module's ad callbacks as the component's ad helper takes them.
 */
public interface AdLoader {
    interface SplashAdCallback {
        void onError();

        void onClick();

        void onClose();
    }
}
