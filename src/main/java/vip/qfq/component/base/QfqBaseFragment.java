/*
 * A fragment base class that logs each lifecycle step with the fragment's tag and sends the
 * analytics helper its resume, hidden, visible-hint and view-created events. Visibility comes from
 * three signals: resume and pause, hidden changes, and the user-visible hint. These are merged
 * into one isVisible flag, and onFragmentVisible runs only when that flag actually flips.
 */
package vip.qfq.component.base;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class QfqBaseFragment extends Fragment {
    private static final String TAG = QfqBaseFragment.class.getName();
    /**
     * Starts false and is kept by updateVisible. Subclasses can read it but should not assign it,
     * or a later flip could be missed.
     */
    protected boolean isVisible;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d(TAG, "[" + getTag() + "]onAttach");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "[" + getTag() + "]onCreate");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "[" + getTag() + "]onCreateView");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume makes the fragment visible without checking the hidden state or the visible hint.
        updateVisible(true);
        Log.d(TAG, "[" + getTag() + "]onResume");
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        updateVisible(false);
        Log.d(TAG, "[" + getTag() + "]onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "[" + getTag() + "]onStop");
    }

    /**
     * Logs before calling super, so the entry still appears if teardown throws.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "[" + getTag() + "]onDestroy");
        super.onDestroy();
    }

    @Override
    final public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.d(TAG, "[" + getTag() + "]onHiddenChanged:[hidden=" + hidden + "]");
        updateVisible(!hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d(TAG, "[" + getTag() + "]setUserVisibleHint:[isVisibleToUser=" + isVisibleToUser + "]");
        updateVisible(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

    @Override
    public void onDetach() {
        Log.d(TAG, "[" + getTag() + "]onDetach");
        super.onDetach();
    }

    /**
     * Ignores repeated signals. For example, onResume followed by setUserVisibleHint(true) calls
     * onFragmentVisible(true) once, and a later onPause calls it with false once.
     */
    private void updateVisible(boolean isVisible) {
        if (this.isVisible != isVisible) {
            this.isVisible = isVisible;
            onFragmentVisible(isVisible);
        }
    }

    /**
     * Called only after updateVisible has stored the new value, so an override can read isVisible
     * directly. Setting the flag again here does no harm.
     */
    protected void onFragmentVisible(boolean isVisible) {
        Log.d(TAG, "[" + getTag() + "]onFragmentVisible:[visible=" + isVisible + "]");
        this.isVisible = isVisible;
    }

    public void log(String msg) {
        // Tags the entry with the runtime subclass name, and String.valueOf turns a null message
        // into the text "null".
        Log.d(this.getClass().getSimpleName(), String.valueOf(msg));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }
}
