/*
 * Maps a module name from the navigation config to a new module instance, and returns null for any
 * name it does not know. QfqModuleManager finds this class by appending "Factory" to the
 * IQfqModule class name and calls create through reflection.
 */
package vip.qfq.component.navigation;

import vip.qufenqian.crayfish.function.modules.MainRedpacketModule;
import vip.qufenqian.crayfish.function.modules.MainWalkModule;
import vip.qufenqian.crayfish.function.modules.NetflowUserCenterModule;
import vip.qufenqian.crayfish.function.modules.NetflowAccelerateModule;
import vip.qufenqian.crayfish.function.modules.NetflowSettingModule;
import vip.qufenqian.crayfish.function.modules.MyQfqWebModule;
import vip.qufenqian.crayfish.function.modules.AppUsageModule;
import vip.qufenqian.crayfish.function.modules.FreeWifiModule2;
import vip.qufenqian.crayfish.function.modules.FreeWifiModule;
import vip.qufenqian.crayfish.function.modules.NormalWifiModule;

/**
 * 这个类是反射调用需要的工厂
 * 当无法拿不到QfqModuleCreator时，会反射调用这个类制造对象
 */
public class IQfqModuleFactory {

    /**
     * Compares the fixed name literals against the argument, so a null name matches nothing and
     * falls through to null. Each matching call builds a fresh instance.
     */
    public static IQfqModule create(String name) {
        if ("native_wifi_free".equals(name)) {
            return new FreeWifiModule();
        }
        if ("native_wifi_free2".equals(name)) {
            return new FreeWifiModule2();
        }
        if ("QFQ_WEB".equals(name)) {
            return new MyQfqWebModule();
        }
        if ("native_netflow_accelerate".equals(name)) {
            return new NetflowAccelerateModule();
        }
        if ("native_netflow_mananger".equals(name)) {
            return new AppUsageModule();
        }
        if ("native_netflow_setting".equals(name)) {
            return new NetflowSettingModule();
        }
        if ("native_netflow_usercenter".equals(name)) {
            return new NetflowUserCenterModule();
        }
        if ("native_normal_wifi".equals(name)) {
            return new NormalWifiModule();
        }
        if ("native_red_packet".equals(name)) {
            return new MainRedpacketModule();
        }
        if ("native_walk".equals(name)) {
            return new MainWalkModule();
        }
        // A null result lets QfqModuleManager.createModule try its built-in modules instead.
        return null;
    }
}
