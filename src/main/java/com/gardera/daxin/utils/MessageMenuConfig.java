/*
 * Holds the set of menu item ids shown for a chat message, built by static factories per message
 * kind (system, text, image, video) in variants that differ in whether "delete" and "pin" are
 * included. Each factory starts from an empty set and chains addVisibleItem, which returns this;
 * callers then query isItemVisible or adjust the set with removeVisibleItem. Ids are plain
 * strings: "copy", "save", "forward", "delete" and "pin", with text using "copy" where image and
 * video use "save".
 */
package com.gardera.daxin.utils;

import java.util.HashSet;
import java.util.Set;

/**
 * 消息菜单配置类
 * 支持自定义显示哪些菜单项
 */
public class MessageMenuConfig {
    // 当前显示的菜单项
    private  Set<String> visibleItems;

    /**
     * 初始化为空配置
     */
    public MessageMenuConfig() {
        // An empty config shows nothing; isItemVisible returns false for every id.
        visibleItems = new HashSet<>();
    }



    /**
     * 创建默认的系统消息菜单配置
     */
    public static MessageMenuConfig createForSystemMessage() {
        // Only "delete"; no copy, save or forward.
        return new MessageMenuConfig()
                .addVisibleItem("delete");
    }

    /**
     * 创建默认的文本消息菜单配置
     */
    public static MessageMenuConfig createForTextMessage() {
        // Yields copy, forward and delete.
        return new MessageMenuConfig()
                .addVisibleItem("copy")
                .addVisibleItem("forward")

                .addVisibleItem("delete");
    }

    /**
     * 创建默认的图片消息菜单配置
     */
    public static MessageMenuConfig createForImageMessage() {
        return new MessageMenuConfig()
                .addVisibleItem("save")
                .addVisibleItem("forward")

                .addVisibleItem("delete");
    }

    /**
     * 创建默认的视频消息菜单配置
     */
    public static MessageMenuConfig createForVideoMessage() {
        return new MessageMenuConfig()
                .addVisibleItem("save")
                .addVisibleItem("forward")
                .addVisibleItem("delete");
    }

    /**
     * 创建他人文本消息的菜单配置
     */
    public static MessageMenuConfig createForTextMessageNotMe() {
        // Like createForTextMessage but without "delete".
        return new MessageMenuConfig()
                .addVisibleItem("copy")
                .addVisibleItem("forward")
                ;
    }

    /**
     * 创建他人图片消息的菜单配置
     */
    public static MessageMenuConfig createForImageMessageNotMe() {
        // Like createForImageMessage but without "delete".
        return new MessageMenuConfig()
                .addVisibleItem("save")
                .addVisibleItem("forward")
                ;
    }

    /**
     * 创建他人视频消息的菜单配置
     */
    public static MessageMenuConfig createForVideoMessageNotMe() {
        return new MessageMenuConfig()
                .addVisibleItem("save")
                .addVisibleItem("forward")
                ;
    }

    /**
     * 创建管理员的文本消息菜单配置（所有功能都显示）
     */
    public static MessageMenuConfig createForTextAdmin() {
        // All four text items; the order of the calls does not matter because the result is a set.
        return new MessageMenuConfig()
                .addVisibleItem("copy")
                .addVisibleItem("forward")
                .addVisibleItem("delete")
                .addVisibleItem("pin");
    }

    /**
     * 创建管理员的图片消息菜单配置（所有功能都显示）
     */
    public static MessageMenuConfig createForImageMessageAdmin() {
        return new MessageMenuConfig()
                .addVisibleItem("save")
                .addVisibleItem("forward")
                .addVisibleItem("pin")
                .addVisibleItem("delete");
    }

    /**
     * 创建管理员的视频消息菜单配置（所有功能都显示）
     */
    public static MessageMenuConfig createForVideoMessageAdmin() {
        return new MessageMenuConfig()
                .addVisibleItem("save")
                .addVisibleItem("forward")
                .addVisibleItem("pin")
                .addVisibleItem("delete");
    }

    /**
     * 创建管理员的文本消息菜单配置（不显示删除，只显示置顶）
     */
    public static MessageMenuConfig createForTextAdminNoDelete() {
        // Like createForTextAdmin but without "delete".
        return new MessageMenuConfig()
                .addVisibleItem("copy")
                .addVisibleItem("forward")
                .addVisibleItem("pin");
    }

    /**
     * 创建管理员的图片消息菜单配置（不显示删除，只显示置顶）
     */
    public static MessageMenuConfig createForImageMessageAdminNoDelete() {
        return new MessageMenuConfig()
                .addVisibleItem("save")
                .addVisibleItem("forward")
                .addVisibleItem("pin");
    }

    /**
     * 创建管理员的视频消息菜单配置（不显示删除，只显示置顶）
     */
    public static MessageMenuConfig createForVideoMessageAdminNoDelete() {
        return new MessageMenuConfig()
                .addVisibleItem("save")
                .addVisibleItem("forward")
                .addVisibleItem("pin");
    }

    /**
     * 创建管理员的文本消息菜单配置（不显示置顶，只显示删除）
     */
    public static MessageMenuConfig createForTextAdminNoPin() {
        // Produces the same set as createForTextMessage.
        return new MessageMenuConfig()
                .addVisibleItem("copy")
                .addVisibleItem("forward")
                .addVisibleItem("delete");
    }

    /**
     * 创建管理员的视频消息菜单配置（不显示置顶，只显示删除）
     */
    public static MessageMenuConfig createForVideoMessageAdminNoPin() {
        // Produces the same set as createForVideoMessage.
        return new MessageMenuConfig()
                .addVisibleItem("save")
                .addVisibleItem("forward")
                .addVisibleItem("delete");
    }

    /**
     * 创建图片消息菜单配置（不显示置顶，只显示删除）
     */
    public static MessageMenuConfig createForImageMessageNoPin() {
        // Produces the same set as createForImageMessage.
        return new MessageMenuConfig()
                .addVisibleItem("save")
                .addVisibleItem("forward")

                .addVisibleItem("delete");
    }

    /**
     * 添加显示的菜单项
     */
    public MessageMenuConfig addVisibleItem(String itemId) {
        // Adding an id that is already present has no effect; returning this allows chaining.
        visibleItems.add(itemId);
        return this;
    }

    /**
     * 获取当前显示的菜单项
     */
    public Set<String> getVisibleItems() {
        // Returns the live set rather than a copy, so changes made through it alter this config.
        return visibleItems;
    }

    /**
     * 检查是否显示某个菜单项
     */
    public boolean isItemVisible(String itemId) {
        // Exact, case-sensitive match: "Copy" does not match "copy".
        return visibleItems.contains(itemId);
    }

    /**
     * 移除菜单项
     */
    public MessageMenuConfig removeVisibleItem(String itemId) {
        // Removing an absent id does nothing, e.g. createForTextAdmin().removeVisibleItem("pin")
        // yields the same set as createForTextAdminNoPin.
        visibleItems.remove(itemId);
        return this;
    }
}
