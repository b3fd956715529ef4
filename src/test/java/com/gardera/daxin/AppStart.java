package com.gardera.daxin;

import android.Manifest;
import android.app.Activity;

import org.junit.Test;

import java.io.IOException;

/**
 * The README's start command: the app from its launcher, with the stand-in servers on 127.0.0.1, following each
 * screen it opens and writing a screenshot of each to target/screens/. Not a test: run it by name.
 */
public class AppStart extends AppTest {

    @Test
    public void run() throws IOException {
        AppHost.startServers();
        AppHost.allow(Manifest.permission.POST_NOTIFICATIONS);
        Activity screen = AppHost.launch();
        // Ends once a screen starts no other within 10 s; files are numbered from 1 in the order
        // the screens opened.
        for (int i = 1; screen != null; i++) {
            // Gives each screen a second to settle before its screenshot.
            AppHost.runUntil(() -> false, 1_000);
            AppHost.screenshot(screen, i + "-" + screen.getClass().getSimpleName());
            screen = AppHost.follow(10_000);
        }
    }
}
