/*
 * A single process-wide instance holds the user state that screens observe: the settings menu, the
 * withdraw data with its ext part, the home settings from its own QfqHomeSetting, the welcome
 * flag, a menu click listener and user info. init builds the default menu, refreshMoney reloads
 * the withdraw list and ext data from two requests, and the append methods add menu entries whose
 * codes are not already present. Methods that write LiveData pick setValue on the main thread and
 * postValue elsewhere, so they can be called from any thread.
 */
package vip.qfq.component.user;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.google.gson.reflect.TypeToken;
import com.evtaza.sdk.tool.inner.AdSwitch;
import com.evtaza.sdk.tool.inner.BrowserLauncher;
import com.evtaza.sdk.tool.inner.HttpClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import vip.qfq.component.R;
import vip.qfq.component.storage.QfqBaseDataModel;
import vip.qfq.component.storage.QfqExtModel;
import vip.qfq.component.storage.QfqHomeSettingModel;
import vip.qfq.component.storage.QfqWithdrawListModel;
import vip.qfq.component.util.QfqStringUtil;
import vip.qfq.component.util.QfqSystemUtil;

public class QfqUserManager {
    private static final QfqUserManager INSTANCE = new QfqUserManager();

    private QfqUserManager() {

    }

    public static QfqUserManager getInstance() {
        return INSTANCE;
    }

    /**
     * 初始化
     */
    public void init(Context application) {
        // Logged-in users get profile and withdraw entries first; feedback, privacy, agreement and
        // version follow for everyone.
        List<UserCenterSettingModel> modelList = new ArrayList<>();
        if (AdSwitch.getHttpClient().isLogin()) {
            modelList.add(new UserCenterSettingModel("个人资料", "person", R.drawable.user_coin_person, ""));
            modelList.add(new UserCenterSettingModel("提现明细", "withdraw", R.drawable.user_coin_withdraw, ""));
        }
        modelList.add(new UserCenterSettingModel("意见反馈", "feedback", R.drawable.user_coin_feedback, ""));
        modelList.add(new UserCenterSettingModel("隐私政策", "privacy", R.drawable.user_coin_privacy, ""));

        modelList.add(new UserCenterSettingModel("用户协议", "agreement", R.drawable.user_coin_agreement, ""));

        // The version entry shows "V" followed by the app's version name.
        modelList.add(new UserCenterSettingModel("当前版本", "version", R.drawable.user_coin_version, "V" + QfqSystemUtil.getVersionName(application.getApplicationContext())));

        // Replaces the whole list, so calling init again drops entries added earlier through the
        // append methods.
        setSettingsItemList(modelList);
    }


    /**
     * 是否显示欢迎模式（新人礼）
     *
     * @return true：说明显示过
     */
    public boolean hasShowWelcomeMode() {
        // Reads false until something has set the flag.
        return hasShowWelcomeMode.getValue() != null ? hasShowWelcomeMode.getValue() : false;
    }

    /**
     * QfqHomeSetting sets this to true when the welcome state may show.
     */
    public MutableLiveData<Boolean> hasShowWelcomeMode = new MutableLiveData<>();

    /**
     * The only QfqHomeSetting instance, so its ten-minute newcomer timer lasts as long as the
     * process.
     */
    private final QfqHomeSetting homeSetting = new QfqHomeSetting();

    public LiveData<QfqHomeSettingModel> getHomeSetting() {
        return homeSetting.homeSettingModel;
    }

    public void refreshSetting(Activity activity, int requestCode) {
        homeSetting.refreshSetting(activity, requestCode);
    }

