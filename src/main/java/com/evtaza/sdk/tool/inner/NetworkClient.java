/*
 * get and post queue a request on a shared cached thread pool. The worker builds the URL, applies
 * the qfq.server redirect, sends the request with HttpURLConnection, and posts either the parsed
 * JSON or the error text back through a lazily created main-thread Handler. execute is the
 * blocking core and can be called directly from a worker thread. A reply must be a JSON object;
 * anything else, like an HTTP status of 400 or more, becomes an error.
 */
package com.evtaza.sdk.tool.inner;

import android.os.Handler;
import android.os.Looper;

import com.evtaza.sdk.tool.SdkCore;
import com.evtaza.sdk.tool.util.UrlConstants;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's HTTP client: every request of the app goes through here. It runs on a worker thread
 * and answers on the main thread. A null base URL means the SDK's own API host. When the system
 * property {@code qfq.server} is set (e.g. {@code http://127.0.0.1:8080/}), requests go to that
 * server instead, keeping their path and naming the original host in the {@code X-Qfq-Host} header.
 */
public class NetworkClient {
    public static final String SERVER_PROPERTY = "qfq.server";
    /**
     * Cached pool: threads are created as needed and reused, so concurrent requests do not wait on
     * each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Created on first use by main(), under that method's class lock.
     */
    private static Handler mainHandler;

    public void get(String baseUrl, String path, JSONObject params, NetworkCallbacks.ResponseCallback callback) {
        send("GET", baseUrl, path, params, callback);
    }

    public void post(String baseUrl, String path, JSONObject params, NetworkCallbacks.ResponseCallback callback) {
        send("POST", baseUrl, path, params, callback);
    }

    private void send(String method, String baseUrl, String path, JSONObject params,
                      NetworkCallbacks.ResponseCallback callback) {
        EXECUTOR.execute(() -> {
            JSONObject response = null;
            String error = null;
            try {
                // Any failure, whether a bad URL, timeout, HTTP error or reply that is not a JSON
                // object, is caught here and turned into its message.
                response = execute(method, baseUrl, path, params);
            } catch (Exception e) {
                // Some exceptions carry no message, so their toString is used and the error text
                // stays non-null.
                error = e.getMessage() == null ? e.toString() : e.getMessage();
            }
            final JSONObject result = response;
            final String message = error;
            // A null callback makes the request fire-and-forget, the way StatisticsSender uses it.
            if (callback != null) {
                // Results are delivered on the main thread so callbacks can touch views directly.
                main().post(() -> {
                    if (result != null) {
                        callback.onResponse(result);
                    } else {
                        callback.onErrorResponse(message);
                    }
                });
            }
        });
    }

    private static synchronized Handler main() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /** Sends one request on the calling thread and returns the reply's JSON object. */
    public static JSONObject execute(String method, String baseUrl, String path, JSONObject params) throws Exception {
        // Base URL and path are joined as plain strings, so the base must end with its own slash
        // for the path to land under it.
        URL original = new URL((baseUrl == null ? UrlConstants.API_HOST : baseUrl) + (path == null ? "" : path));
        // Only GET sends params as a query string; the other methods send them as a JSON body.
        String query = "GET".equals(method) ? toQuery(params) : "";
        URL target = new URL(redirect(original.toString()));
        if (!query.isEmpty()) {
            // Appends with & when the redirected URL already has a query, otherwise starts one
            // with ?.
            target = new URL(target + (target.getQuery() == null ? "?" : "&") + query);
        }
        HttpURLConnection connection = (HttpURLConnection) target.openConnection();
        try {
            // 10 s to connect and 15 s to read; past those the request fails with a timeout error.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod(method);
            // The original host is sent whether or not the request was redirected, so a proxying
            // server can tell which host was meant.
            connection.setRequestProperty("X-Qfq-Host", original.getHost());
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            String token = SdkCore.getToken();
            if (token != null) {
                connection.setRequestProperty("token", token);
            }
            if (SdkCore.getParams() != null) {
                connection.setRequestProperty("appId", String.valueOf(SdkCore.getParams().getAppId()));
            }
            // setDoOutput must precede getOutputStream; the body is the params JSON, or {} when
            // there are none.
            if (!"GET".equals(method)) {
                connection.setDoOutput(true);
                byte[] body = (params == null ? "{}" : params.toString()).getBytes(StandardCharsets.UTF_8);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = connection.getResponseCode();
            // Error replies are read from the error stream, which can be null, leaving the text
            // empty.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            String text = in == null ? "" : read(in);
            if (code >= 400) {
                // For example, a 404 with the body "not found" fails as "HTTP 404: not found".
                throw new java.io.IOException("HTTP " + code + (text.isEmpty() ? "" : ": " + text));
            }
            return new JSONObject(text);
        } finally {
            // disconnect runs on success and failure alike, releasing the connection.
            connection.disconnect();
        }
    }

    /** The URL with the {@code qfq.server} setting applied: that server, the same path and query. */
    public static String redirect(String url) {
        // The property is read on every call, so setting or clearing it takes effect from the next
        // request.
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty()) {
            return url;
        }
        try {
            URL original = new URL(url);
            // Dropping the leading slash makes the path resolve beneath the server's own path
            // instead of replacing it; getFile keeps the query, so it survives the redirect.
            String file = original.getFile().startsWith("/") ? original.getFile().substring(1) : original.getFile();
            // A trailing slash is added to the server so resolution appends to its last path
            // segment rather than swapping it out.
            return new URL(new URL(server.endsWith("/") ? server : server + "/"), file).toString();
        } catch (java.net.MalformedURLException e) {
            // A malformed URL or server value leaves the URL unchanged.
            return url;
        }
    }

    private static String toQuery(JSONObject params) throws Exception {
        if (params == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // Keys follow JSONObject's iteration order, and keys and values are both URL-encoded in
        // UTF-8; a JSONObject.NULL value becomes the text null.
        for (Iterator<String> it = params.keys(); it.hasNext(); ) {
            String key = it.next();
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(key, "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(params.opt(key)), "UTF-8"));
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws java.io.IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Bytes are collected raw and decoded once at the end, so a multibyte UTF-8 character
            // split across two buffers stays intact.
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
