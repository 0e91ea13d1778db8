/*
 * Holder class that cannot be instantiated. UserExtMsgListener is a LiveData Observer whose type
 * is fixed to the balance reply.
 */
package vip.qfq.component.user;

import androidx.lifecycle.Observer;

/**
 * Observers of the user's balance.
 */
public final class QfqUserMsgObserver {
    private QfqUserMsgObserver() {
    }

    public interface UserExtMsgListener extends Observer<QfqUserExtResponse> {
    }
}
