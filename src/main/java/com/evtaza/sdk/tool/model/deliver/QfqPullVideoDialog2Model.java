/*
 * Reads a type 2 dialog's settings from JSON and shares the ad settings type with the type 1
 * model. It is Serializable, so it can travel as an Intent or Bundle extra.
 */
package com.evtaza.sdk.tool.model.deliver;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The page's "watch a video" dialog of type 2: two lines of text and the ad to play.
 */
public class QfqPullVideoDialog2Model implements Serializable {
    public QfqPullVideoDialogModel.AdConfig adConfig = new QfqPullVideoDialogModel.AdConfig();
    public String text1 = "";
    public String text2 = "";

    public void jsonToObject(JSONObject json) {
        // adConfig is always replaced. A missing adConfig object gives a default with type 0 and
        // an empty code.
        adConfig = QfqPullVideoDialogModel.AdConfig.from(json.optJSONObject("adConfig"));
        text1 = json.optString("text1");
        text2 = json.optString("text2");
    }
}
