/*
 * Holds the settings for one popup dialog, set through chained setters, and turns them into a JSON
 * string in toString for whatever displays the popup. toString reads dialogType first: types 0 and
 * 1 get the reward fields, the extra button and, for type 1 only, a bottom button, while every
 * other type gets only the non-empty text1 to text3. Any dialog type gets a top button block when
 * it has button text or a multiplier above zero. A close button block is always emitted. Empty
 * fields are replaced by default strings during serialization and are never written back into the
 * fields.
 */
package vip.qfq.component.ad;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

public class QfqPopWindowModel {
    //以下为基础配置
    //弹窗类型
    private int dialogType;
    //标题
    private String title;
    //子项1
    private String text1;
    //子项2
    private String text2;
    //子项3
    private String text3;
    //描述
    private String desc;
    //奖励
    private String rewardCount;
    /**
     * Only reward dialogs (types 0 and 1) emit this, and an empty value is emitted as the default
     * unit string from toString.
     */
    private String rewardUnit;
    //广告ID
    private String adCode;
    /**
     * Passed through unchanged, and only in reward dialogs (types 0 and 1), like channel, taskId,
     * actionId, adType, coinDesc and iconUrl.
     */
    private String noIntercept;
    //点击事件渠道
    private String channel;
    private String taskId;
    private String actionId;
    private int adType;
    //广告描述
    private String coinDesc;

    //Top按钮倍投
    private int topBtnMultiple;
    //Top按钮文字
    private String topBtnText;
    //Top按钮数据
    private String topBtnData = "click-double";
    //Top按钮是否可点击
    private int topBtnAble;
    //icon Url
    private String iconUrl;
    private boolean hasReward;

    //是否使用顶部关闭按钮
    private boolean usedTopCloseBtn;
    //关闭按钮是否可见
    private boolean closeBtnVisible;
    //关闭按钮倒计时
    private int closeBtnTime = 3;
    //关闭点击数据
    private String closeBtnData;

    //是否启用底部按钮
    private boolean usedBottomBtn;
    //底部按钮文字
    private String bottomBtnText;
    //底部按钮倒计时
    private int bottomBtnTime = 3;
    //底部按钮数据
    private String bottomBtnData;

    //EXTRA按钮文字
    private String extraBtnText;
    //EXTRA按钮数据
    private String extraBtnData;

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
     * Stores the number as its decimal string, so 0 becomes "0", which is not empty, and toString
     * will still emit hasReward 1.
     */
    public QfqPopWindowModel setRewardCount(int rewardCount) {
        this.rewardCount = String.valueOf(rewardCount);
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

    /**
     * Replaces the "click-double" default, and toString emits this value as the top button's data
     * without substituting anything when it is empty.
     */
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

    /**
     * Emitted as is, with no check for zero or negative values, unlike the bottom button's timer
     * flag.
     */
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

    /**
     * Any value of 0 or less makes the bottom button's hasTimer 0. For example, 0 gives hasTimer 0
     * and time 0, while 3 gives hasTimer 1 and time 3.
     */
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

    /**
     * Builds a new JSONObject on every call. On Android's org.json, put with a null value drops
     * the key, so unset string fields are left out of the output instead of being written as null.
     */
    @Override
    public String toString() {
        final JSONObject jsonObject = new JSONObject();

        try {
            // Only a null title falls back to the default heading, so an empty string set by the
            // caller is emitted as empty.
            jsonObject.put("title", this.title == null ? "恭喜获得" : title);
            jsonObject.put("adCode", adCode);
            if (dialogType == 0 || dialogType == 1) {
                // The emitted hasReward comes from rewardCount, not from the hasReward field: null
                // or "" gives 0, and any other text gives 1.
                jsonObject.put("hasReward", TextUtils.isEmpty(rewardCount) ? 0 : 1);
                jsonObject.put("desc", desc);
                jsonObject.put("rewardCount", rewardCount);
                jsonObject.put("rewardUnit", TextUtils.isEmpty(rewardUnit) ? "金币" : rewardUnit);
                jsonObject.put("noIntercept", noIntercept);
                jsonObject.put("channel", channel);
                jsonObject.put("taskId", taskId);
                jsonObject.put("actionId", actionId);
                jsonObject.put("adType", adType);
                jsonObject.put("coinDesc", coinDesc);
                jsonObject.put("iconUrl", iconUrl);

                // One non-empty value is enough to emit the extra button. The other value may then
                // be missing from the nested object.
                if (!TextUtils.isEmpty(extraBtnText) || !TextUtils.isEmpty(extraBtnData)) {
                    JSONObject extra = new JSONObject();
                    extra.put("text", extraBtnText);
                    extra.put("data", extraBtnData);
                    jsonObject.put("extraButton", extra);
                }

                // Type 0 never gets a bottom button, even when usedBottomBtn is true.
                if (dialogType == 1 && usedBottomBtn) {
                    JSONObject bot = new JSONObject();
                    bot.put("text", TextUtils.isEmpty(bottomBtnText) ? "关闭" : bottomBtnText);
                    bot.put("hasTimer", bottomBtnTime > 0 ? 1 : 0);
                    bot.put("time", bottomBtnTime);
                    // An empty bottom or close data string is emitted as "inherit".
                    bot.put("data", TextUtils.isEmpty(bottomBtnData) ? "inherit" : bottomBtnData);
                    jsonObject.put("bottomButtonInfo", bot);
                }

            } else {
                if (!TextUtils.isEmpty(text1)) jsonObject.put("text1", text1);
                if (!TextUtils.isEmpty(text2)) jsonObject.put("text2", text2);
                if (!TextUtils.isEmpty(text3)) jsonObject.put("text3", text3);
            }

            // Applies to every dialog type, and is skipped only when the text is empty and the
            // multiplier is zero or negative.
            if (!TextUtils.isEmpty(topBtnText) || topBtnMultiple > 0) {
                JSONObject topBtn = new JSONObject();
                // The emitted count is one more than the stored value. For example,
                // setTopBtnMultiple(1) gives multipleCount 2, and a text-only button with
                // multiplier 0 gives 1.
                topBtn.put("multipleCount", topBtnMultiple + 1);
                topBtn.put("text", TextUtils.isEmpty(topBtnText) ? "奖励翻倍" : topBtnText);
                topBtn.put("data", topBtnData);
                // Reward dialogs never carry the able flag.
                if (dialogType != 0 && dialogType != 1) topBtn.put("able", topBtnAble);
                jsonObject.put("topButtonInfo", topBtn);
            }

            JSONObject topCloseBtn = new JSONObject();
            topCloseBtn.put("visible", closeBtnVisible ? 1 : 0);
            topCloseBtn.put("time", closeBtnTime);
            topCloseBtn.put("data", TextUtils.isEmpty(closeBtnData) ? "inherit" : closeBtnData);
            // The same close settings go under one of two keys, chosen by usedTopCloseBtn, so
            // exactly one close entry appears.
            jsonObject.put(usedTopCloseBtn ? "topCloseButton" : "closeButton", topCloseBtn);

        } catch (Exception e) {
            // If a put fails, whatever was added before the failure is still returned as the
            // result.
            Log.e("iws", e.getMessage());
        }
        return jsonObject.toString();
    }

}
