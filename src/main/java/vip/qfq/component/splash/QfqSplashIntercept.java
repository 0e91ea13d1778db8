/*
 * Asked before a splash starts. Returning false stops the splash for that code.
 */
package vip.qfq.component.splash;

/**
 * Decides whether a splash of the given code may start.
 */
public interface QfqSplashIntercept {
    boolean canStartSplash(String code);
}
