/*
 * Reads a type 1 dialog's settings from JSON. Its nested AdConfig, built by from, is shared with
 * the type 2 model. The field defaults keep the text non-null before parsing.
 */
package com.evtaza.sdk.tool.model.deliver;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The page's "watch a video" dialog of type 1: a daily count ({@code textInfo}) and the ad to play.
 */
public class QfqPullVideoDialogModel implements Serializable {
    public AdConfig adConfig = new AdConfig();
    public String preDesc = "";
    public int number;
    public String unit = "";

    public void jsonToObject(JSONObject json) {
        adConfig = AdConfig.from(json.optJSONObject("adConfig"));
        // Without textInfo, the previous preDesc, number and unit stay as they were.
        JSONObject textInfo = json.optJSONObject("textInfo");
        if (textInfo != null) {
            preDesc = textInfo.optString("preDesc");
            number = textInfo.optInt("number");
            unit = textInfo.optString("unit");
        }
    }

    public static class AdConfig implements Serializable {
        public int adType;
        public String adCode = "";
        /** Seconds before the video starts. */
        public int time;

        /**
         * A null object gives all defaults, and missing keys give 0 or empty text, so the result
         * is never null. It is package-private, so only the deliver models build it.
         */
        static AdConfig from(JSONObject json) {
            AdConfig config = new AdConfig();
            if (json != null) {
                config.adType = json.optInt("adType");
                config.adCode = json.optString("adCode");
                config.time = json.optInt("time");
            }
            return config;
        }
    }
}
