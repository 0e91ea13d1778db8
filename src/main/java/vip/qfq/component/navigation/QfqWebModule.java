/*
 * Shows a configured URL as a web fragment tab, or with action 1 opens it as a separate web page.
 * Preloading is turned on unless the config sets it.
 */
package vip.qfq.component.navigation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.evtaza.sdk.tool.inner.fragment.QfqWebViewFragment;

import java.util.Map;

import vip.qfq.component.util.QfqStringUtil;
import vip.qfq.component.util.QfqWebUtil;
import vip.qfq.component.web.QfqCommonWebFragment;

public class QfqWebModule extends QfqFragmentModule {

    @Override
    public void init(Context context, QfqModuleConfig config) {
        super.init(context, config);
        // A value of -1 counts as unset. A value set explicitly, including 0, is left as it is.
        if (config.getSupportPreloading() == -1) {
            // QfqWebModule 默认支持预加载
            config.setSupportPreloading(1);
        }
    }

    @Override
    public void onModuleSelected(Context context, boolean isSelected, boolean isScrolling) {
        super.onModuleSelected(context, isSelected, isScrolling);
        // super has already skipped fragment handling because the action is non-zero. On
        // selection, this opens the page instead, passing the ext map as JSON.
        if (isSelected && config.getAction() == 1 && context instanceof Activity) {
            String extJson = QfqStringUtil.toJson(config.getExt());
            QfqWebUtil.toQfqWeb((Activity) context, 0, config.getUrl(), extJson);
        }
    }

    @Override
    protected Fragment createFragment() {
        final String url = config.getUrl();
        if (TextUtils.isEmpty(url)) {
            // With no URL, no fragment is built. isValid is then false, and QfqModuleManager drops
            // this tab.
            return null;
        }
        QfqWebViewFragment fragment = new QfqCommonWebFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ext_webView_from_url", url);
        Map<String, Object> map = config.getExt();
        // This writes into the config's own ext map. An isDark value already present in the config
        // is kept, and the theme flag fills it in otherwise.
        if (!map.containsKey("isDark")) {
            map.put("isDark", config.isDarkTheme());
        }
        // The ext map is read again here, so the isDark added above is part of the page config.
        String pageConfig = QfqStringUtil.toJson(config.getExt());
        if (!TextUtils.isEmpty(pageConfig)) {
            bundle.putString("ext_webView_pageconfig", pageConfig);
        }
        fragment.setArguments(bundle);
        return fragment;
    }
}
