/*
 * Web-page navigation module that builds its fragment from the inherited config and an optional
 * extra URL from the constructor.
 */
package vip.qufenqian.crayfish.function.modules;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import vip.qfq.component.navigation.QfqWebModule;
import vip.qufenqian.crayfish.function.qfq.MyQfqWebViewFragment;

public class MyQfqWebModule extends QfqWebModule {
    
    private String url;
    
    public MyQfqWebModule() {
    }
    
    public MyQfqWebModule(String url) {
        this.url = url;
    }
    
    @Override
    public Fragment createFragment() {
        // Returns no fragment when the config's URL is null or empty; the url field is only passed
        // through and is not checked here.
        if (TextUtils.isEmpty(this.config.getUrl())) {
            return null;
        }
        return MyQfqWebViewFragment.newInstance(this.config, url);
    }
}
