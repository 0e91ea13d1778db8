/*
 * Creates Retrofit services that share one OkHttp client and deliver their callbacks through a
 * main-thread Handler. The client's interceptor asks NetworkClient.redirect for a target URL and,
 * when the target differs, sends the request there instead. The factory's own singleton holds the
 * red-packet host's Api, which is created during static initialisation.
 */
package api;

import com.evtaza.sdk.tool.inner.NetworkClient;

import java.util.HashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;
import vip.qufenqian.crayfish.entities.base.DrBaseDataModel;
import vip.qufenqian.crayfish.entities.redpacket.RedpacketMultipleModel;

/**
 * Builds the Retrofit services, answering on the main thread. Their requests go where the SDK's
 * client sends its own (the {@code qfq.server} setting), through {@link NetworkClient#redirect}.
 */
public class ServiceFactory {
    /** Answers arrive on the main thread, where the screens use them. */
    private static final android.os.Handler MAIN = new android.os.Handler(android.os.Looper.getMainLooper());
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder().addInterceptor(chain -> {
        Request request = chain.request();
        String url = request.url().toString();
        String target = NetworkClient.redirect(url);
        if (target.equals(url)) {
            return chain.proceed(request);
        }
        return chain.proceed(request.newBuilder().url(target).header("X-Qfq-Host", request.url().host()).build());
    }).build();
    /**
     * Declared after MAIN and CLIENT because its api field calls create, which needs both already
     * set; declared earlier, it would build with a null client.
     */
    private static final ServiceFactory INSTANCE = new ServiceFactory();
    private final Api api = create(ApiConfig.getHost(), Api.class);

    public interface Api {
        @POST("Multiple")
        Call<DrBaseDataModel<RedpacketMultipleModel>> fetchMultiple(@Body HashMap<String, String> params);
    }

    public static ServiceFactory getService() {
        return INSTANCE;
    }

    public Api getApi() {
        return api;
    }

    static <T> T create(String baseUrl, Class<T> service) {
        return new Retrofit.Builder().baseUrl(baseUrl).client(CLIENT)
                .callbackExecutor(MAIN::post)
                .addConverterFactory(GsonConverterFactory.create()).build().create(service);
    }
}
