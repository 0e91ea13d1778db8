/*
 * Shows a full-screen, non-cancellable permission prompt as a DialogFragment and reports the
 * user's choice to a ConfirmListener. onCreateView inflates the layout and wires the two buttons.
 * onActivityCreated then configures the dialog window, which can only be done once the dialog has
 * been created. Both buttons call dismiss() before notifying the listener. The remaining lifecycle
 * overrides only forward events to the Sensors Data auto-track helper.
 */
package vip.qfq.component.splash;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import vip.qfq.component.R;

/**
 * 说明：权限申请页面
 */
public class QfqPermissionDialog extends DialogFragment {

    /**
     * Receives the button choice. It may stay null, in which case a click only dismisses the
     * dialog.
     */
    private ConfirmListener listener;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initWindow();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.dialog_permission, container, false);

        TextView tvPositive = contentView.findViewById(R.id.tv_positive);
        TextView tvNegative = contentView.findViewById(R.id.tv_negative);

        // Either button may be absent from the layout, and a null view is skipped rather than
        // wired.
        if (tvPositive != null) {
            tvPositive.setOnClickListener(view -> {
                dismiss();

                if (listener != null) {
                    listener.onConfirmed();
                }

                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            });
        }

        if (tvNegative != null) {
            tvNegative.setOnClickListener(view -> {
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            });
        }

        return contentView;
    }

    private void initWindow() {
        Dialog dialog = getDialog();
        // With no dialog attached there is no window to lock or size, so configuration is skipped.
        if (dialog == null) {
            return;
        }

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // Returning true for the back key consumes it. Together with the two calls above, the
        // dialog can only be closed through its buttons.
        dialog.setOnKeyListener((dialogInterface, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);

        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }

        // Colour 0 is fully transparent, so only the inflated layout is drawn over the dimmed
        // activity.
        window.setBackgroundDrawable(new ColorDrawable(0));
        int activityHeight = getContextRect(window);
        // The height is the visible display frame, e.g. 1920 px of screen minus a 72 px status bar
        // gives 1848. A reported height of 0 falls back to MATCH_PARENT.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,  activityHeight == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : activityHeight);
        window.setDimAmount(0.8f);
    }

    /**
     * Returns the height of the window area left visible by system decorations such as the status
     * bar, as reported by the decor view.
     */
    private int getContextRect(Window window) {
        Rect frame = new Rect();

        View decorView = window.getDecorView();
        decorView.getWindowVisibleDisplayFrame(frame);

        return frame.height();
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.listener = confirmListener;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);

    }

    @Override
    public void onResume() {
        super.onResume();
        SensorsDataAutoTrackHelper.trackFragmentResume(this);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);

    }

    /**
     * Callback for the two buttons. One of the two methods fires per click, after dismiss().
     */
    public interface ConfirmListener {
        void onConfirmed();

        void onCancel();
    }
}
