/*
 * Carries the app's template settings as plain fields that have getters only; nothing here fills
 * or checks them.
 */
package com.evtaza.sdk.tool.model;

import java.util.List;
import java.util.Map;

/**
 * The app's template from the SDK server (or the cached copy): WeChat app id and the bottom tabs.
 */
public class QfqTemplate {
    private String weChatAppID;
    private BottomNavigationList bottomNavigationList;

    public String getWeChatAppID() {
        return weChatAppID;
    }

    public BottomNavigationList getBottomNavigationList() {
        return bottomNavigationList;
    }

    public static class BottomNavigationList {
        /**
         * One raw map per tab, left untyped. This list and bottomNavigationList can both be null
         * when absent.
         */
        private List<Map<String, Object>> list;
        /**
         * Unset int fields read 0.
         */
        private int defaultIndex;
        private int defaultIndexV2;

        public List<Map<String, Object>> getList() {
            return list;
        }

        public int getDefaultIndex() {
            return defaultIndex;
        }

        public int getDefaultIndexV2() {
            return defaultIndexV2;
        }
    }
}
