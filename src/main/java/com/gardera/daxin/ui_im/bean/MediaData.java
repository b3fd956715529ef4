package com.gardera.daxin.ui_im.bean;

import androidx.annotation.NonNull;

/**
 * A picture or video that a picker or the camera hands back to a chat: its local path and whether
 * it is a video, which decides between an image and a video message.
 */
public final class MediaData {

    private final String path;
    private final boolean video;

    /**
     * Both fields are fixed at construction. A false flag makes the file an image message.
     */
    public MediaData(String path, boolean video) {
        this.path = path;
        this.video = video;
    }

    public String getPath() {
        return path;
    }

    public boolean isVideo() {
        return video;
    }

    @NonNull
    @Override
    public String toString() {
        return "MediaData{path='" + path + "', video=" + video + '}';
    }
}