    public void refreshMoney() {
        HttpClient httpClient = AdSwitch.getHttpClient();
        // Merges the fetched model into the current value, so ext data from other calls is kept.
        httpClient.request(null, "withdrawlist", null, new HttpClient.ResponseCallback() {
            @Override
            public void onResponse(JSONObject response) {
                // Null responses and error callbacks leave the current data unchanged.
                if (response == null) return;
                QfqBaseDataModel<QfqWithdrawListModel> model = QfqStringUtil.fromJson(response.toString(), new TypeToken<QfqBaseDataModel<QfqWithdrawListModel>>() {
                }.getType());
                if (model != null && model.model != null) {
                    QfqBaseDataModel<QfqWithdrawListModel> value = getWithdraw();
                    value.model = model.model;
                    qfqWithdraw.setValue(value);
                }
            }

            @Override
            public void onErrorResponse(String errorMsg) {

            }
        });

        // This request is used only for its ext block, which goes through setQfqUserExt.
        httpClient.request(null, "blank", null, new HttpClient.ResponseCallback() {
            @Override
            public void onResponse(JSONObject response) {
                if (response == null) return;

                if (response.has("ext")) {
                    final JSONObject ext = response.optJSONObject("ext");
                    // A missing or non-object ext is ignored.
                    if (ext == null) return;

                    QfqExtModel qfqExtModel = QfqStringUtil.fromJson(ext.toString(), QfqExtModel.class);
                    setQfqUserExt(qfqExtModel);
                }
            }

            @Override
            public void onErrorResponse(String errorMsg) {

            }
        });
    }

