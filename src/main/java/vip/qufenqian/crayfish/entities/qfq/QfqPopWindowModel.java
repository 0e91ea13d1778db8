/*
 * Chained builder for a popup dialog description: each setter returns this, and toString turns the
 * settings into a JSON string whose shape depends on dialogType. Types 0 and 1 carry reward fields
 * plus optional extra and bottom buttons. Any other type carries up to three text lines and adds
 * an enabled flag to its top button. A top button is written only when it has text or a positive
 * multiplier, and a close button is written under one of two keys. Only dialogType and the top,
 * bottom and extra button data can be read back.
 */
package vip.qufenqian.crayfish.entities.qfq;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

public class QfqPopWindowModel {
    private String actionId;
    private String adCode;
    private int adType;
    private String bottomBtnData;
    private String bottomBtnText;
    private String channel;
    private String closeBtnData;
    private boolean closeBtnVisible;
    private String coinDesc;
    private String desc;
    private int dialogType;
    private String extraBtnData;
    private String extraBtnText;
    private boolean hasReward;
    private String iconUrl;
    private String noIntercept;
    private String rewardCount;
    private String rewardUnit;
    private String taskId;
    private String text1;
    private String text2;
    private String text3;
    private String title;
    /**
     * Sent as the top button's able value, and only for dialog types other than 0 and 1.
     */
    private int topBtnAble;
    private int topBtnMultiple;
    private String topBtnText;
    private boolean usedBottomBtn;
    private boolean usedTopCloseBtn;
    /**
     * The top button's data unless setTopBtnData replaces it.
     */
    private String topBtnData = "click-double";
    /**
     * The close and bottom buttons both start with a time of 3. For the bottom button, a time of 0
     * or less also turns its timer flag off.
     */
    private int closeBtnTime = 3;
    private int bottomBtnTime = 3;

    public QfqPopWindowModel setDialogType(int dialogType) {
        this.dialogType = dialogType;
        return this;
    }

    public int getDialogType() {
        return dialogType;
    }

    public QfqPopWindowModel setTitle(String title) {
        this.title = title;
        return this;
    }

    public QfqPopWindowModel setText1(String text1) {
        this.text1 = text1;
        return this;
    }

    public QfqPopWindowModel setText2(String text2) {
        this.text2 = text2;
        return this;
    }

    public QfqPopWindowModel setText3(String text3) {
        this.text3 = text3;
        return this;
    }

    public QfqPopWindowModel setDesc(String desc) {
        this.desc = desc;
        return this;
    }

    public QfqPopWindowModel setRewardCount(String rewardCount) {
        this.rewardCount = rewardCount;
        return this;
    }

    /**
     * Stores the decimal text, so setRewardCount(50) has the same effect as setRewardCount("50").
     */
    public QfqPopWindowModel setRewardCount(int count) {
        rewardCount = String.valueOf(count);
        return this;
    }

    public QfqPopWindowModel setRewardUnit(String rewardUnit) {
        this.rewardUnit = rewardUnit;
        return this;
    }

    public QfqPopWindowModel setAdCode(String adCode) {
        this.adCode = adCode;
        return this;
    }

    public QfqPopWindowModel setNoIntercept(String noIntercept) {
        this.noIntercept = noIntercept;
        return this;
    }

    public QfqPopWindowModel setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public QfqPopWindowModel setTaskId(String taskId) {
        this.taskId = taskId;
        return this;
    }

    public QfqPopWindowModel setActionId(String actionId) {
        this.actionId = actionId;
        return this;
    }

    public QfqPopWindowModel setAdType(int adType) {
        this.adType = adType;
        return this;
    }

    public QfqPopWindowModel setCoinDesc(String coinDesc) {
        this.coinDesc = coinDesc;
        return this;
    }

    public QfqPopWindowModel setTopBtnMultiple(int topBtnMultiple) {
        this.topBtnMultiple = topBtnMultiple;
        return this;
    }

    public QfqPopWindowModel setTopBtnText(String topBtnText) {
        this.topBtnText = topBtnText;
        return this;
    }

    public QfqPopWindowModel setTopBtnData(String topBtnData) {
        this.topBtnData = topBtnData;
        return this;
    }

    public QfqPopWindowModel setTopBtnAble(int topBtnAble) {
        this.topBtnAble = topBtnAble;
        return this;
    }

