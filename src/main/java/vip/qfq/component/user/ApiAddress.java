/*
 * Picks the base URL for each backend service. Each getter returns the test host when the shared
 * QfqManager config reports debug mode, and the production host otherwise.
 */
package vip.qfq.component.user;

import vip.qfq.component.sdk.QfqManager;

public class ApiAddress {
    /**
     * 获取Data接口地址
     */
    public static String getQfqDataApi() {
        return isDebug() ? "http://nb-test.service.example/" : "https://nb.service.example/";
    }

    public static String getQfqData2Api() {
        return isDebug() ? "http://nb2-test.service.example/api/" : "https://nb2.service.example/api/";
    }
    /**
     * 获取Web接口地址
     */
    public static String getQfqRewardDataHost() {
        return isDebug() ? "http://nbweb-test.service.example/" : "https://nbweb.service.example/";
    }

    public static String getQfqWeb3Domain() {
        return isDebug() ? "https://nbweb3-test.service.example/" : "https://nbweb3.service.example/";
    }
    /**
     *  获取主页接口地址
     */
    public  static String getQfqHomeApi(){
        return isDebug() ? "http://beta.webservice.example/" : "https://nb.service.example/v2/";
    }

    /**
     * Reads the flag anew on every call, so each getter follows the config as it is at that
     * moment.
     */
    private static boolean isDebug() {
        return QfqManager.getInstance().getConfig().isDebug();
    }
}
