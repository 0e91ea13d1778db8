/*
 * Builds a dialog from any layout and wires it up by fixed view ids. Its confirm and cancel views
 * dismiss the dialog and then call the listener. The text setters and getters find views by id at
 * each call, so every part is optional in the layout.
 */
package vip.qufenqian.crayfish.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import vip.qufenqian.redpacket.R;

/**
 * A dialog of any layout. Its confirm ({@code dialog_confirm}) and cancel ({@code dialog_cancel})
 * views close it and tell the action listener; the title ({@code dialog_title}), Wi-Fi name
 * ({@code dialog_wifi_name}), status ({@code dialog_status}) and message ({@code dialog_message}) texts are
 * set when the layout has them.
 */
public class ConnectWifiDialog extends Dialog {
    /**
     * Read when a button is clicked, not at construction, so it can be set or replaced at any
     * time. Null means no callback is made.
     */
    private ActionListener actionListener;

    public interface ActionListener {
        void onConfirm();

        void onCancel();
    }

    public ConnectWifiDialog(Context context, int layoutResId, int themeResId) {
        super(context, themeResId);
        // The layout must be set before the findViewById calls below; otherwise they return null.
        setContentView(layoutResId);
        View confirm = findViewById(R.id.dialog_confirm);
        // A layout without a confirm view simply gets no confirm handling.
        if (confirm != null) {
            confirm.setOnClickListener(v -> {
                // The dialog is dismissed before the callback, so the listener can safely show
                // another dialog.
                dismiss();
                if (actionListener != null) {
                    actionListener.onConfirm();
                }
            });
        }
        View cancel = findViewById(R.id.dialog_cancel);
        if (cancel != null) {
            cancel.setOnClickListener(v -> {
                dismiss();
                if (actionListener != null) {
                    actionListener.onCancel();
                }
            });
        }
    }

    /**
     * Pass null to stop the callbacks.
     */
    public void setActionListener(ActionListener listener) {
        actionListener = listener;
    }

    public View getConfirmButton() {
        // Returns null when the layout has no view with this id.
        return findViewById(R.id.dialog_confirm);
    }

    public View getCancelButton() {
        return findViewById(R.id.dialog_cancel);
    }

    public View getTitleView() {
        return findViewById(R.id.dialog_title);
    }

    /**
     * The view is cast without a check to the declared TextView return type.
     */
    public TextView getMessageView() {
        return findViewById(R.id.dialog_message);
    }

    public void setConfirmText(String text) {
        setText(R.id.dialog_confirm, text);
    }

    /**
     * With a String argument, Java picks this overload over Dialog's setTitle(CharSequence), so
     * the text goes into the dialog_title view and not into the window title.
     */
    public void setTitle(String title) {
        setText(R.id.dialog_title, title);
    }

    public void setWifiName(String name) {
        setText(R.id.dialog_wifi_name, name);
    }

    public void setStatus(String status) {
        setText(R.id.dialog_status, status);
    }

    /**
     * Does nothing when the id is missing or the view is not a TextView.
     */
    private void setText(int id, String text) {
        View view = findViewById(id);
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }
}
