/*
 * Holds the floating ball's show state as two flags and reports their combination. The ball shows
 * only when visible is true and hidden is false. Each setter recomputes that result and tells
 * every listener, even when nothing has changed.
 */
package vip.qufenqian.crayfish.promo;

import java.util.ArrayList;
import java.util.List;

/**
 * Whether the floating traffic ball shows: wanted by its mode ({@link #setVisible}) and not
 * hidden by the screen in front ({@link #setHidden}). Listeners hear each change, and
 * {@link #refresh} tells them again.
 */
public class FloatingWindowController {
    private static final FloatingWindowController INSTANCE = new FloatingWindowController();
    private final List<VisibilityListener> listeners = new ArrayList<>();
    /**
     * Starts as true, so the ball shows until a mode turns it off or a screen hides it.
     */
    private boolean visible = true;
    private boolean hidden;

    public interface VisibilityListener {
        void onVisibilityChanged(boolean visible);
    }

    public static FloatingWindowController getInstance() {
        return INSTANCE;
    }

    public void registerVisibilityListener(VisibilityListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        // A listener hears the current state at once, even when it was already registered, so it
        // never has to wait for the next change.
        listener.onVisibilityChanged(isShowing());
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        refresh();
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
        refresh();
    }

    public boolean isShowing() {
        return visible && !hidden;
    }

    public void refresh() {
        // Iterates over a copy, so a listener that registers another during its callback does not
        // break the loop.
        for (VisibilityListener listener : new ArrayList<>(listeners)) {
            listener.onVisibilityChanged(isShowing());
        }
    }
}
