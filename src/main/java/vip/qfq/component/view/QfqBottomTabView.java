/*
 * A fixed-height bottom tab bar that draws one item per IQfqModule and routes taps to module
 * selection. setData rebuilds all items, uses the manager's default index as the selection and
 * tells that module it is selected. createChild and onBindView set the icon, tint, text color and
 * click targets from each module's config and its isShowing state. updateSelected, reached from
 * taps or setCurPosition, deselects the old module, selects the new one, notifies the listener and
 * rebinds just those two items. ViewHolders are cached by position in viewHolderArray and reused
 * on later binds.
 */
package vip.qfq.component.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

import vip.qfq.component.R;
import vip.qfq.component.navigation.IQfqModule;
import vip.qfq.component.navigation.QfqModuleConfig;
import vip.qfq.component.navigation.QfqModuleManager;
import vip.qfq.component.util.QfqDensityUtil;
import vip.qfq.component.util.QfqImageLoader;

public class QfqBottomTabView extends LinearLayout {
    private List<IQfqModule> data;
    private OnTabSelectedListener mListener;
    /**
     * True when any module protrudes; this sets the taller bar height.
     */
    private boolean protruding;
    /**
     * Index into data of the module that is selected now, and the default index after setData.
     */
    private int selectedPos = 0;
    private int mHeight;
    /**
     * Cache of item views by tab position, kept across setData calls, so a position keeps the
     * layout chosen when it was first created.
     */
    private final SparseArray<ViewHolder> viewHolderArray = new SparseArray<>();

    public QfqBottomTabView(Context context) {
        this(context, null);
    }

