/*
 * Rounds its outline in the constructor and clips drawing to it.
 */
package com.evtaza.sdk.tool.view.round.widget;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

/**
 * A frame with rounded corners (8dp) that clips its children, such as an ad.
 */
public class GeneralRoundFrameLayout extends FrameLayout {
    public GeneralRoundFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converts 8dp to pixels. Example: density 3 gives a 24 pixel radius.
        final float radius = 8 * getResources().getDisplayMetrics().density;
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Uses the view's current size each time the outline is requested, so a resize
                // keeps the corners.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        // Without this the outline shapes only the shadow. Clipping makes the children follow the
        // rounded corners.
        setClipToOutline(true);
    }
}
