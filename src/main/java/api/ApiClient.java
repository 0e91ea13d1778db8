/*
 * Holds one pair of Retrofit services bound to the reward host. Service fetches one-off rewards by
 * query string and posts multiplied ones as a JSON body; DrService posts time-award requests. Both
 * are built once, through ServiceFactory, so their callbacks arrive on the main thread.
 */
package api;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import vip.qufenqian.crayfish.entities.base.DrBaseDataModel;
import vip.qufenqian.crayfish.entities.index.TimeAwardInfo;
import vip.qufenqian.crayfish.entities.reward.MultipleModel;
import vip.qufenqian.crayfish.entities.reward.SingleModelInfo;

/**
 * The reward host's Retrofit services: the one-off and multiplied rewards, and the time award.
 */
public class ApiClient {
    /**
     * Built eagerly when the class loads, so both services fix ApiConfig.getDrUrl() at that
     * moment; ApiConfig.setDebug must run before the first getInstance call, or the production
     * host stays.
     */
    private static final ApiClient INSTANCE = new ApiClient();
    private final Service service = ServiceFactory.create(ApiConfig.getDrUrl(), Service.class);
    private final DrService drService = ServiceFactory.create(ApiConfig.getDrUrl(), DrService.class);

    public interface Service {
        @GET("Reward/Single")
        Call<DrBaseDataModel<SingleModelInfo>> get(@QueryMap HashMap<String, String> params);

        @POST("Reward/Multiple")
        Call<DrBaseDataModel<MultipleModel>> post(@Body HashMap<String, String> params);
    }

    public interface DrService {
        @POST("TimeAward")
        Call<DrBaseDataModel<TimeAwardInfo>> getTimeAward(@Body HashMap<String, String> params);
    }

    public static ApiClient getInstance() {
        return INSTANCE;
    }

    public Service getService() {
        return service;
    }

    public DrService getDrService() {
        return drService;
    }
}
