// Stand-in for the OpenIM Android SDK (not served): the payload of a notification message (contentType 1201 and up).
package io.openim.android.sdk.models;

/**
 * Payload of a notification message: {@code detail} is a JSON object describing the action
 * (group, opUser, ...), {@code defaultTips} a plain-text summary.
 */
public class NotificationElem {
    private String detail;
    private String defaultTips;

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getDefaultTips() {
        return defaultTips;
    }

    public void setDefaultTips(String defaultTips) {
        this.defaultTips = defaultTips;
    }
}
