package com.gardera.daxin.other;

import com.hjq.permissions.OnPermissionInterceptor;

/** The app's hooks around XXPermissions requests. */
public final class PermissionInterceptor implements OnPermissionInterceptor {
}
