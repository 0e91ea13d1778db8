/*
 * Base Retrofit callback that routes 2xx responses to onSuccess, other HTTP responses to onError,
 * and transport failures to handleThrowable. Error bodies are expected to be JSON with a "message"
 * field, which showMessage shows as a toast through the application context.
 */
package vip.qufenqian.crayfish.util;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

import vip.qufenqian.crayfish.application.MyApplication;

/**
 * 用于处理http请求返回结果的基类
 */

public abstract class RetrofitCallback<T> implements Callback<T> {
    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // Exceptions thrown by subclass handlers are caught and printed here, so they never
        // propagate out of Retrofit's callback.
        try {
            if (response.isSuccessful()) {
                onSuccess(response);
            } else {
                onError(response);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        handleThrowable(t);
    }

    /**
     * Does nothing by default; subclasses override it to consume the body.
     */
    protected void onSuccess(Response<T> response) {
    }

    protected void onError(Response<T> response){
        if(response == null || response.errorBody() == null){
            return;
        }
        try {
            // An OkHttp response body can be read only once, so this consumes it for any later
            // reader.
            showMessage(response.errorBody().string());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理异常和请求错误
     * @return 是否为HttpException
     */
    public boolean handleThrowable(Throwable t){
        // Only HttpException is handled; a false return tells callers that network and other
        // failures are left to them.
        if(t instanceof HttpException){
            HttpException httpException = (HttpException) t;
            try {
                showMessage(httpException.response().errorBody().string());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }else{
            return false;
        }
    }

    public void showMessage(String message) throws JSONException {
        // Throws JSONException when the body is not JSON or lacks a string "message"; both callers
        // catch it.
        JSONObject object = new JSONObject(message);
        String value = object.getString("message");
        ToastUtil2.showToast(MyApplication.getInstance().getApplicationContext(), value);
    }
}
