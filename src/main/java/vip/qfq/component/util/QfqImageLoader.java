/*
 * Loads images into ImageViews through Glide, from a resource id or a URL, and preloads tab icons
 * into Glide's caches for later tab loads. Every entry point first drops the request when the
 * source is empty or the context is an Activity that is finishing or destroyed, so no load starts
 * for a dead screen.
 */
package vip.qfq.component.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import vip.qfq.component.R;

public class QfqImageLoader {

    public static void loadImage(ImageView imageView, int resourceId) {
        if (resourceId == 0 || !isContextValid(imageView)) return;

        // Glide.with(view) ties the request to the view's host lifecycle, so it is paused and
        // cleared along with that host.
        Glide.with(imageView)
                .load(Integer.valueOf(resourceId))
                .into(imageView);
    }

    public static void loadImage(ImageView imageView, String url) {
        if (TextUtils.isEmpty(url) || !isContextValid(imageView)) return;

        Context context = imageView.getContext();
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing() || activity.isDestroyed())
                return;
        }

        Glide.with(imageView)
                .load(url)
                .into(imageView);
    }

    public static void loadTabIcon(ImageView imageView, String url) {
        if (TextUtils.isEmpty(url) || !isContextValid(imageView)) return;

        // Tab icons are cached in memory and on disk and sized to the view's maximum width and
        // height. They show the default tab icon while loading and appear without a fade.
        RequestOptions options = new RequestOptions()
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .override(imageView.getMaxWidth(), imageView.getMaxHeight())
                .placeholder(R.drawable.icon_default_tab)
                .dontAnimate();
        Glide.with(imageView)
                .load(url)
                .apply(options)
                .into(imageView);
    }

    public static void preloadTabIcon(Context context, String url, boolean isEspecially) {
        if (TextUtils.isEmpty(url) || !isContextValid(context)) return;

        // The preload size is 42 dp for a special tab and 22 dp otherwise, converted to pixels; a
        // nonpositive result leaves sizing to Glide.
        int width = QfqDensityUtil.dip2px(context, isEspecially ? 42.0F : 22.0F);
        RequestOptions options = new RequestOptions()
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate();

        if (width > 0) {
            options = options.override(width, width);
        }

        // preload fills the caches without a target. With DiskCacheStrategy.ALL the original data
        // is stored too, so a later load of the same URL at another size can reuse it.
        Glide.with(context)
                .load(url)
                .apply(options)
                .preload();
    }

    private static boolean isContextValid(ImageView imageView) {
        return imageView != null && isContextValid(imageView.getContext());
    }

    /**
     * Any context that is not an Activity, such as the application context, counts as valid.
     */
    private static boolean isContextValid(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing() || activity.isDestroyed())
                return false;
        }

        return true;
    }
}
