package vip.qfq.component.manager;

import android.app.Activity;

import com.evtaza.sdk.tool.LoginListeners;

import vip.qfq.component.storage.QfqExtModel;

/**
 * 全部类型的API
 */
public interface QfqAllGroupApiManager {

    /**
     * 升级APP更新回调
     * @param activity
     * @param promptIfLatest 如果是最新版，要不要提示用户
     */
    void checkAppUpdate(Activity activity, boolean promptIfLatest);


    /**
     * 绑定关系
     * @param callback
     */
    void bindMember(LoginListeners.LoginCallback callback, String toBindId);

    /**
     * 刷新金钱
     * @param ext
     */
    @Deprecated
    void refreshQfqMoney(QfqExtModel ext);

    /**
     * 请求欢迎页信息
     *
     * @param activity
     */
    @Deprecated
    void postQfqWelcome(Activity activity, String entranceCode);

}
