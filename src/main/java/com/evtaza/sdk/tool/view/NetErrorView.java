/*
 * Frame panel whose public reloadBtn stays null until other code assigns it; the constructor sets
 * nothing.
 */
package com.evtaza.sdk.tool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The page's "network error" panel, with its reload button.
 */
public class NetErrorView extends FrameLayout {
    public View reloadBtn;

    public NetErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
