/*
 * Draws a divider drawable under each visible RecyclerView row, spanning the list's width inside
 * its horizontal padding.
 */
package vip.qufenqian.crayfish.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import vip.qfq.common.my.R;

public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {

    private boolean showLastDivider = false;
    private Drawable divider;

    public SimpleDividerItemDecoration(Context context) {
        divider = context.getResources().getDrawable(R.drawable.default_shape_recyclerview_divider);
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        // With showLastDivider off, the last attached child gets no divider; that is the last row
        // on screen, which need not be the last adapter item.
        int childCount = parent.getChildCount() - (showLastDivider ? 0 : 1);

        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();

            // No item offsets are reserved here, and onDrawOver paints after the rows, so the
            // divider covers the top of whatever lies below the child's bottom margin.
            int top = child.getBottom() + lp.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }
}
