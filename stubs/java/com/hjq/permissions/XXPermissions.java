package com.hjq.permissions;

/** Stand-in for XXPermissions (com.hjq.permissions, not served): a runtime-permission request being built. */
public final class XXPermissions {

    private OnPermissionInterceptor mInterceptor;

    public XXPermissions interceptor(OnPermissionInterceptor interceptor) {
        mInterceptor = interceptor;
        return this;
    }
}
