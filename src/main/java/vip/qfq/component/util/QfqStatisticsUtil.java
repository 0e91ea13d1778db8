/*
 * Sends the popup_show and popup_click events, keyed by pop-up name. The click event also records
 * whether the user allowed.
 */
package vip.qfq.component.util;

import vip.qfq.common.StatisticsEvent;

/** Statistics of the permission pop-ups. */
public class QfqStatisticsUtil {
    public static void popupShow(String name) {
        StatisticsEvent.create("popup_show").put("popup_name", name).send();
    }

    public static void popupClick(String name, boolean allowed) {
        StatisticsEvent.create("popup_click").put("popup_name", name).put("allowed", allowed).send();
    }
}
