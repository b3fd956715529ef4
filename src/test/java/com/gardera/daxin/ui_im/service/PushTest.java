package com.gardera.daxin.ui_im.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;

import com.gardera.daxin.AppHost;
import com.gardera.daxin.AppTest;
import com.gardera.daxin.ui_im.activity.chat.ChatDescActivity;
import com.gardera.daxin.ui_im.bean.ChatListToDesc;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stub.backend.BackendServer;
import stub.im.ImServer;

/** Issue 15: what the push service hands the app (a new token, a push) and what the user then sees. */
public class PushTest extends AppTest {

    private String me;
    private String peer;

    @Before
    public void setUp() {
        AppHost.startServers();
        AppHost.allow(Manifest.permission.POST_NOTIFICATIONS);
        me = String.valueOf(AppHost.signedIn("900000011", "Me"));
        peer = String.valueOf(BackendServer.createUser("84", "900000012", "pass1234", "Peer"));
    }

    @Test
    public void pushForAChatShowsANotificationWhoseTapOpensThatChat() throws Exception {
        ImServer.makeFriends(me, peer);
        ImServer.sendText(peer, me, null, "hello");
        AppHost.launch();
        AppHost.follow(10_000);
        AppHost.runUntil(() -> false, 1_000);
        toBackground();

        Bundle push = new Bundle();
        push.putString("from", "1234567890");
        push.putString("gcm.n.e", "1");
        push.putString("gcm.n.title", "Peer");
        push.putString("gcm.n.body", "hello");
        push.putString("ex", "{\"sourceID\":\"" + peer + "\",\"sessionType\":1}");
        service().onMessageReceived(new RemoteMessage(push));

        assertTrue(AppHost.runUntil(() -> chatNotices().size() == 1, 5_000));
        Notification shown = chatNotices().get(0);
        assertEquals("Peer", shadowOf(shown).getContentTitle().toString());
        assertEquals("hello", shadowOf(shown).getContentText().toString());

        shadowOf(AppHost.application()).clearNextStartedActivities();
        shown.contentIntent.send();
        Activity chat = AppHost.follow(5_000);
        assertTrue(chat instanceof ChatDescActivity);
        ChatListToDesc opened = (ChatListToDesc) chat.getIntent().getSerializableExtra("type");
        assertEquals(peer, opened.revUserID);
        assertEquals(ImServer.singleConversationID(me, peer), opened.conversationID);
        AppHost.runUntil(() -> false, 1_000);
        AppHost.screenshot(chat, "push-chat");
    }

    @Test
    public void newTokenIsSavedAndUploaded() {
        AppHost.launch();
        AppHost.follow(10_000);
        assertTrue(AppHost.runUntil(() -> me.equals(ImServer.getConnectedUserID()), 10_000));
        service().onNewToken("token-9");
        assertEquals("token-9", AppHost.application().getSharedPreferences("openim_config", 0).getString("fcm_token", null));
        assertTrue(AppHost.runUntil(() -> "token-9".equals(ImServer.getFcmToken(me)), 5_000));
    }

    /** The notifications shown on the chat channel. */
    private static List<Notification> chatNotices() {
        List<Notification> shown = new ArrayList<>();
        for (Notification n : shadowOf(AppHost.application().getSystemService(NotificationManager.class)).getAllNotifications()) {
            if ("openim_channel".equals(n.getChannelId())) {
                shown.add(n);
            }
        }
        return shown;
    }

    private static MyFirebaseMessagingService service() {
        return Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    /** The user leaves the app: its process is no longer in the foreground. */
    private static void toBackground() {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                AppHost.application().getPackageName(), android.os.Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        List<ActivityManager.RunningAppProcessInfo> processes = Collections.singletonList(process);
        shadowOf(AppHost.application().getSystemService(ActivityManager.class)).setProcesses(processes);
    }
}
