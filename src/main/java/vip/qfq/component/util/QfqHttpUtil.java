/*
 * Builds one GET or POST request from a base URL, a path and JSON parameters, and hands it to
 * HttpClient. The method is fixed when the builder is created. baseUrl, path and params can then
 * be chained in any order, and send checks the joined URL before dispatching. QfqHttpCallback
 * unwraps the JSON reply: a nonzero status becomes onError, otherwise "model" is converted to the
 * caller's class or type for onSuccess, and onFinish follows in both cases.
 */
package vip.qfq.component.util;

import android.util.Log;
import android.util.Patterns;

import com.evtaza.sdk.tool.HttpClient;
import com.evtaza.sdk.tool.inner.ResponseHandler;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class QfqHttpUtil {

    private final boolean isGetMethod;
    private String baseUrl;
    private String path;
    private JSONObject json;

    public static QfqHttpUtil get() {
        return new QfqHttpUtil(true);
    }

    public static QfqHttpUtil post() {
        return new QfqHttpUtil(false);
    }

    public static QfqHttpUtil get(String url, String path) {
        QfqHttpUtil httpUtil = new QfqHttpUtil(true);
        httpUtil.baseUrl = url;
        httpUtil.path = path;
        return httpUtil;
    }

    public static QfqHttpUtil post(String url, String path) {
        QfqHttpUtil httpUtil = new QfqHttpUtil(false);
        httpUtil.baseUrl = url;
        httpUtil.path = path;
        return httpUtil;
    }

    public QfqHttpUtil(boolean isGetMethod) {
        this.isGetMethod = isGetMethod;
    }

    public QfqHttpUtil baseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    public QfqHttpUtil path(String path) {
        this.path = path;
        return this;
    }

    /**
     * The parameter object is created on the first call, so a request without params passes a null
     * json on. A JSONException from put, such as for a non-finite number, is swallowed and that
     * pair is dropped.
     */
    public QfqHttpUtil params(String name, Object obj) {
        if (this.json == null) {
            this.json = new JSONObject();
        }

        try {
            this.json.put(name, obj);
        } catch (JSONException e) {
        }

        return this;
    }

    public <T> void send(QfqHttpCallback<T> callback) {
        // If baseUrl plus path does not form a web URL, nothing is sent and no callback method
        // runs, not even onFinish.
        if (!checkParamsValid()) return;

        if (this.isGetMethod) {
            invokeGet(callback);
        } else {
            invokePost(callback);
        }
    }

    private boolean checkParamsValid() {
        // The two parts are joined as they are, so any separator between them must already be in
        // baseUrl or path.
        String url = this.baseUrl + this.path;
        return Patterns.WEB_URL.matcher(url).matches();
    }

    private <T> void invokeGet(QfqHttpCallback<T> callback) {
        HttpClient.getInstance().get(this.baseUrl, this.path, this.json, callback);
    }

    private <T> void invokePost(QfqHttpCallback<T> callback) {
        HttpClient.getInstance().post(this.baseUrl, this.path, this.json, callback);
    }

    @SuppressWarnings("unchecked")
    public static abstract class QfqHttpCallback<T> implements ResponseHandler.Listener {
        /**
         * Only one of clazz and type is set, depending on the constructor; clazz is used when
         * present.
         */
        private Class<T> clazz;
        private Type type;

        public QfqHttpCallback(Class<T> cls) {
            this.clazz = cls;
        }

        public QfqHttpCallback(Type type) {
            this.type = type;
        }

        @Override
        public void onResponse(JSONObject json) {
            boolean success = false;
            try {
                Log.i("QfqHttpUtil", json.toString());
                // "statuscode" is checked before "status"; when it is present, "status" is
                // ignored, and a reply with neither key is treated as success.
                if (json.has("statuscode")) {
                    if (json.getInt("statuscode") != 0) {
                        onError(json.getString("error"));
                        return;
                    }
                } else if (json.has("status")) {
                    if (json.getInt("status") != 0) {
                        // Falls back from "msg" to "message", then to an empty string when both
                        // are missing, so onError gets "" rather than null here.
                        String msg = "";
                        if (json.has("msg")) {
                            msg = json.getString("msg");
                        } else if (json.has("message")) {
                            msg = json.getString("message");
                        }

                        onError(msg);
                        return;
                    }
                }

                // With status 0 and clazz String.class, the result is the model's JSON text; with
                // JSONObject.class, the object itself; with any other class or a Type, it is
                // parsed by QfqStringUtil.fromJson. A missing or non-object "model" throws
                // JSONException.
                Object tModel = json.getJSONObject("model");
                if (clazz != null) {
                    if (clazz != JSONObject.class) {
                        if (clazz == String.class) tModel = tModel.toString();
                        else tModel = QfqStringUtil.fromJson(tModel.toString(), clazz);
                    }
                } else tModel = QfqStringUtil.fromJson(tModel.toString(), type);

                // Set before onSuccess, so an exception thrown inside onSuccess still leads to
                // onFinish(true) through finally.
                success = true;
                onSuccess((T) tModel);
            } catch (JSONException e) {
                e.printStackTrace();
                // JSON errors, including a missing "error" field or a non-numeric status, reach
                // onError as null.
                onError(null);
            } finally {
                // Runs after every path above, including the early returns, so onFinish is called
                // once per response.
                onFinish(success);
            }
        }

        /**
         * Final, so transport errors always reach onError and onFinish. Subclasses override onError
         * instead.
         */
        @Override
        public final void onErrorResponse(String error) {
            onError(error);
            onFinish(false);

            Log.e("QfqHttpUtil", "error:" + error);
        }

        public void onSuccess(T data) {
        }

        public void onError(String error) {
        }

        public void onFinish(boolean success) {
        }
    }
}
