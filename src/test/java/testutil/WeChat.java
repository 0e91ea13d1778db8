/*
 * Plays WeChat's side in tests. install registers a package named like WeChat whose signature is a
 * hex run taken from the SDK's own class file. reply writes a response into a bundle and adds the
 * message extras, with a checksum built from the same values. It then launches the app's entry
 * activity with that intent, so the app's normal response handling runs.
 */
package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import vip.qfq.component.wx.WXEntryActivity;

/** Plays WeChat's part: its reply to a request, delivered to the app's WXEntryActivity as WeChat sends it. */
public final class WeChat {
    private static final String WECHAT = "com.tencent.mm";

    private WeChat() {
    }

    /** Puts WeChat on the phone, signed with the certificate the SDK knows it by (read from the SDK's class). */
    public static void install() throws IOException {
        String sdk;
        // The class file is read as ISO-8859-1, so each byte maps to exactly one char and indexOf
        // can search its embedded text.
        try (InputStream in = WeChat.class.getResourceAsStream("/com/tencent/mm/opensdk/openapi/WXApiImplComm.class")) {
            sdk = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
        // end walks past every hex digit from start, so substring takes the whole hex run. The
        // class must contain the marker; otherwise start is -1 and the charAt in the loop throws.
        int start = sdk.indexOf("308202"), end = start;
        while (end < sdk.length() && Character.digit(sdk.charAt(end), 16) >= 0) {
            end++;
        }
        PackageInfo info = new PackageInfo();
        info.packageName = WECHAT;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = WECHAT;
        info.signatures = new Signature[]{new Signature(sdk.substring(start, end))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    public static void reply(BaseResp resp) {
        Bundle bundle = new Bundle();
        // The response writes its fields into the bundle, and these become the intent's extras.
        resp.toBundle(bundle);
        String content = "weixin://sendresp";
        // The checksum is computed from the same content string, SDK version and package as the
        // extras beside it, so all of them must change together.
        Intent intent = new Intent().putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", Build.VERSION.SDK_INT)
                .putExtra("_mmessage_appPackage", WECHAT)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(content, Build.VERSION.SDK_INT, WECHAT));
        // setup takes the activity through create, start and resume before returning, so it has
        // processed the intent by the time reply ends.
        Robolectric.buildActivity(WXEntryActivity.class, intent).setup();
    }
}
