/*
 * Builds the ordered list of bottom navigation modules from one configuration source. It tries the
 * remote template when the remote switch is on, otherwise the review raw resource, and falls back
 * to the default raw resource. Each entry is turned into a typed config and resolved to a module:
 * first through the registered QfqModuleCreator, then the reflective factory, then the built-ins.
 * Invalid entries are dropped. The default tab's position is then remapped, and fragments are
 * attached or preloaded. setQfqModuleCreator must be called before init, because both raw-resource
 * sources and the first creation step depend on it.
 */
package vip.qfq.component.navigation;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evtaza.sdk.tool.inner.AdSwitch;
import com.evtaza.sdk.tool.inner.BrowserLauncher;
import com.evtaza.sdk.tool.model.QfqTemplate;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import vip.qfq.component.util.QfqPreferencesUtil;
import vip.qfq.component.util.QfqStringUtil;

public class QfqModuleManager {

    /**
     * 模块创建回调
     */
    public interface QfqModuleCreator {

        /**
         * 获取审核id字段
         */
        int getReviewResId();

        /**
         * 获取默认资源id字段
         */
        int getDefaultResId();

        /**
         * 创建对象
         */
        IQfqModule create(String name);
    }

    private static final String TAG = QfqModuleManager.class.getSimpleName();
    private static final QfqModuleManager INSTANCE = new QfqModuleManager();
    /**
     * When this is null, the review and default sources both yield null, and creation begins with
     * the reflective factory.
     */
    private QfqModuleCreator creator;
    private List<IQfqModule> moduleList = new ArrayList<>();
    private int defaultIndex = 0;
    private boolean hasProtrudingModule = false;
    private QfqTemplate template;
    /**
     * Reflective handle to IQfqModuleFactory.create, looked up once and reused. If the lookup
     * fails it stays null, and the lookup is retried on each createModule call.
     */
    private Method createByFactory;

    private QfqModuleManager() {
    }

    public static QfqModuleManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // The module list is rebuilt on every init. Callers holding the old list from
        // getModuleList do not see the new one.
        moduleList = new ArrayList<>();
        QfqTemplate.BottomNavigationList bnl = null;
        boolean useRemote = AdSwitch.getInstance().useRemoteConfig();
        if (useRemote) {
            bnl = useModuleConfig(context);
            Log.d(TAG, "使用接口配置");
        } else {
            bnl = useReviewModule(context);
            Log.d(TAG, "使用审核配置");
        }

