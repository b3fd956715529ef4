/*
 * Holds at most one pending deep-link URI across the app, under a private lock. Saving a new one
 * overwrites the old one, and getAndClearDeepLink hands it out only once.
 */
package com.gardera.daxin.manager;

/**
 * 深链接管理器
 * 用于暂存待处理的深链接
 */
public class DeepLinkManager {

    private static volatile DeepLinkManager instance;
    private String pendingDeepLinkUri;
    private final Object lock = new Object();

    private DeepLinkManager() {
        // 私有构造函数，确保单例
    }

    public static DeepLinkManager getInstance() {
        if (instance == null) {
            synchronized (DeepLinkManager.class) {
                if (instance == null) {
                    instance = new DeepLinkManager();
                }
            }
        }
        return instance;
    }

    /**
     * 保存待处理的深链接
     *
     * @param deepLinkUri 深链接地址
     */
    public void saveDeepLink(String deepLinkUri) {
        synchronized (lock) {
            this.pendingDeepLinkUri = deepLinkUri;
        }
    }

    /**
     * 获取并清除待处理的深链接
     *
     * @return 深链接地址，如果没有则返回 null
     */
    public String getAndClearDeepLink() {
        synchronized (lock) {
            String uri = pendingDeepLinkUri;
            // Reading and clearing happen under the same lock, so two callers cannot both receive
            // the same URI.
            pendingDeepLinkUri = null;
            return uri;
        }
    }

    /**
     * 检查是否有待处理的深链接
     *
     * @return true 如果有待处理的深链接
     */
    public boolean hasPendingDeepLink() {
        synchronized (lock) {
            // An empty string is saved like any other value but reported here as not pending.
            // getAndClearDeepLink would still return it.
            return pendingDeepLinkUri != null && !pendingDeepLinkUri.isEmpty();
        }
    }
}