    /**
     * 设置ext相关数据
     */
    public void setQfqUserExt(final QfqExtModel qfqExtModel) {
        // A null model leaves the current ext in place.
        if (qfqExtModel == null) return;

        // Updates the current value in place and publishes it again so observers are notified.
        QfqBaseDataModel<QfqWithdrawListModel> value = getWithdraw();
        value.ext = qfqExtModel;

        // LiveData.setValue may only run on the main thread; from other threads the value is
        // posted instead.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            qfqWithdraw.setValue(value);
        } else {
            qfqWithdraw.postValue(value);
        }
    }

    public String getToken() {
        return BrowserLauncher.getToken();
    }

    /**
     * 获取提现页的数据
     */
    public void observeQfqUserExt(LifecycleOwner owner, Observer<? super QfqBaseDataModel<QfqWithdrawListModel>> observer) {
        qfqWithdraw.observe(owner, observer);
    }

    private final MutableLiveData<QfqBaseDataModel<QfqWithdrawListModel>> qfqWithdraw = new MutableLiveData<>();

    public LiveData<QfqBaseDataModel<QfqWithdrawListModel>> getQfqWithdraw() {
        return qfqWithdraw;
    }

    /**
     * 获取当前登录用户的金币数量
     */
    public int getCoin() {
        // Reads 0 until ext data has arrived.
        QfqBaseDataModel<QfqWithdrawListModel> value = getWithdraw();
        if (value.ext != null) {
            return value.ext.getCoin();
        } else {
            return 0;
        }
    }

    /**
     * Never returns null: when nothing is stored it returns a new empty model, which is not kept
     * until a caller publishes it.
     */
    public QfqBaseDataModel<QfqWithdrawListModel> getWithdraw() {
        QfqBaseDataModel<QfqWithdrawListModel> value = qfqWithdraw.getValue();
        return value == null ? new QfqBaseDataModel<>() : value;
    }

    private final MutableLiveData<List<UserCenterSettingModel>> settingsItemList = new MutableLiveData<>();

    public void appendAfterItem(UserCenterSettingModel userCenterSettingModel) {
        // With a null index name no entry matches, so the item goes to the end of the list.
        appendAfterItem(null, userCenterSettingModel);
    }

    /**
     * 在indexName管理中增加一个设置选项
     *
     * @param indexName              指定的列名
     * @param userCenterSettingModel 设置选项
     */
    public void appendAfterItem(String indexName, UserCenterSettingModel userCenterSettingModel) {
        // Codes that are empty or already in the list are ignored, so each code appears at most
        // once.
        if (hasItemCode(userCenterSettingModel.code)) return;

        // Works on the list object held by the LiveData and publishes that same object again.
        List<UserCenterSettingModel> list = settingsItemList.getValue();
        if (list == null) {
            list = new ArrayList<>();
        }

        // Inserts right after the first entry with a matching code, e.g. in [person, withdraw,
        // feedback] with "withdraw" it goes to index 2; with no match it goes to the end.
        int insertIndex = list.size();
        for (int i = 0; i < list.size(); i++) {
            UserCenterSettingModel settingModel = list.get(i);
            if (settingModel.code.equals(indexName)) {
                insertIndex = i + 1;
                break;
            }
        }

        list.add(insertIndex, userCenterSettingModel);

        setSettingsItemList(list);
    }

    public void appendFirstItem(UserCenterSettingModel userCenterSettingModel) {
        if (hasItemCode(userCenterSettingModel.code)) return;

        List<UserCenterSettingModel> list = settingsItemList.getValue();
        if (list == null) {
            list = new ArrayList<>();
        }
        // The item becomes the first menu entry.
        list.add(0, userCenterSettingModel);
        setSettingsItemList(list);
    }

    public void appendFirstItem(String indexName, UserCenterSettingModel userCenterSettingModel) {
        if (hasItemCode(userCenterSettingModel.code)) return;

        List<UserCenterSettingModel> list = settingsItemList.getValue();
        if (list == null) {
            list = new ArrayList<>();
        }
        // Inserts before the matching entry, e.g. with "privacy" at index 3 the new item takes
        // index 3 and privacy moves to 4; with no match it goes to the end.
        int insertIndex = list.size();
        for (int i = 0; i < list.size(); i++) {
            UserCenterSettingModel settingModel = list.get(i);
            if (settingModel.code.equals(indexName)) {
                insertIndex = i;
                break;
            }
        }
        list.add(insertIndex, userCenterSettingModel);
        setSettingsItemList(list);
    }

    private boolean hasItemCode(String itemCode) {
        // An empty code counts as present, so items without a code are never added.
        if (TextUtils.isEmpty(itemCode)) return true;
        List<UserCenterSettingModel> list = settingsItemList.getValue();
        if (list == null || list.isEmpty()) return false;
        for (UserCenterSettingModel item : list) {
            if (itemCode.equals(item.code)) return true;
        }
        return false;
    }

    public void setSettingsItemList(List<UserCenterSettingModel> settingsItemList) {
        // Null or empty lists are ignored, so the menu cannot be cleared through this method.
        if (settingsItemList == null || settingsItemList.isEmpty()) return;
        // Same thread rule as setQfqUserExt: setValue on the main thread, postValue otherwise.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            this.settingsItemList.setValue(settingsItemList);
        } else {
            this.settingsItemList.postValue(settingsItemList);
        }
    }

    public LiveData<List<UserCenterSettingModel>> getSettingsItemList() {
        return settingsItemList;
    }

    /**
     * Only stored and returned here; the boolean that onClick returns is for the caller that uses
     * the listener.
     */
    private OnSettingsItemClickListener settingsItemClickListener;

    public OnSettingsItemClickListener getSettingsItemClickListener() {
        return settingsItemClickListener;
    }

    public void setSettingsItemClickListener(OnSettingsItemClickListener settingsItemClickListener) {
        this.settingsItemClickListener = settingsItemClickListener;
    }

    public interface OnSettingsItemClickListener {
        boolean onClick(int index, UserCenterSettingModel settingModel);
    }

    /**
     * Plain field with no LiveData, so changes to it are not pushed to observers.
     */
    private QfqUserInfo qfqUserInfo;

    public void setQfqUserInfo(QfqUserInfo qfqUserInfo) {
        this.qfqUserInfo = qfqUserInfo;
    }

    public QfqUserInfo getQfqUserInfo() {
        return qfqUserInfo;
    }
}
