package com.hjq.permissions;

/** Stand-in for XXPermissions (com.hjq.permissions, not served): hooks around a permission request. */
public interface OnPermissionInterceptor {
}
