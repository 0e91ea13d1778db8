/*
 * Wraps Glide to put network, resource and GIF images into ImageViews, with this module's
 * placeholder where one is set. Every loader first asks isDestory whether the context is null or a
 * destroyed Activity, and returns silently if so, since Glide.with refuses a destroyed Activity.
 * All loaders but the resource-id loadImage also catch and print exceptions raised while building
 * the request.
 */
package vip.qfq.component.user;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import vip.qfq.component.R;

public class ImageLoaderUtil {

    /**
     * Skips both the memory and the disk cache, so each call fetches the URL anew.
     */
    public static void loadImageNoCache(Context context, String imageUrl, ImageView imageIv) {
        if (isDestory(context)) return;
        try {
            // 创建请求选项，设置占位图
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(R.drawable.shape_default_img_bg);
            // 禁用缓存
            requestOptions.skipMemoryCache(true)  ///跳过内存缓存
                    .diskCacheStrategy(DiskCacheStrategy.NONE); //禁用硬盘缓存
            Glide.with(context)
                    .load(imageUrl)
                    .apply(requestOptions)
                    .into(imageIv);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void loadImage(Context context, String imageUrl, ImageView imageIv) {
        if (isDestory(context)) return;
        try {
            // 创建请求选项，设置占位图
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(R.drawable.shape_default_img_bg);
            Glide.with(context)
                    .load(imageUrl)
                    .apply(requestOptions)
                    .into(imageIv);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the URL loaders, this one does not catch exceptions from the Glide call.
     */
    public static void loadImage(Context context, ImageView imageIv, int resId) {
        if (isDestory(context)) return;
        Glide.with(context)
                .load(resId)
                .into(imageIv);
    }

    /**
     * circleCrop runs after centerCrop and gives the round result. The same resource serves as
     * placeholder and error image, and asBitmap decodes a still image only.
     */
    public static void loadCircleImage(Context context, String imageUrl, int placeholderResId, ImageView imageIv) {
        if (isDestory(context)) return;
        try {
            // 创建请求选项，设置占位图和错误图
            RequestOptions requestOptions = new RequestOptions()
                    .centerCrop()
                    .circleCrop()  // 设置圆形裁剪
                    .placeholder(placeholderResId)
                    .error(placeholderResId);

            Glide.with(context)
                    .asBitmap()
                    .load(imageUrl)
                    .apply(requestOptions)
                    .into(imageIv);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * size must hold at least two entries, width then height, or indexing throws. RESOURCE keeps
     * the decoded, resized result in the disk cache.
     */
    public static void loadGif(Context context, int resId, int[] size, ImageView imageIv) {
        if (isDestory(context)) return;
        try {
            // 创建请求选项，设置缓存策略和尺寸
            RequestOptions requestOptions = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .override(size[0], size[1]);

            Glide.with(context)
                    .asGif()
                    .apply(requestOptions)
                    .load(resId)
                    .into(imageIv);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Cancels any pending load for the view. It does no destroyed check, so if Glide throws for
     * the context, the catch swallows it.
     */
    public static void clear(Context context, ImageView imageIv) {
        try {
            Glide.with(context).clear(imageIv);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Only an Activity, which includes a FragmentActivity, can count as destroyed, and only on API
     * 17 or later, where isDestroyed exists. Any other context is treated as alive.
     */
    private static boolean isDestory(Context context) {
        if(context == null) return true;
        if(context instanceof FragmentActivity){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && ((FragmentActivity)context).isDestroyed()) {
                return true;
            }
        }else if(context instanceof Activity){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && ((Activity)context).isDestroyed()) {
                return true;
            }
        }
        return false;
    }
}
