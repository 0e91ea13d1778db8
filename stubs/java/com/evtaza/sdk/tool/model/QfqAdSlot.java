// Stand-in for the ad SDK's slot description (ad networks are a service not rebuilt here): the
// ad code and size a loader is asked for.
package com.evtaza.sdk.tool.model;

public class QfqAdSlot {
    public static final int VIDEO_ORIENTATION_VERTICAL = 1;
    public static final int VIDEO_ORIENTATION_HORIZONTAL = 2;
    private String adCode;
    private int width;
    private int height;
    private String userId;
    private int interactionType;
    private int orientation = VIDEO_ORIENTATION_VERTICAL;

    public String getAdCode() {
        return adCode;
    }

    public int getWidth() {
        return width;
    }

    public static class Builder {
        private final QfqAdSlot slot = new QfqAdSlot();

        public Builder adCode(String adCode) {
            slot.adCode = adCode;
            return this;
        }

        public Builder adViewAcceptedSize(int width, int height) {
            slot.width = width;
            slot.height = height;
            return this;
        }

        public Builder userId(String userId) {
            slot.userId = userId;
            return this;
        }

        public Builder orientation(int orientation) {
            slot.orientation = orientation;
            return this;
        }

        public Builder interactionType(int interactionType) {
            slot.interactionType = interactionType;
            return this;
        }

        public QfqAdSlot build() {
            return slot;
        }
    }
}
