package com.gardera.daxin.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;

import com.gardera.daxin.AppHost;
import com.gardera.daxin.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;

import stub.backend.BackendServer;
import stub.im.ImServer;

/** The launcher badge shows the unread messages. */
public class BadgeManagerTest extends AppTest {

    @Before
    public void setUp() {
        AppHost.startServers();
        AppHost.allow(Manifest.permission.POST_NOTIFICATIONS);
    }

    @Test
    public void unreadMessagesShowOnASamsungLaunchersBadge() {
        // Set before launch, so the app sees this maker from its start.
        ShadowBuild.setManufacturer("samsung");
        String me = String.valueOf(AppHost.signedIn("900000041", "Me"));
        String peer = String.valueOf(BackendServer.createUser("84", "900000042", "pass1234", "Peer"));
        ImServer.makeFriends(me, peer);
        ImServer.sendText(peer, me, null, "one");
        // Both texts are sent before the app starts, so both are unread once it syncs: the count
        // of 2 expected below.
        ImServer.sendText(peer, me, null, "two");
        AppHost.launch();
        AppHost.follow();

        NotificationManager manager = AppHost.application().getSystemService(NotificationManager.class);
        // The number is re-read at each step, since the notification may be absent or hold a lower
        // count at first.
        assertTrue(AppHost.runUntil(() -> badge(manager) != null && badge(manager).number == 2));
        assertEquals("channel_badge", badge(manager).getChannelId());
        assertNotNull(manager.getNotificationChannel("channel_badge"));
    }

    private static Notification badge(NotificationManager manager) {
        // Reads the badge by the notification id BadgeManager posts it under.
        return shadowOf(manager).getNotification(BadgeManager.NOTIFICATION_ID_BADGE);
    }
}
