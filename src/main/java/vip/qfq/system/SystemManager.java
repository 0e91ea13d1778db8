/*
 * Single holder that stores the application once init runs, so package helpers such as
 * PhoneInfoHelper can use it without a context.
 */
package vip.qfq.system;

import android.app.Application;

/**
 * The system-information module: it keeps the application for its helpers.
 */
public class SystemManager {
    private static final SystemManager INSTANCE = new SystemManager();
    private Application application;

    public static SystemManager getInstance() {
        return INSTANCE;
    }

    /**
     * Must run before a helper relies on it. Each later call replaces the stored application.
     */
    public void init(Application application) {
        this.application = application;
    }

    /**
     * Package-private, so only classes in this package can read it. It returns null before init.
     */
    Application getApplication() {
        return application;
    }
}
