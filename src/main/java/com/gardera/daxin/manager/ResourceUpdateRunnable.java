/*
 * Carries a ResourceManager, a NotificationUtils, a name and an UpdateCallback to another thread
 * and hands all four to a static ResourceManager method. Kind 0 calls runUpdate; any other kind
 * calls runSecondaryUpdate.
 */
package com.gardera.daxin.manager;

import com.gardera.daxin.utils.NotificationUtils;

public final class ResourceUpdateRunnable implements Runnable  {

    public ResourceUpdateRunnable(ResourceManager manager, NotificationUtils utils, String name, ResourceManager.UpdateCallback callback, int kind) {
        this.kind = kind;
        this.manager = manager;
        this.utils = utils;
        this.name = name;
        this.callback = callback;
    }

    public final ResourceManager.UpdateCallback callback;

    public final String name;

    public final int kind;

    public final ResourceManager manager;

    public final NotificationUtils utils;

    @Override
    public final void run() {
        switch (kind) {
        // Both branches pass the same four fields in the same order; only the method called
        // differs, so changing the argument list means changing both.
        case 0: { String name = this.name; ResourceManager.UpdateCallback callback = this.callback; ResourceManager.runUpdate(manager, utils, name, callback); return; }
        default: { String name = this.name; ResourceManager.UpdateCallback callback = this.callback; ResourceManager.runSecondaryUpdate(manager, utils, name, callback); return; }
        }
    }
}
