/*
 * Builds the offer dialog from JSON, with a single button that starts a rewarded video for
 * adConfig.adCode. The video listener remembers whether the reward was verified and decides at
 * close which of the two listener calls to make. The last dialog is kept for destroy.
 */
package com.evtaza.sdk.tool;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.text.TextUtils;

import com.evtaza.sdk.tool.inner.PopupHelper;
import com.evtaza.sdk.tool.model.QfqAdSlot;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The pre-video dialog: it shows the offer (daily count or the two texts, and the balance) and,
 * when taken, plays the rewarded video of its {@code adConfig}. A watched video closes it; a
 * declined offer or a failed video is an error.
 */
public class VideoDialogManager {
    private Dialog dialog;

    public interface DialogListener {
        void onDialogError(String msg);

        void onDialogClose();
    }

    /**
     * Invalid JSON reports the parse message as an error and shows nothing.
     */
    public void showDialog(Activity activity, int dialogType, String json, DialogListener listener) {
        JSONObject model;
        try {
            model = new JSONObject(json);
        } catch (JSONException e) {
            listener.onDialogError(e.getMessage());
            return;
        }
        StringBuilder message = new StringBuilder();
        JSONObject textInfo = model.optJSONObject("textInfo");
        // Type 1 with textInfo joins preDesc, number and unit with no separator: "Today " with 3
        // and " left" gives "Today 3 left". Otherwise text1 is shown, plus text2 on a new line
        // when it is non-empty.
        if (dialogType == 1 && textInfo != null) {
            message.append(textInfo.optString("preDesc")).append(textInfo.optInt("number")).append(textInfo.optString("unit"));
        } else {
            message.append(model.optString("text1")).append(TextUtils.isEmpty(model.optString("text2")) ? "" : "\n" + model.optString("text2"));
        }
        JSONObject account = model.optJSONObject("accountInfo");
        if (account != null) {
            message.append("\n").append(account.optString("accountDesc"));
        }
        JSONObject adConfig = model.optJSONObject("adConfig");
        // A missing adConfig gives an empty adCode, which is passed unchanged to the video slot.
        String adCode = adConfig == null ? "" : adConfig.optString("adCode");
        dialog = new AlertDialog.Builder(activity)
                .setMessage(message.toString())
                .setPositiveButton("看视频", (d, w) -> playVideo(activity, adCode, listener))
                .setOnCancelListener(d -> listener.onDialogError("cancelled"))
                .create();
        PopupHelper.show(dialog);
    }

    private void playVideo(Activity activity, String adCode, DialogListener listener) {
        // The requested size is fixed at 1080 by 1920, whatever the screen.
        QfqAdSlot slot = new QfqAdSlot.Builder().adCode(adCode).adViewAcceptedSize(1080, 1920).build();
        AdLoaderFactory.getInstance().createRewardVideoAdLoader(slot, activity).loadAd(new RewardVideoAdLoader.RewardVideoAdListener() {
            // Set by onRewardVerify and read in onAdClose. A close that comes with no verification
            // first reports video not finished.
            private boolean rewarded;

            @Override
            public void onError(int code, String message, String backupCode, String backupDesc) {
                // Load or play errors pass on only the message; the backup code and description
                // are dropped.
                listener.onDialogError(message);
            }

            @Override
            public void onRewardVerify() {
                rewarded = true;
            }

            @Override
            public void onAdClose() {
                if (rewarded) {
                    listener.onDialogClose();
                } else {
                    listener.onDialogError("video not finished");
                }
            }

            @Override
            public void onAdShow() {
            }

            @Override
            public void onAdVideoBarClick() {
            }

            @Override
            public void onDownloadFailed(int code, String appName) {
            }

            @Override
            public void onDownloadFinished() {
            }

            @Override
            public void onInstalled() {
            }

            @Override
            public void onSkippedVideo() {
            }
        });
    }

    public void destroy() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
