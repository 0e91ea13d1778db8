/*
 * Sets up every activity the same way before its content is shown. onCreate asks for an action bar
 * that overlays the content, then fixes the screen orientation. It then styles the support action
 * bar from the subclass hooks and, by default, lets the layout draw under a transparent status
 * bar. On Android 8.0 with a translucent or floating theme it skips fixing the orientation and
 * instead clears the stored one through reflection. setupToolbar covers layouts that carry their
 * own toolbar views, looking them up by resource name, and keeps the title view for getTitleView.
 */
package vip.qufenqian.crayfish.function.base_abstract;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import vip.qfq.common.my.R;
import vip.qufenqian.crayfish.util.ResourceUtil;

/**
 * here we do inits which are common for all activities.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Marker that the default getToolbarColorRes returns. When onCreate sees it, the action bar
     * uses getMainThemeColor instead of resolving a color resource. Any override that returns 3000
     * is also treated as this marker.
     */
    private final short sentinelValue = 3000;
    /**
     * Stays null until setupToolbar runs, and stays null if the layout has no view named
     * toolbar_title.
     */
    private TextView titleView;//公共部分

    public int getDefaultOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features can only be requested before content is added, so this comes before
        // super.onCreate. The overlay feature lets content sit under the action bar.
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentWindow()//解决Android 8.0在透明主题下不能设置ActivityInfo Orientation的问题
        ) {
            // The orientation that the manifest or theme put into the activity's info is cleared,
            // and no fixed orientation is requested.
            resetScreenOrientation();
        } else if (getResources().getConfiguration().orientation
                != getDefaultOrientation()) {
            // Only requested when the current configuration differs from the default. The call
            // still goes through the override below, which drops it in the Oreo translucent case.
            setRequestedOrientation(getDefaultOrientation());
        }

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {

            actionBar.setHomeAsUpIndicator(getBackIconRes());
            actionBar.setDisplayHomeAsUpEnabled(isHomeAsUpEnabled());
            actionBar.setDisplayShowTitleEnabled(false);//隐藏标题

            // With the default getToolbarColorRes this takes the main theme color. Otherwise the
            // returned value is treated as a color resource id and resolved.
            actionBar.setBackgroundDrawable(getToolbarColorRes() == sentinelValue ?
                    new ColorDrawable(getMainThemeColor()) :
                    new ColorDrawable(getResources().getColor(getToolbarColorRes())));
            actionBar.setDisplayShowCustomEnabled(true);
            // Zero elevation removes the shadow under the action bar.
            actionBar.setElevation(0.f);
        }
        if (isImmersiveStatusBar()) {
            Window window = getWindow();
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                // Stable plus fullscreen layout lets content draw behind the status bar. The
                // translucent flag must be cleared and the system-bar-background flag added for
                // setStatusBarColor to apply. Color 0 is fully transparent. KitKat only has the
                // translucent flag.
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(0);
            } else if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }

    /**
     * Precondition: the layout contains R.id.toolbarRoot, because it is used without a null check.
     * The toolbar may be absent, and the return is then null. A menu is inflated only for ids
     * above 0, and a null listener leaves the toolbar's current one in place.
     */
    public Toolbar setupToolbar(String title, Toolbar.OnMenuItemClickListener listener, int menuId, boolean needBack, int logoResId) {
        View toolbarRoot = findViewById(R.id.toolbarRoot);
        toolbarRoot.setBackgroundColor(getMainThemeColor());

        Toolbar toobar = findViewById(ResourceUtil.getViewId(getApplicationContext(), "toolbar"));
        if (toobar != null) {
            if (listener != null) toobar.setOnMenuItemClickListener(listener);
            if (menuId > 0) toobar.inflateMenu(menuId);
            if (needBack) {
                toobar.setNavigationIcon(ResourceUtil.getDrawableId(getApplicationContext(), "default_btn_back"));
                toobar.setNavigationOnClickListener(this::onNavigationClick);
            }
        }

        TextView titleTxt = titleView = findViewById(ResourceUtil.getViewId(getApplicationContext(), "toolbar_title"));
        if (titleTxt != null) titleTxt.setText(title);

        return toobar;
    }

    /**
     * Goes back first, then reports the click to the analytics helper.
     */
    private void onNavigationClick(View v) {
        onBackPressed();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public TextView getTitleView() {
        return titleView;
    }

    protected int getMainThemeColor() {
        int colorId = ResourceUtil.getColorId(getApplicationContext(), "main_theme_color");
        // A looked-up id of 0 is treated as not found and falls back to the bundled default color.
        return getResources().getColor(colorId != 0 ? colorId : R.color.default_main_theme_color);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity directly instead of going through onBackPressed. Both paths
        // report the menu item after handling it.
        if (item.getItemId() == android.R.id.home) { // Respond to the action bar's Up/Home button
            finish();
            SensorsDataAutoTrackHelper.trackMenuItem(BaseActivity.this, item);
            return true;
        }
        boolean result = super.onOptionsItemSelected(item);
        SensorsDataAutoTrackHelper.trackMenuItem(BaseActivity.this, item);
        return result;
    }

    protected boolean isImmersiveStatusBar() {
        return true;
    }

    protected int getBackIconRes() {
        return ResourceUtil.getDrawableId(getApplicationContext(), "default_btn_back");
    }

    public TextView setTextViewText(int viewID, CharSequence charSeq) {
        // Precondition: viewID names an existing TextView, since the result is used without a null
        // check.
        TextView textView = findViewById(viewID);
        textView.setText(charSeq);
        return textView;
    }

    /**
     * @return a color resource id, or the sentinel value to use the main theme color
     */
    protected int getToolbarColorRes() {
        return sentinelValue;
    }

    protected abstract boolean isHomeAsUpEnabled();

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Drops every orientation request, from onCreate or from subclasses, on Android 8.0 under
        // a translucent or floating theme, and only logs it.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentWindow()) {//解决Android 8.0在透明主题下不能设置ActivityInfo Orientation的问题
            Log.i("iws", "avoid calling setRequestedOrientation when Oreo.");
        } else {
            super.setRequestedOrientation(requestedOrientation);
        }
    }

    /**
     * Reads the theme's window attributes through the hidden styleable array and passes them to
     * the hidden static ActivityInfo.isTranslucentOrFloating. Any failure is printed and yields
     * false, so the orientation is then set normally.
     */
    private boolean isTranslucentWindow() {
        boolean translucent = false;
        try {
            //获取R.style.Theme_Translucent属性值的方法
            //Theme_Translucent为透明主题
            Class<?> cls = Class.forName("com.android.internal.R$styleable");
            Field field = cls.getField("Window");
            TypedArray ta = obtainStyledAttributes(
                    (int[]) field.get(null));
            Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating",
                    new Class[]{TypedArray.class});
            m.setAccessible(true);
            translucent = (Boolean) m.invoke(null, new Object[]{ta});
            ta.recycle();
            m.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return translucent;
    }

    private boolean resetScreenOrientation() {
        try {
            // Writes into Activity's private info field. It returns false if the field cannot be
            // reached or written.
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true); // 可能报错
            ((ActivityInfo) field.get(this)).screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            field.setAccessible(false); // 禁止修改，安全访问
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean isFinishingOrDestroyed() {

        // True once finish() was called or the activity is destroyed. Callbacks use it to avoid
        // touching a dead UI.
        return isFinishing() || isDestroyed();
    }

    public void cancelViewAnimation(View view) {
        // A null view, or a view with no animation, makes this a no-op. The animation is cancelled
        // first, then detached from the view.
        if (view != null) {
            Animation oAnim = view.getAnimation();
            if (oAnim != null) {
                oAnim.cancel();
                view.clearAnimation();
            }
        }
    }
}
