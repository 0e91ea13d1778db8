/*
 * Inflates the layout whose id a subclass returns from getContentLayoutId, keeps the root in
 * contentView, and then calls the one-argument onCreateView hook so the subclass can bind its
 * views. The helpers look views up only inside contentView. They return null or throw if called
 * before inflation.
 */
package vip.qfq.component.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class QfqBaseFragment2 extends QfqBaseFragment {
    protected View contentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(getContentLayoutId(), container, false);
        onCreateView(savedInstanceState);
        return contentView;
    }

    /**
     * Returns null until onCreateView has run. The cast to T is unchecked, so asking for the wrong
     * view type fails with ClassCastException in the caller.
     */
    public <T extends View> T findViewById(int id) {
        if (contentView != null) return contentView.findViewById(id);
        return null;
    }

    public TextView setTextView(int id, CharSequence text) {
        // Throws NullPointerException when the id is not in contentView or the view has not been
        // inflated yet.
        TextView tv = findViewById(id);
        tv.setText(text);
        return tv;
    }

    public Context getApplicationContext() {
        // Prefers the application context and falls back to getContext when there is no activity,
        // which may also be null before attach.
        return getActivity() != null ? getActivity().getApplicationContext() : getContext();
    }

    /**
     * 判断Fragment销毁
     *
     * @return true:已销毁，false:没有销毁
     */
    public boolean isFragmentDestory() {
        // The checks run in this order because of short-circuiting, so getActivity is known to be
        // non-null before isFinishing and isDestroyed are called on it.
        return !isAdded() || isDetached() || getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed();
    }

    abstract public int getContentLayoutId();

    /**
     * Runs after contentView is set but before the root is returned to the framework, so the view
     * is not yet attached and onViewCreated comes later.
     */
    protected void onCreateView(Bundle savedInstanceState) {
    }
}
