// Stand-in for the OpenIM Android SDK (not served): the push text attached to a sent message.
package io.openim.android.sdk.models;

/**
 * Push title, text and extra data attached to a sent message.
 */
public class OfflinePushInfo {
    private String title;
    private String desc;
    private String ex;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getEx() {
        return ex;
    }

    public void setEx(String ex) {
        this.ex = ex;
    }
}
