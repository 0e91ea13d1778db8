/*
 * Adds lookup by module name and selection by position to the bottom tab view.
 */
package vip.qfq.component.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The main screen's bottom tabs as pages: found by module name and selected by position.
 */
public class QfqPager extends QfqBottomTabView {
    public QfqPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The position of the named page, or -1 when there is none. */
    public int getPagePos(String name) {
        for (int i = 0; i < getTabSize(); i++) {
            // Pages with a null config are skipped, a null name never matches, and the first page
            // with that name wins.
            if (getPage(i).getConfig() != null && name != null && name.equals(getPage(i).getConfig().getName())) {
                return i;
            }
        }
        return -1;
    }

    public void setCurPage(int position) {
        // Passes the position to the base view unchanged, without checking its range.
        setCurPosition(position);
    }
}