    public QfqBottomTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QfqBottomTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public QfqBottomTabView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.data = new ArrayList<>();
        LayoutInflater.from(context).inflate(R.layout.qfq_tab_layout, this);
        updateHeight();
    }

    /**
     * The bar is 72dp with a protruding tab and 49dp without one, in pixels for this screen
     * density.
     */
    private void updateHeight() {
        if (protruding) {
            mHeight = QfqDensityUtil.dip2px(getContext(), 72);
        } else {
            mHeight = QfqDensityUtil.dip2px(getContext(), 49);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is replaced, so the bar always measures at mHeight whatever its
        // layout params say.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setData(List<IQfqModule> data) {
        // Null or empty input keeps the current tabs and selection unchanged.
        if (data == null || data.isEmpty()) {
            return;
        }
        // Height and default selection come from the module manager, not from the list passed in.
        protruding = QfqModuleManager.getInstance().hasProtrudingModule();
        selectedPos = QfqModuleManager.getInstance().getDefaultIndex();
        updateHeight();

        this.data = data;
        removeAllViews();

        for (int i = 0; i < data.size(); i++) {
            // Only the default module gets the selected callback and a non-tap statistics call
            // during setup.
            if (selectedPos == i) {
                IQfqModule module = data.get(i);
                module.onModuleSelected(getContext(), true, false);
                module.statistics(false);
            }
            // Each module's config records its own index so it can be matched to its tab position
            // later.
            data.get(i).getConfig().setTmpPos(i);
            createChild(i);
        }
    }

    public void createChild(int i) {
        ViewHolder vh = createViewHolder(i);
        if (vh != null) {
            onBindView(vh, i);
            addView(vh.itemView);
        }
    }

    private void onBindView(ViewHolder vh, final int position) {
        // Out-of-range positions are ignored, and notifyDataChange depends on this when data has
        // changed size.
        if (position < 0 || position >= data.size()) {
            return;
        }
        IQfqModule module = data.get(position);
        QfqModuleConfig config = module.getConfig();
        boolean isUseIconTint = config.isUseIconTint();
        String tabImgUrl;
        ColorStateList colorStateList = null;
        // A showing tab uses its selected image if it has one and falls back to the normal image,
        // and its text takes the selected color.
        if (module.isShowing()) {
            tabImgUrl = config.getSelectedImg();
            // The selected color is used as icon tint only when tinting is on and no selected
            // image exists; otherwise the tint list is cleared to null.
            if (isUseIconTint && TextUtils.isEmpty(tabImgUrl)) {
                vh.icon.setImageTintList(ColorStateList.valueOf(parseColorSafely(config.getSelectedColor())));
            } else {
                vh.icon.setImageTintList(colorStateList);
            }
            if (TextUtils.isEmpty(tabImgUrl)) {
                tabImgUrl = config.getNormalImg();
            }
            vh.title.setTextColor(parseColorSafely(config.getSelectedColor()));
        } else {
            tabImgUrl = config.getNormalImg();
            ColorStateList stateList = isUseIconTint
                    ? ColorStateList.valueOf(parseColorSafely(config.getNormalColor())) : colorStateList;
            vh.icon.setImageTintList(stateList);
            vh.title.setTextColor(parseColorSafely(config.getNormalColor()));
        }
        QfqImageLoader.loadTabIcon(vh.icon, tabImgUrl);

        // Protruding items get a transparent background and take taps on the icon and title, so
        // the curved backdrop drawn behind the bar stays visible.
        if (config.isProtruding()) {
            // 透明背景
            vh.itemView.setBackgroundColor(Color.TRANSPARENT);
            vh.icon.setOnClickListener(v -> {
                onTabClick(position);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
            vh.title.setOnClickListener(v -> {
                onTabClick(position);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        } else {
            vh.itemView.setBackgroundResource(R.drawable.bg_bottom_tab_view);
            // Normal items take taps on their whole content area.
            vh.content.setOnClickListener(v -> {
                onTabClick(position);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        }
        vh.title.setText(config.getTitle());
    }

    private void onTabClick(int position) {
        updateSelected(position, true);
    }

    private void updateSelected(int position, boolean tabClick) {
        IQfqModule data = this.data.get(position);
        // A module with action 1 is told it was not selected, a tap still counts a statistic, and
        // the current selection and UI stay as they are.
        if (1 == data.getConfig().getAction()) {
            data.onModuleSelected(getContext(), false, tabClick);
            if (tabClick) {
                data.statistics(true);
            }
            return;
        }

        // Tapping the already selected tab does nothing.
        if (selectedPos == position) {
            return;
        }

        // The old module is told it lost selection before its item is rebound, so onBindView reads
        // its isShowing after that callback.
        this.data.get(this.selectedPos).onModuleSelected(getContext(), false, false);

        // 只负责UI变更
        notifyDataChange(selectedPos);

        // The new module is notified before the listener and before its item is rebound, and
        // selectedPos is updated only at the end.
        data.onModuleSelected(getContext(), true, tabClick);
        if (mListener != null) {
            mListener.onTabSelected(position);
        }
        if (tabClick) {
            data.statistics(true);
        }

        // 只负责UI变更
        notifyDataChange(position);
        // Set last, so the old index stays available for the deselect and rebind steps above.
        this.selectedPos = position;
    }

    public int getTabSize() {
        return data == null ? 0 : data.size();
    }

    /**
     * Matches on the config name and returns the first module with that name; an empty name or no
     * match gives null.
     */
    public IQfqModule getPage(String tabName) {
        if (TextUtils.isEmpty(tabName)) {
            return null;
        }
        for (IQfqModule module : data) {
            QfqModuleConfig config = module.getConfig();
            if (config != null && tabName.equals(config.getName())) {
                return module;
            }
        }

        return null;
    }

    /**
     * No range check, so an index outside the list throws IndexOutOfBoundsException from List.get.
     */
    public IQfqModule getPage(int position) {
        return data.get(position);
    }

    public int getCurPageIndex() {
        return selectedPos;
    }

    public void setCurPosition(int index) {
        updateSelected(index, false);
    }

    void setCurPosition(int index, boolean tabClick) {
        updateSelected(index, tabClick);
    }

    private ViewHolder createViewHolder(int position) {
        if (position < 0 || position >= data.size()) {
            return null;
        }
        QfqModuleConfig config = data.get(position).getConfig();

        // A cached holder is reused even if the module now at that position differs in protrusion
        // from the one it was built for.
        ViewHolder viewHolder = viewHolderArray.get(position);
        if (viewHolder == null) {
            View itemView;
            if (config.isProtruding()) {
                itemView = LayoutInflater.from(getContext()).inflate(R.layout.qfq_protruding_item_tab, this, false);
            } else {
                itemView = LayoutInflater.from(getContext()).inflate(R.layout.qfq_item_tab, this, false);
            }
            viewHolder = new ViewHolder(itemView);
            viewHolderArray.append(position, viewHolder);
        }
        return viewHolder;
    }

    private void notifyDataChange(int position) {
        ViewHolder vh = viewHolderArray.get(position);
        if (vh == null) {
            return;
        }
        onBindView(vh, position);
    }

    /**
     * Empty or unparseable strings give 0, which is fully transparent; "#ff0000" parses, while
     * "abc" throws and returns 0.
     */
    private int parseColorSafely(String color) {
        if (TextUtils.isEmpty(color)) {
            return 0;
        }
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        mListener = listener;
    }

    public interface OnTabSelectedListener {
        void onTabSelected(int index);
    }

    /**
     * Holds the item root and its content, icon and title views, found by id once when the holder
     * is created.
     */
    static class ViewHolder {
        public View itemView;
        public View content;
        public ImageView icon;
        public TextView title;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
            icon = itemView.findViewById(R.id.iv_icon);
            title = itemView.findViewById(R.id.tv_name);
            content = itemView.findViewById(R.id.content);
        }
    }
}
