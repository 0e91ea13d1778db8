/*
 * Turns a reward JSON string into an AlertDialog. The message is built from the reward and text
 * fields, up to three JSON button objects are mapped onto the positive, negative and neutral
 * buttons, and a feed ad is loaded into the dialog body afterwards. The last dialog shown is kept
 * so that destroy can dismiss it.
 */
package com.evtaza.sdk.tool;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.evtaza.sdk.tool.inner.PopupHelper;
import com.evtaza.sdk.tool.model.QfqAdSlot;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's reward pop-up. It shows the reward JSON the app builds: title, the reward with its
 * unit, the texts, a feed ad for its {@code adCode}, and its top, bottom and extra buttons. A
 * button reports its href and data; closing without a button reports the close.
 */
public class PopDialog {
    private Dialog dialog;

    public interface DialogCallback {
        void onDialogButtonClick(String href, String data);

        void onDialogClose();
    }

    /**
     * dialogType is not read here. Invalid JSON shows nothing and reports a close at once.
     */
    public void show(Context context, int dialogType, String json, DialogCallback callback) {
        JSONObject model;
        try {
            model = new JSONObject(json);
        } catch (JSONException e) {
            callback.onDialogClose();
            return;
        }
        StringBuilder message = new StringBuilder();
        // hasReward defaults to 1 when rewardCount is non-empty: {"rewardCount":"50"} with no unit
        // gives 50, a space and the default unit.
        if (model.optInt("hasReward", TextUtils.isEmpty(model.optString("rewardCount")) ? 0 : 1) == 1) {
            message.append(model.optString("rewardCount")).append(' ').append(model.optString("rewardUnit", "金币"));
        }
        for (String key : new String[]{"desc", "text1", "text2", "text3", "coinDesc"}) {
            String text = model.optString(key);
            // A JSON null reads back from optString as the text null, so it is skipped like an
            // empty string. Kept texts are joined by newlines after the reward line.
            if (!TextUtils.isEmpty(text) && !"null".equals(text)) {
                message.append(message.length() > 0 ? "\n" : "").append(text);
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(model.optString("title", "恭喜获得"))
                .setMessage(message.toString())
                .setOnCancelListener(d -> callback.onDialogClose());
        JSONObject top = model.optJSONObject("topButtonInfo");
        if (top != null) {
            builder.setPositiveButton(top.optString("text"), (d, w) ->
                    callback.onDialogButtonClick(top.optString("href"), top.optString("data")));
        }
        JSONObject bottom = model.optJSONObject("bottomButtonInfo");
        if (bottom != null) {
            builder.setNegativeButton(bottom.optString("text"), (d, w) ->
                    callback.onDialogButtonClick(bottom.optString("href"), bottom.optString("data")));
        } else {
            builder.setNegativeButton("关闭", (d, w) -> callback.onDialogClose());
        }
        JSONObject extra = model.optJSONObject("extraButton");
        if (extra != null) {
            builder.setNeutralButton(extra.optString("text"), (d, w) ->
                    callback.onDialogButtonClick(extra.optString("href"), extra.optString("data")));
        }
        String adCode = model.optString("adCode");
        FrameLayout adContainer = null;
        // The feed loader needs an Activity, so the ad container is made only for Activity
        // contexts with a usable adCode.
        if (context instanceof Activity && !TextUtils.isEmpty(adCode) && !"null".equals(adCode)) {
            adContainer = new FrameLayout(context);
            builder.setView(adContainer);
        }
        dialog = builder.create();
        PopupHelper.show(dialog);
        // The ad is loaded only after the dialog is shown, into the container already set as its
        // view. Its callbacks are ignored.
        if (adContainer != null) {
            AdLoaderFactory.getInstance().createFeedAdLoader(new QfqAdSlot.Builder().adCode(adCode).build(),
                    (Activity) context).loadAd(adContainer, new FeedAdLoader.FeedAdListener() {
                @Override
                public void onAdShow() {
                }

                @Override
                public void onAdClicked() {
                }

                @Override
                public void onError(int code, String msg) {
                }
            });
        }
    }

    public void destroy() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
