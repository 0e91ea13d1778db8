/*
 * Implements DataLoader by returning BrowserLauncher's config string and install-expiry flag
 * unchanged, with no caching or processing.
 */
package vip.qfq.component.loader;

import com.evtaza.sdk.tool.inner.BrowserLauncher;

import vip.qfq.common.loader.DataLoader;

public class QfqDataLoaderImpl implements DataLoader {
    @Override
    public String getConfig() {
        return BrowserLauncher.getConfig();
    }

    @Override
    public boolean isInstallExpired() {
        return BrowserLauncher.isInstallExpired();
    }
}
