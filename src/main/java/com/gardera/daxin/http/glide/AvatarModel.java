/*
 * Immutable value naming one generated avatar by user name, pixel size and shape; equals, hashCode
 * and toString all use those three fields, so equal models share Glide cache entries.
 */
package com.gardera.daxin.http.glide;

import androidx.annotation.NonNull;

import java.util.Objects;

/**
 * 头像数据模型，用于 Glide 加载
 */
public class AvatarModel {
    private final String userName;
    private final int size;
    private final boolean isCircle;

    public AvatarModel(String userName, int size, boolean isCircle) {
        this.userName = userName;
        this.size = size;
        this.isCircle = isCircle;
    }

    /**
     * Defaults to a circle.
     */
    public AvatarModel(String userName, int size) {
        this(userName, size, true);
    }

    public int getSize() {
        return size;
    }

    public String getUserName() {
        return userName;
    }

    @Override
    public int hashCode() {
        return Objects.hash(userName, size, isCircle);
    }

    public boolean isCircle() {
        return isCircle;
    }

    @NonNull
    @Override
    public String toString() {
        // Also feeds the disk cache key; for example ("Ann", 96, true) gives "AvatarModel:
        // Ann_96_circle".
        return "AvatarModel: " + userName + "_" + size + "_" + (isCircle ? "circle" : "rect");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AvatarModel that = (AvatarModel) o;
        // Objects.equals lets a null userName compare equal to another null.
        return size == that.size && isCircle == that.isCircle && Objects.equals(userName, that.userName);
    }
}
