/*
 * Opens the developer-only screens one after another with the servers running and no one signed
 * in. TestChatDescActivity starts straight from an intent, then TestIMLoginActivity and
 * TestIMActivity start through their static helpers, each from the screen before. AppHost.follow
 * returns each new activity. Each screen is checked by its type and by one view from its layout.
 */
package com.gardera.daxin.ui_im.activity.test;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.gardera.daxin.AppHost;
import com.gardera.daxin.AppTest;
import com.gardera.daxin.R;
import com.gardera.daxin.ui_im.activity.chat.TestChatDescActivity;

import org.junit.Test;

/** The debug screens, which a developer starts by hand, open. */
public class DebugScreensTest extends AppTest {

    @Test
    public void debugScreensOpen() {
        AppHost.startServers();
        // AppHost.start returns the activity the intent created.
        Activity chat = AppHost.start(new Intent(AppHost.application(), TestChatDescActivity.class));
        assertTrue(chat instanceof TestChatDescActivity);

        TestIMLoginActivity.start(chat);
        Activity login = AppHost.follow();
        assertTrue(login instanceof TestIMLoginActivity);
        assertNotNull(login.findViewById(R.id.btn_login_phone));

        TestIMActivity.start(login);
        Activity im = AppHost.follow();
        assertTrue(im instanceof TestIMActivity);
        assertNotNull(im.findViewById(R.id.btn_test_addFriend));
    }
}
