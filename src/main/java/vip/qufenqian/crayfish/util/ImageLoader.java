/*
 * Wraps the component library's image loaders, so callers load a URL or a drawable resource into
 * an ImageView through one class.
 */
package vip.qufenqian.crayfish.util;

import android.content.Context;
import android.widget.ImageView;

import vip.qfq.component.user.ImageLoaderUtil;
import vip.qfq.component.util.QfqImageLoader;

/**
 * The app's image loads: by URL through the component's loader, and drawables.
 */
public class ImageLoader {
    public static void loadImage(Context context, String url, ImageView imageView) {
        // Passes the context through to the component's URL loader.
        ImageLoaderUtil.loadImage(context, url, imageView);
    }

    public static void loadImageResource(Context context, ImageView imageView, int resId) {
        // The resource overload of the same component loader, with the view placed before the id.
        ImageLoaderUtil.loadImage(context, imageView, resId);
    }

    public static void loadImageWithCache(Context context, int resId, ImageView imageView) {
        // Goes through QfqImageLoader rather than ImageLoaderUtil; that call takes only the view
        // and the resource id.
        QfqImageLoader.loadImage(imageView, resId);
    }
}
