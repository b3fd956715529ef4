/*
 * Immutable description of one image or video that can be passed between Android components as a
 * Parcelable. The five-argument constructor fixes the type to image with zero duration, and the
 * six-argument one fixes it to video. The Parcel constructor restores whatever writeToParcel
 * wrote, so both must keep the same field order. Equality depends on the path alone.
 */
package com.gardera.daxin.ui_im.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

/**
 * 图片或视频
 */
public class MediaBean implements Parcelable {

    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;

    /**
     * The Android framework uses CREATOR to rebuild instances, and it delegates to the Parcel
     * constructor.
     */
    public static final Creator<MediaBean> CREATOR = new Creator<MediaBean>() {
        @Override
        public MediaBean createFromParcel(Parcel source) {
            return new MediaBean(source);
        }

        @Override
        public MediaBean[] newArray(int size) {
            return new MediaBean[size];
        }
    };

    private final int height;
    private final int width;
    private final long size;
    private final long duration;
    private final String path;
    private final String mimeType;
    private final int type;

    public MediaBean(String path, String mimeType, int width, int height, long fileSize) {
        this.path = path;
        this.mimeType = mimeType;
        this.type = TYPE_IMAGE;
        this.width = width;
        this.height = height;
        this.duration = 0L;
        this.size = fileSize;
    }

    public MediaBean(String path, String mimeType, int width, int height, long duration, long fileSize) {
        this.path = path;
        this.mimeType = mimeType;
        this.type = TYPE_VIDEO;
        this.width = width;
        this.height = height;
        this.duration = duration;
        this.size = fileSize;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: path, mimeType, type,
     * width, height, duration, size. Changing only one side misreads every field after the change.
     */
    public MediaBean(Parcel in) {
        path = in.readString();
        mimeType = in.readString();
        type = in.readInt();
        width = in.readInt();
        height = in.readInt();
        duration = in.readLong();
        size = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getDuration() {
        return duration;
    }

    public int getHeight() {
        return height;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public int getType() {
        return type;
    }

    public int getWidth() {
        return width;
    }

    public boolean isImage() {
        return type == MediaBean.TYPE_IMAGE;
    }

    public boolean isVideo() {
        return type == MediaBean.TYPE_VIDEO;
    }

    @Override
    @NonNull
    public String toString() {
        // Any type other than TYPE_IMAGE prints as VIDEO, including values outside the two
        // constants that a Parcel may carry.
        return "MediaBean{" +
                "path='" + path + '\'' +
                ", type=" + (type == MediaBean.TYPE_IMAGE ? "IMAGE" : "VIDEO") +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.path);
        dest.writeString(this.mimeType);
        dest.writeInt(this.type);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeLong(this.duration);
        dest.writeLong(this.size);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj instanceof MediaBean) {
            // Only path is compared, so an image and a video with the same path are equal; a null
            // path in this object throws NullPointerException here.
            return path.equals(((MediaBean) obj).path);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(path, type);
    }
}
