/*
 * Supplies the app's config text and an install-expired flag.
 */
package vip.qfq.common.loader;

public interface DataLoader {
    String getConfig();

    boolean isInstallExpired();
}
