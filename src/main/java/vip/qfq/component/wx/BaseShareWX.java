/*
 * Builds WeChat share messages for a friend chat or the Moments timeline and hands them to the
 * WeChat SDK through the shared API object from QfqWxEntry. shareWeixin sends a webpage message
 * when a link is given and a text message otherwise. On Android Q and later it first copies a
 * share text to the clipboard. sharePicture sends an image. Every path ends in sendReq, which adds
 * a launcher-icon thumbnail if none is set, picks the scene and stamps a transaction id. When a
 * thumbnail URL is given, download, scaling and sending run on a new thread, so shareWeixin
 * returns before the request goes out.
 */
package vip.qfq.component.wx;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.InputStream;
import java.net.URL;

import vip.qfq.component.sdk.QfqManager;
import vip.qfq.component.util.QfqImageUtil;
import vip.qfq.component.util.QfqResourceUtil;
import vip.qfq.component.util.QfqSystemUtil;
import vip.qfq.component.util.QfqToastUtil;

/**
 * 基础微信分享的工具类
 */
public abstract class BaseShareWX {

    public static final int WEIXIN_FRIEND_DESTINATION = 100;

    public static final int WEIXIN_CIRCLE_DESTINATION = 200;

    /**
     * Edge length in pixels of the square thumbnail; every thumbnail built here is scaled to
     * 150x150 regardless of aspect ratio.
     */
    private static final int THUMB_SIZE = 150;

    /**
     * These values travel in the SHARE_RESULT extra of the broadcast that WXEntryActivity sends
     * after WeChat answers a share.
     */
    public static final int WEIXIN_SHARE_FAIL = 0;

    public static final int WEIXIN_SHARE_SUCCESS = 1;

    /**
     * 微信好友/朋友圈分享
     *
     * @param appId 分享调用的appId
     */
    public void shareWeixin(final Context context, final String appId, final int destination,
                               String title, String content, String url, final String bitmapUrl) {

        // 复制分享内容
        if (QfqSystemUtil.isAtLeastQ()) {
            // If the clipboard text comes out empty, the method returns here and nothing is shared
            // at all, not just the copy step.
            String sharePaseString = getSharePaseString(title, content, url);
            if (!TextUtils.isEmpty(sharePaseString)) {
                // Both branches put the same text on the clipboard; the second uses the plain-text
                // setter instead of ClipData.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clipData = ClipData.newPlainText(null, sharePaseString);
                    cmb.setPrimaryClip(clipData);
                } else {
                    ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(sharePaseString);
                }
                QfqToastUtil.show(context, "复制成功");
            } else {
                return;
            }
        }

        WXMediaMessage msg;
        String type;
        // A non-empty url makes a webpage message, otherwise the content itself is sent as text;
        // title and description are set in both cases.
        if (!TextUtils.isEmpty(url)) {
            msg = new WXMediaMessage(new WXWebpageObject(url));
            type = "webpage";
        } else {
            msg = new WXMediaMessage();
            WXTextObject textObj = new WXTextObject(content);
            msg.mediaObject = textObj;
            type = "text";
        }
        msg.title = title;
        msg.description = content;

        if (!TextUtils.isEmpty(bitmapUrl)) {
            // 用url网络图片作为缩略图
            final WXMediaMessage mediaMessage = msg;
            final String mediaType = type;
            new Thread(() -> {
                Bitmap thumb = null;
                // The network read runs off the calling thread; any exception, or a stream that
                // does not decode, leaves thumb null.
                try (InputStream is = new URL(bitmapUrl).openStream()) {
                    thumb = BitmapFactory.decodeStream(is);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Falls back to the launcher icon when the download gave no bitmap.
                if (thumb == null) {
                    mediaMessage.thumbData = getThumbData(context);
                } else {
                    // The image is scaled to exactly 150x150 whatever its aspect ratio. The source
                    // is recycled only after the scaled copy exists, and only if it is another one.
                    Bitmap bmp = Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true);
                    if (bmp != thumb) {
                        thumb.recycle();
                    }
                    mediaMessage.thumbData = QfqImageUtil.getInstance().bmpToByteArray(bmp, true);
                }

                // In this branch the request is sent from the background thread, not the caller's.
                sendReq(context, appId, destination, mediaMessage, mediaType);
            }).start();

        } else {
            msg.thumbData = getThumbData(context);
            sendReq(context, appId, destination, msg, type);
        }
    }


    /**
     * Tries the drawable resource first and the mipmap resource only when the drawable id is 0.
     * Returns null when nothing decodes, and the message can still be sent without a thumbnail.
     */
    private byte[] getThumbData(Context context) {
        byte[] result = null;
        int id = QfqResourceUtil.getDrawableId(context, "ic_launcher");
        if (id == 0) {
            id = QfqResourceUtil.getMipmapId(context, "ic_launcher");
        }

        Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), id);
        if (thumb != null) {
            Bitmap bmp = Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true);
            thumb.recycle();
            result = QfqImageUtil.getInstance().bmpToByteArray(bmp, true);
        }

        return result;
    }

    /**
     * 微信好友/朋友圈图片分享
     */
    public void sharePicture(Context context, Bitmap bitmap, int destination){
        //初始化WXImageObject和WXMediaMessage对象
        WXImageObject imgObj = new WXImageObject(bitmap);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        // The caller's bitmap is recycled once the thumbnail is made, so the caller must not use
        // it after this call; the app id comes from QfqManager rather than a parameter.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
        msg.thumbData = QfqImageUtil.getInstance().bmpToByteArray(thumbBmp, true);
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }

        //初始化SendMessageToWX.Req
        sendReq(context, QfqManager.getInstance().getWechatAppId(context), destination, msg, "imgshareappdata");
    }

    private void sendReq(final Context context, String appId, final int destination, final WXMediaMessage msg, String type) {

        // Second chance for a thumbnail; if the launcher icon also fails, thumbData stays null.
        if (msg.thumbData == null) {
            msg.thumbData = getThumbData(context);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction(type);
        req.message = msg;
        // Only WEIXIN_FRIEND_DESTINATION (100) maps to a chat session; 200 or any other value,
        // such as 0, goes to the timeline.
        req.scene = destination == WEIXIN_FRIEND_DESTINATION ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        // When WeChat is not installed, getWXApi shows a toast and returns null, and the request
        // is dropped without further notice.
        IWXAPI api = QfqWxEntry.getWXApi(context, appId);
        if (null != api){
            api.sendReq(req);
        }
    }

    private String buildTransaction(final String type) {
        // The id is the type followed by the current time in milliseconds: type "webpage" at time
        // 12345 gives "webpage12345", and a null type gives just "12345".
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * With a url, the content is replaced by a fixed red-packet greeting that embeds the url. With
     * only a title, it is prefixed in brackets, so title "A" and content "B" give "【A】B". With
     * neither, content is returned as is, possibly empty or null.
     */
    public static String getSharePaseString(String title, String content, String url) {
        if(!TextUtils.isEmpty(url)){
            content = "[红包]【拜年红包】点击【" + url + "】\n" +
                    "🎉鼠年春节到，给您拜年啦，送上拜年红包！\n💎一元可立即提现到微信";
        }else if(!TextUtils.isEmpty(title)) {
            content = "【" + title + "】" + content;
        }

        return content;
    }
}
