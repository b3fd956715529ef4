package com.gardera.daxin;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A test that runs the app as the manifest joins it; each one ends as the app's process would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Runs after every test, a failing one too.
     */
    @After
    public void closeApp() {
        AppHost.close();
    }
}
