package vip.qfq.component.scheme;

/**
 * Handles a deep link (scheme URL) that opened the app.
 */
public interface QfqSchemeCallback {
}
