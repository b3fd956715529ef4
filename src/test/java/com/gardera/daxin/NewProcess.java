package com.gardera.daxin;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/** Robolectric calls this before it makes each test's application: the app starts as in a new process. */
public final class NewProcess implements TestEnvironmentLifecyclePlugin {

    /**
     * Runs before the application exists, so the clearing comes before its onCreate.
     */
    @Override
    public void onSetupApplicationState() {
        AppHost.newProcess();
    }
}
