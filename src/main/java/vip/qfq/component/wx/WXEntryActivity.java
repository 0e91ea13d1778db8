/*
 * Receives WeChat's replies to requests sent from this package, turns them into app actions, then
 * closes itself. A successful login reply carries a code that is exchanged over HTTP for the
 * user's openid. The openid is stored in preferences, and login and binding are then handed to
 * QfqManager; any other login outcome reports a login error. Share replies become a local
 * broadcast with a success or fail value. A mini-program reply brings the app back to the front.
 * Requests coming from WeChat are not handled; the activity just finishes.
 */
package vip.qfq.component.wx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.json.JSONObject;

import vip.qfq.common.StatisticsEvent;
import vip.qfq.component.navigation.QfqModuleManager;
import vip.qfq.component.sdk.QfqManager;
import vip.qfq.component.user.ApiAddress;
import vip.qfq.component.util.QfqHttpUtil;
import vip.qfq.component.util.QfqPreferencesUtil;
import vip.qfq.component.util.QfqToastUtil;

/**
 * @description 微信回调的 WXEntryActivity
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Dispatches the launching intent to onReq or onResp with this activity as the handler,
        // using the shared API object from QfqWxEntry.
        QfqWxEntry.getWXApi(this, QfqModuleManager.getInstance().getTemplate(this).getWeChatAppID()).handleIntent(this.getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest reply when the activity instance is
        // reused.
        setIntent(intent);
        QfqWxEntry.getWXApi(this, QfqModuleManager.getInstance().getTemplate(this).getWeChatAppID()).handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        switch (baseResp.getType()) {
            case ConstantsAPI.COMMAND_SENDAUTH:
                String tips = "";
                switch (baseResp.errCode) {
                    case BaseResp.ErrCode.ERR_OK:
                        // If the reply is OK but not a SendAuth.Resp, no request is made and no
                        // error is reported; the activity just finishes.
                        if (baseResp instanceof SendAuth.Resp) {
                            // The code is sent with the SDK config's app id to the home API, whose
                            // JSON reply is expected to hold the openid.
                            String code = ((SendAuth.Resp) baseResp).code;

                            QfqHttpUtil.get(ApiAddress.getQfqHomeApi(), "WeiXin/GetUserInfo").params("code", code)
                                    .params("appId", QfqManager.getInstance().getConfig().getAppId())
                                    .send(new QfqHttpUtil.QfqHttpCallback<JSONObject>(JSONObject.class) {
                                        @Override
                                        public void onSuccess(JSONObject response) {
                                            String openId = response.optString("openid");

                                            // An absent or empty openid counts as a failed login
                                            // even though the HTTP request itself succeeded.
                                            if (TextUtils.isEmpty(openId)) {
                                                StatisticsEvent.event("wechatLogin").param("login_state", "登陆失败,缺少openid").send();
                                                QfqManager.getInstance().wechatLoginError();
                                            } else {
                                                StatisticsEvent.event("wechatLogin").param("login_state", "登陆成功").send();

                                                // The callback uses the application context because
                                                // finish() runs right after the request is started.
                                                // The openid and the whole JSON reply are saved
                                                // before QfqManager is asked to log in and bind.
                                                QfqPreferencesUtil.putString(WXEntryActivity.this.getApplicationContext(), "login_wx_openid", openId);
                                                QfqPreferencesUtil.putString(WXEntryActivity.this.getApplicationContext(), "login_wx_info_detail", response.toString());
                                                QfqManager.getInstance().wechatLoginAndBind(WXEntryActivity.this.getApplicationContext());
                                            }
                                        }

                                        @Override
                                        public void onError(String errorMsg) {
                                            super.onError(errorMsg);
                                            StatisticsEvent.event("wechatLogin").param("login_state", "登陆失败" + errorMsg).send();
                                            QfqManager.getInstance().wechatLoginError();
                                        }
                                    });

                        }
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        QfqManager.getInstance().wechatLoginError();
                        StatisticsEvent.event("wechatLogin").param("login_state", "登陆取消").send();
                        tips = "登陆取消";
                        break;
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        QfqManager.getInstance().wechatLoginError();
                        StatisticsEvent.event("wechatLogin").param("login_state", "登陆拒绝").send();
                        tips = "登陆被拒绝";
                        break;
                    default:
                        QfqManager.getInstance().wechatLoginError();
                        break;
                }
                // Error codes other than OK, cancel and denied show no toast; they report a login
                // error and close the activity.
                if (!TextUtils.isEmpty(tips)) {
                    QfqToastUtil.show(getApplicationContext(), tips);
                }
                finish();
                break;
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                switch (baseResp.errCode) {
                    // Only ERR_OK counts as success; a cancel or any other code broadcasts
                    // WEIXIN_SHARE_FAIL (0).
                    case BaseResp.ErrCode.ERR_OK:
                        shareResultBroast(BaseShareWX.WEIXIN_SHARE_SUCCESS);
                        finish();
                        break;
                    default:
                        shareResultBroast(BaseShareWX.WEIXIN_SHARE_FAIL);
                        finish();
                        break;
                }
                break;
            case ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM:
                finish();
                // After closing, an intent whose action is the package name is started in a new
                // task to bring the app back; it reaches whichever activity declares that action.
                Intent intent = new Intent(getPackageName());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                startActivity(intent);
                break;
            default:
                finish();
                break;
        }
    }

    /**
     * 分享微信 返回状态广播
     *
     * @param shareState 分享的结果
     */
    private void shareResultBroast(int shareState) {
        // Sent through LocalBroadcastManager, so only receivers registered with it in this process
        // for this action see the SHARE_RESULT value.
        Intent intent = new Intent();
        intent.setAction("THIRD_APP_TO_QFQ_SDK_WXSHARE_BROASTRECEIVE");
        intent.putExtra("SHARE_RESULT", shareState);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }


}