    public QfqPopWindowModel setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
        return this;
    }

    public QfqPopWindowModel setUsedTopCloseBtn(boolean usedTopCloseBtn) {
        this.usedTopCloseBtn = usedTopCloseBtn;
        return this;
    }

    public QfqPopWindowModel setCloseBtnVisible(boolean closeBtnVisible) {
        this.closeBtnVisible = closeBtnVisible;
        return this;
    }

    public QfqPopWindowModel setCloseBtnTime(int closeBtnTime) {
        this.closeBtnTime = closeBtnTime;
        return this;
    }

    public QfqPopWindowModel setCloseBtnData(String closeBtnData) {
        this.closeBtnData = closeBtnData;
        return this;
    }

    public QfqPopWindowModel setExtraBtnText(String extraBtnText) {
        this.extraBtnText = extraBtnText;
        return this;
    }

    public QfqPopWindowModel setExtraBtnData(String extraBtnData) {
        this.extraBtnData = extraBtnData;
        return this;
    }

    public QfqPopWindowModel setUsedBottomBtn(boolean usedBottomBtn) {
        this.usedBottomBtn = usedBottomBtn;
        return this;
    }

    public QfqPopWindowModel setBottomBtnText(String bottomBtnText) {
        this.bottomBtnText = bottomBtnText;
        return this;
    }

    public QfqPopWindowModel setBottomBtnTime(int bottomBtnTime) {
        this.bottomBtnTime = bottomBtnTime;
        return this;
    }

    public QfqPopWindowModel setBottomBtnData(String bottomBtnData) {
        this.bottomBtnData = bottomBtnData;
        return this;
    }

    public String getBottomBtnData() {
        return bottomBtnData;
    }

    public String getTopBtnData() {
        return topBtnData;
    }

    public String getExtraBtnData() {
        return extraBtnData;
    }

    @Override
    public String toString() {
        JSONObject root = new JSONObject();
        try {
            String title = this.title;
            // Only null falls back to a fixed default title string; an empty title is written as
            // it is.
            root.put("title", title == null ? "\u606d\u559c\u83b7\u5f97" : title);
            // Null values such as an unset adCode are not written as JSON null, because org.json's
            // put removes the key instead.
            root.put("adCode", adCode);
            int dialogType = this.dialogType;
            // These two are the fallbacks for the close button's data and visibility at the end.
            String defaultData = "inherit";
            int hidden = 0;
            // Dialog types 0 and 1 are reward dialogs; the others only show text lines
            if (dialogType != 0 && dialogType != 1) {
                // Empty text lines are skipped, so a type 2 dialog with only text2 set produces
                // just the text2 key.
                if (!TextUtils.isEmpty(text1)) {
                    root.put("text1", text1);
                }
                if (!TextUtils.isEmpty(text2)) {
                    root.put("text2", text2);
                }
                if (!TextUtils.isEmpty(text3)) {
                    root.put("text3", text3);
                }
            } else {
                // Worked out from rewardCount rather than the hasReward field: "50" gives 1, and
                // null or empty gives 0.
                root.put("hasReward", TextUtils.isEmpty(rewardCount) ? 0 : 1);
                root.put("desc", desc);
                root.put("rewardCount", rewardCount);
                // An empty or null unit falls back to a fixed default unit string.
                root.put("rewardUnit", TextUtils.isEmpty(rewardUnit) ? "\u91d1\u5e01" : rewardUnit);
                // These optional values go in as given, and any that are null are left out of the
                // JSON.
                root.put("noIntercept", noIntercept);
                root.put("channel", channel);
                root.put("taskId", taskId);
                root.put("actionId", actionId);
                // Always present because it is an int, 0 unless setAdType was called.
                root.put("adType", adType);
                root.put("coinDesc", coinDesc);
                root.put("iconUrl", iconUrl);
                // Text or data alone is enough to add the extra button; whichever one is null is
                // then absent from its object.
                if (!TextUtils.isEmpty(extraBtnText) || !TextUtils.isEmpty(extraBtnData)) {
                    JSONObject extraButton = new JSONObject();
                    extraButton.put("text", extraBtnText);
                    extraButton.put("data", extraBtnData);
                    root.put("extraButton", extraButton);
                }
                // Needs both type 1 and usedBottomBtn, so a type 0 dialog never has a bottom
                // button.
                if (this.dialogType == 1 && usedBottomBtn) {
                    JSONObject bottomButton = new JSONObject();
                    bottomButton.put("text", TextUtils.isEmpty(bottomBtnText) ? "\u5173\u95ed" : bottomBtnText);
                    // With the default time of 3 this gives hasTimer 1 and time 3, while
                    // setBottomBtnTime(0) gives hasTimer 0 and time 0.
                    bottomButton.put("hasTimer", bottomBtnTime > 0 ? 1 : 0);
                    bottomButton.put("time", bottomBtnTime);
                    // Empty or null bottom data becomes the literal inherit, the same value as
                    // defaultData.
                    bottomButton.put("data", TextUtils.isEmpty(bottomBtnData) ? "inherit" : bottomBtnData);
                    root.put("bottomButtonInfo", bottomButton);
                }
            }
            // Applies to every dialog type. For example, topBtnMultiple 2 with no text gives
            // multipleCount 2 and a fixed default text string.
            if (!TextUtils.isEmpty(topBtnText) || topBtnMultiple > 0) {
                JSONObject topButton = new JSONObject();
                topButton.put("multipleCount", topBtnMultiple);
                topButton.put("text", TextUtils.isEmpty(topBtnText) ? "\u5956\u52b1\u7ffb\u500d" : topBtnText);
                // Passing null to setTopBtnData removes the data key here instead of keeping the
                // default.
                topButton.put("data", topBtnData);
                int currentDialogType = this.dialogType;
                // Repeats the type test above, so able appears only on non-reward dialogs.
                if (currentDialogType != 0 && currentDialogType != 1) {
                    topButton.put("able", topBtnAble);
                }
                root.put("topButtonInfo", topButton);
            }
            JSONObject closeButton = new JSONObject();
            // Written as the number 1 or 0 rather than as a boolean.
            closeButton.put("visible", closeBtnVisible ? 1 : hidden);
            closeButton.put("time", closeBtnTime);
            closeButton.put("data", !TextUtils.isEmpty(closeBtnData) ? closeBtnData : defaultData);
            // The same object goes under topCloseButton when usedTopCloseBtn is set and under
            // closeButton otherwise, so only one of the two keys appears.
            root.put(usedTopCloseBtn ? "topCloseButton" : "closeButton", closeButton);
        } catch (Exception e) {
            Log.e("iws", e.getMessage());
        }
        // For a type 0 dialog with nothing else set, the result holds the default title, hasReward
        // 0, the default unit, adType 0 and closeButton {"visible":0,"time":3,"data":"inherit"}.
        return root.toString();
    }
}
