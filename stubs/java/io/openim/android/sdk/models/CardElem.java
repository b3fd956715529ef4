// Stand-in for the OpenIM Android SDK (not served): the payload of a contact-card message (contentType 108).
package io.openim.android.sdk.models;

/**
 * Payload of a contentType 108 message: the user the card shows.
 */
public class CardElem {
    private String userID;
    private String nickname;
    private String faceURL;
    private String ex;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getFaceURL() {
        return faceURL;
    }

    public void setFaceURL(String faceURL) {
        this.faceURL = faceURL;
    }

    public String getEx() {
        return ex;
    }

    public void setEx(String ex) {
        this.ex = ex;
    }
}
