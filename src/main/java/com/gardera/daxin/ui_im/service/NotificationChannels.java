/*
 * Static helpers that build, look up and adjust notification channels, plus two file-walking and
 * exception utilities that have nothing to do with notifications. Each method is standalone and
 * keeps no state.
 */
package com.gardera.daxin.ui_im.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;

import java.nio.file.FileSystemException;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

/**
 * Declared abstract with only static members, so it is never instantiated and is used only through
 * its static methods.
 */
public abstract class NotificationChannels {

    public static void hideOnLockscreen(NotificationChannel channel) {
        channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
    }

    public static void hideBadge(NotificationChannel channel) {
        channel.setShowBadge(false);
    }

    public static void noOp() {
    }

    public static void setOpenImDescription(NotificationChannel channel) {
        channel.setDescription("OpenIM Message Notifications");
    }

    public static FileSystemException createFileSystemException(String message) {
        return new FileSystemException(message);
    }

    public static void disableVibration(NotificationChannel channel) {
        channel.enableVibration(false);
    }

    /**
     * Limits the walk to depth 1, so the visitor sees the start path and its direct entries only.
     * Checked IOExceptions are rethrown unchanged, without being wrapped.
     */
    public static void walkFilesToDepth(Path path, Set set, FileVisitor visitor) {
        try {
            Files.walkFileTree(path, set, 1, visitor);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public static NotificationChannel createResourceUpdateChannel() {
        return new NotificationChannel("resource_update_channel", "Update Resources", NotificationManager.IMPORTANCE_LOW);
    }

    public static NotificationChannel getBadgeChannel(NotificationManager notificationManager) {
        return notificationManager.getNotificationChannel("channel_badge");
    }

    public static NotificationChannel createBadgeChannel() {
        return new NotificationChannel("channel_badge", "Badge", NotificationManager.IMPORTANCE_LOW);
    }

    public static NotificationChannel getResourceUpdateChannel(NotificationManager notificationManager) {
        return notificationManager.getNotificationChannel("resource_update_channel");
    }

    public static NotificationChannel createOpenImMessageChannel() {
        return new NotificationChannel("openim_channel", "OpenIM Message", NotificationManager.IMPORTANCE_HIGH);
    }

    /**
     * Uses the same ID and high importance as createOpenImMessageChannel, but takes the display
     * name from the caller, which lets it be localized.
     */
    public static NotificationChannel createOpenImChannel(String str) {
        return new NotificationChannel("openim_channel", str, NotificationManager.IMPORTANCE_HIGH);
    }

    public static void silenceChannel(NotificationChannel channel) {
        channel.setSound(null, null);
    }

    /**
     * Generic erasure turns the cast into a no-op, so any Throwable, checked or not, is thrown as
     * is. The RuntimeException return type only lets callers write "throw".
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable th) throws T {
        throw (T) th;
    }

    /**
     * Has an empty body, so calling it before channel creation changes nothing.
     */
    public static void ensureChannelsReady() {
    }
}
