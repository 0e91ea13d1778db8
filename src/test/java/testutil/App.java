package testutil;

import vip.qfq.component.sdk.QfqManager;

/** The app as the tests meet it: started, with its SDK activated and its user logged in. */
public final class App {
    private App() {
    }

    public static void awaitLogin() {
        Wait.until(() -> QfqManager.getInstance().isSdkInitSuccess());
    }
}