        if (bnl == null) {
            bnl = useDefaultModule(context);
            Log.d(TAG, "使用默认配置");
        } else if (!useRemote) {
            // When the review resource was used, the current template is cached as JSON under
            // "QFQ_TEMPLATE" for getTemplate to read later.
            QfqPreferencesUtil.putString(context, "QFQ_TEMPLATE", QfqStringUtil.toJson(getTemplate(context)));
        }
        if (bnl != null) {
            Log.i(TAG, "当前使用的配置:" + QfqStringUtil.toJson(bnl));
            List<Map<String, Object>> list = bnl.getList();
            if (list != null && !list.isEmpty()) {
                int index = getCorrectedIndex(bnl);
                // Identity hash of the config object at the default position. It stays 0 if that
                // entry is never reached or parsed to null, because identityHashCode(null) is 0.
                int ideHash = 0;
                for (int i = 0; i < list.size(); i++) {
                    Map<String, Object> map = list.get(i);
                    String json = QfqStringUtil.toJson(map);
                    // Each raw map is turned back into JSON and parsed again, which converts the
                    // loosely typed map into a QfqModuleConfig.
                    QfqModuleConfig config = QfqStringUtil.fromJson(json, QfqModuleConfig.class);
                    if (index == i) {
                        ideHash = System.identityHashCode(config);
                    }
                    if (config != null) {
                        IQfqModule module = createModule(config);
                        if (module != null) {
                            module.init(context, config);
                            // Entries whose module is missing or invalid are skipped, so
                            // moduleList indices can shift against the raw list. For example, with
                            // 4 entries, default 2 and entry 1 invalid, the default module ends up
                            // at moduleList index 1.
                            if (module.isValid()) {
                                if (config.isProtruding()) {
                                    hasProtrudingModule = true;
                                }
                                moduleList.add(module);
                            }
                        }
                    }
                }
                for (int i = 0; i < moduleList.size(); i++) {
                    IQfqModule module = moduleList.get(i);
                    QfqModuleConfig config = module.getConfig();
                    if (ideHash != 0) {
                        // The default module is matched by object identity, which finds index 1 in
                        // the example above. A positional match would pick the wrong module.
                        if (System.identityHashCode(config) == ideHash) {
                            defaultIndex = i;
                        }
                    }
                    if (config.isSupportPreloading()) {
                        // 这个模块不是默认展示的模块，所以进行预加载
                        // The default is told by identity: defaultIndex is not yet set while the
                        // modules before it are attached.
                        boolean preloading = ideHash != 0 ? System.identityHashCode(config) != ideHash : defaultIndex != i;
                        // 预加载功能
                        module.attachFragment(context, preloading);
                    }
                }
            }
        } else {
            Log.e(TAG, "无法匹配合适的模块");
        }
        if (!moduleList.isEmpty()) {
            BrowserLauncher.recordEvent("AppInit", "module_success");
        }
    }

    /**
     * 获得模块修正后的default index
     */
    private int getCorrectedIndex(QfqTemplate.BottomNavigationList bnl) {
        List<Map<String, Object>> list = bnl.getList();
        int newDefaultIndex = bnl.getDefaultIndex();
        int defaultIndex = bnl.getDefaultIndexV2();
        // The V2 index wins. The older index is used only when it is positive and V2 is 0 or less.
        // For example, old 2 with V2 0 gives 2.
        if (newDefaultIndex > 0 && defaultIndex <= 0) {
            defaultIndex = newDefaultIndex;
        }
        // An index out of range resets to 0. For example, V2 5 with a 3-entry list gives 0.
        if (defaultIndex < 0 || (list != null && defaultIndex >= list.size())) {
            defaultIndex = 0;
        }
        return defaultIndex;
    }

    private QfqTemplate.BottomNavigationList useModuleConfig(Context context) {
        QfqTemplate template = getTemplate(context);
        if (template != null && template.getBottomNavigationList() != null) {
            return template.getBottomNavigationList();
        }
        return null;
    }

    private QfqTemplate.BottomNavigationList useReviewModule(Context context) {
        if (creator != null) {
            return getListFromId(context, creator.getReviewResId());
        }
        return null;
    }

    private QfqTemplate.BottomNavigationList useDefaultModule(Context context) {
        if (creator != null) {
            return getListFromId(context, creator.getDefaultResId());
        }
        return null;
    }

    private QfqTemplate.BottomNavigationList getListFromId(Context context, int id) {
        // An id of 0 means that no resource is configured.
        if (id == 0) {
            return null;
        }
        // 从 raw 资源中读取
        try (InputStream is = context.getResources().openRawResource(id)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int oneByte;
            while ((oneByte = is.read()) != -1) {
                out.write(oneByte);
            }
            // ByteArrayOutputStream.toString decodes the bytes with the platform default charset
            // before JSON parsing.
            return QfqStringUtil.fromJson(out.toString(), QfqTemplate.BottomNavigationList.class);
        } catch (Exception e) {
        }
        return null;
    }

    private IQfqModule createModule(QfqModuleConfig config) {
        if (config == null) {
            return null;
        }
        String tag = config.getName();
        if (TextUtils.isEmpty(tag)) {
            return null;
        }
        IQfqModule module = null;
        if (creator != null) {
            module = creator.create(tag);
        }
        if (module == null) {
            try {
                if (createByFactory == null) {
                    // This gives the IQfqModuleFactory class in the same package.
                    Class<?> clazz = Class.forName(IQfqModule.class.getCanonicalName() + "Factory");
                    createByFactory = clazz.getDeclaredMethod("create", String.class);
                }
                // create is static, so the call uses a null receiver.
                module = (IQfqModule) createByFactory.invoke(null, tag);
            } catch (Exception e) {
            }
        }
        if (module == null) {
            // 检测默认模块能否支持
            switch (tag) {
                case "QFQ_MINE":
                    module = new QfqUserModule();
                    break;
                case "QFQ_WEB":
                    module = new QfqWebModule();
                    break;
            }
        }
        return module;
    }

    public void setQfqModuleCreator(QfqModuleCreator creator) {
        this.creator = creator;
    }

    public List<IQfqModule> getModuleList() {
        // Returns the live list, not a copy.
        return moduleList;
    }

    public boolean hasProtrudingModule() {
        return hasProtrudingModule;
    }

    public int getDefaultIndex() {
        return defaultIndex;
    }

    /**
     * 全局配置
     * 读取顺序
     * 1.远程配置
     * 2.本地缓存
     */
    public QfqTemplate getTemplate(Context context) {
        // Once a template is set it is kept for the manager's lifetime. Later changes to the
        // remote template are not picked up.
        if (template == null) {
            template = AdSwitch.getInstance().getTemplate();
        }
        // 本地缓存
        if (template == null) {
            String json = QfqPreferencesUtil.getString(context, "QFQ_TEMPLATE");
            template = QfqStringUtil.fromJson(json, QfqTemplate.class);
        }
        return template;
    }

}
