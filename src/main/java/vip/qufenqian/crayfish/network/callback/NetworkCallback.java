package vip.qufenqian.crayfish.network.callback;

public interface NetworkCallback {
    /**
     * 处理网络返回的响应
     * @param state  处理状态
     * @param response 请求返回的响应
     * */
    void onNetworkCallback(byte state, String response);
}
