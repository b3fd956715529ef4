// Stand-in for the OpenIM Android SDK (not served): the text of a text message (contentType 101).
package io.openim.android.sdk.models;

/**
 * Text content of a contentType 101 message.
 */
public class TextElem {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
