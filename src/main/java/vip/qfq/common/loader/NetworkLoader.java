/*
 * App-side networking for GET and POST with a base address, a path and JSON params. Its callback
 * extends the SDK's, so it is accepted wherever the SDK's callback type is.
 */
package vip.qfq.common.loader;

import com.evtaza.sdk.tool.inner.NetworkCallbacks;

import org.json.JSONObject;

public interface NetworkLoader {
    interface ResponseCallback extends NetworkCallbacks.ResponseCallback {
    }

    void getQfqDataWithPath(String baseUrl, String path, JSONObject params, ResponseCallback callback);

    void postQfqDataWithPath(String baseUrl, String path, JSONObject params, ResponseCallback callback);
}
