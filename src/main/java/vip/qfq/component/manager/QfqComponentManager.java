/*
 * Keeps one QfqAllGroupApiManager for the whole process and hands that same instance to every
 * caller.
 */
package vip.qfq.component.manager;

import vip.qfq.component.manager.impl.QfqAllGroupApiManagerImpl;

public class QfqComponentManager {
    /**
     * Built eagerly when the class loads, from the implementation class. The field is final, so it
     * is never replaced.
     */
    private static final QfqAllGroupApiManager ALL_GROUP_API_MANAGER = new QfqAllGroupApiManagerImpl();

    public static QfqAllGroupApiManager getQfqAllGroupApiManager() {
        return ALL_GROUP_API_MANAGER;
    }
}
