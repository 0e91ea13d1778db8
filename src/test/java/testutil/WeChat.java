package testutil;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.robolectric.Robolectric;

import vip.qfq.component.wx.WXEntryActivity;

/** Plays WeChat's part: its reply to a request, delivered to the app's WXEntryActivity as WeChat sends it. */
public final class WeChat {
    private static final String WECHAT = "com.tencent.mm";

    private WeChat() {
    }

    public static void reply(BaseResp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String content = "weixin://sendresp";
        Intent intent = new Intent().putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", Build.VERSION.SDK_INT)
                .putExtra("_mmessage_appPackage", WECHAT)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(content, Build.VERSION.SDK_INT, WECHAT));
        Robolectric.buildActivity(WXEntryActivity.class, intent).setup();
    }
}
