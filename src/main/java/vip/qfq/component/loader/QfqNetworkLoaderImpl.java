/*
 * Implements NetworkLoader by sending GET or POST requests through one shared NetworkClient and
 * relaying each success or error to the caller's callback. Both methods pass baseUrl, path and
 * params straight through and only change the callback type. A null callback is accepted, and the
 * result is then discarded.
 */
package vip.qfq.component.loader;

import com.evtaza.sdk.tool.inner.NetworkCallbacks;
import com.evtaza.sdk.tool.inner.NetworkClient;

import org.json.JSONObject;

import vip.qfq.common.loader.NetworkLoader;

public class QfqNetworkLoaderImpl implements NetworkLoader {

    /**
     * Holder class: INSTANCE is created when Singleton is first used by a get or post. The JVM's
     * class initialization makes that happen only once, even across threads.
     */
    private static class Singleton{
        public static NetworkClient INSTANCE = new NetworkClient();
    }

    @Override
    public void getQfqDataWithPath(String baseUrl, String path, JSONObject params, final ResponseCallback callback) {
        Singleton.INSTANCE.get(baseUrl, path, params, new NetworkCallbacks.ResponseCallback() {
            @Override
            public void onResponse(JSONObject response) {
                if(callback != null) {
                    callback.onResponse(response);
                }
            }

            @Override
            public void onErrorResponse(String msg) {
                if(callback != null) {
                    callback.onErrorResponse(msg);
                }
            }
        });
    }

    @Override
    public void postQfqDataWithPath(String baseUrl, String path, JSONObject params, final ResponseCallback callback) {
        Singleton.INSTANCE.post(baseUrl, path, params, new NetworkCallbacks.ResponseCallback() {
            @Override
            public void onResponse(JSONObject response) {
                if(callback != null) {
                    callback.onResponse(response);
                }
            }

            @Override
            public void onErrorResponse(String msg) {
                if(callback != null) {
                    callback.onErrorResponse(msg);
                }
            }
        });
    }
}
