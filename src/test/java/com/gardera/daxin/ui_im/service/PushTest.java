/*
 * Feeds Firebase messages straight into MyFirebaseMessagingService and checks the resulting
 * notifications, broadcasts and started screens. push builds a RemoteMessage from a bundle with
 * optional notification fields and data pairs, and service creates a fresh service instance for
 * each delivery. inFront and the ActivityManager process list decide whether the app counts as in
 * front, in the background or gone. chatNotices, onlyChatNotice and tap read notifications on the
 * chat channel and fire their content intents to see which screen opens.
 */
package com.gardera.daxin.ui_im.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.gardera.daxin.AppHost;
import com.gardera.daxin.AppTest;
import com.gardera.daxin.ui_im.activity.MainActivity;
import com.gardera.daxin.ui_im.activity.SplashActivity;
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

/** What the push service hands the app (a new token, a push) and what the user then sees. */
public class PushTest extends AppTest {

    /**
     * Me's user ID as a string, the form the IM server calls take.
     */
    private String me;
    private String peer;

    @Before
    public void setUp() {
        AppHost.startServers();
        AppHost.allow(Manifest.permission.POST_NOTIFICATIONS);
        me = String.valueOf(AppHost.signedIn("900000011", "Me"));
        // Peer is created but not signed in, so only Me has a session.
        peer = String.valueOf(BackendServer.createUser("84", "900000012", "pass1234", "Peer"));
    }

    @Test
    public void pushForAChatShowsANotificationWhoseTapOpensThatChat() throws Exception {
        ImServer.makeFriends(me, peer);
        // The message is on the server before launch, so the chat exists when the notification is
        // tapped.
        ImServer.sendText(peer, me, null, "hello");
        main();
        inFront(false);
        // A notification push whose "ex" data names the peer as its source with session type 1.
        service().onMessageReceived(push("Peer", "hello", "ex", "{\"sourceID\":\"" + peer + "\",\"sessionType\":1}"));

        Notification shown = onlyChatNotice();
        assertEquals("Peer", shadowOf(shown).getContentTitle().toString());
        assertEquals("hello", shadowOf(shown).getContentText().toString());
        Activity chat = tap(shown);
        assertTrue(chat instanceof ChatDescActivity);
        ChatListToDesc opened = (ChatListToDesc) chat.getIntent().getSerializableExtra("type");
        assertEquals(peer, opened.revUserID);
        // The opened chat is the single conversation between Me and Peer.
        assertEquals(ImServer.singleConversationID(me, peer), opened.conversationID);
        AppHost.runUntil(() -> false, 1_000);
        AppHost.screenshot(chat, "push-chat");
    }

    @Test
    public void dataPushNotifiesOnlyWhenTheAppIsNotInFrontAndWakesItWhenItIsGone() throws Exception {
        main();
        // A data-only push with no title or body, so the text comes from the pairs; for this
        // content type it reads "[Image]".
        RemoteMessage data = push(null, null, "conversationID", ImServer.singleConversationID(me, peer),
                "sendID", peer, "sendName", "Peer", "sessionType", "1", "contentType", "102");
        service().onMessageReceived(data);
        AppHost.runUntil(() -> false, 500);
        assertTrue(chatNotices().isEmpty());
        // In front the app is only told (a broadcast).
        List<Intent> told = shadowOf(AppHost.application()).getBroadcastIntents();
        // Only the last broadcast is checked, so broadcasts sent earlier during launch do not
        // matter.
        assertEquals("OPENIM_NEW_MESSAGE", told.get(told.size() - 1).getAction());
        assertEquals("[Image]", told.get(told.size() - 1).getStringExtra("content"));

        inFront(false);
        service().onMessageReceived(data);
        Notification shown = onlyChatNotice();
        assertEquals("Peer", shadowOf(shown).getContentTitle().toString());
        assertEquals("[Image]", shadowOf(shown).getContentText().toString());
        // In the background the push posts a notification but starts no screen of its own.
        assertNull(shadowOf(AppHost.application()).getNextStartedActivity());
        Activity chat = tap(shown);
        assertEquals(peer, ((ChatListToDesc) chat.getIntent().getSerializableExtra("type")).revUserID);

        // The app's process is gone: the push also starts it.
        shadowOf(AppHost.application().getSystemService(ActivityManager.class)).setProcesses(Collections.emptyList());
        // The started activity is the splash screen flagged with from_push, not the chat itself.
        service().onMessageReceived(data);
        Intent woken = shadowOf(AppHost.application()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), woken.getComponent().getClassName());
        assertTrue(woken.getBooleanExtra("from_push", false));
    }

    @Test
    public void eachChatNotificationOpensItsOwnChat() throws Exception {
        // Other is created so two different senders can push at once.
        String other = String.valueOf(BackendServer.createUser("84", "900000013", "pass1234", "Other"));
        main();
        inFront(false);
        service().onMessageReceived(push(null, null, "conversationID", ImServer.singleConversationID(me, peer),
                "sendID", peer, "sendName", "Peer", "sessionType", "1", "contentType", "102"));
        service().onMessageReceived(push(null, null, "conversationID", ImServer.singleConversationID(me, other),
                "sendID", other, "sendName", "Other", "sessionType", "1", "contentType", "102"));
        // Two senders give two separate notifications, not one replaced by the other.
        assertTrue(AppHost.runUntil(() -> chatNotices().size() == 2));
        Notification first = null;
        // The notification titled Peer is kept, and its intent must open Peer's chat, not Other's.
        for (Notification n : chatNotices()) {
            if ("Peer".equals(shadowOf(n).getContentTitle().toString())) {
                first = n;
            }
        }
        Activity chat = tap(first);
        assertEquals(peer, ((ChatListToDesc) chat.getIntent().getSerializableExtra("type")).revUserID);
    }

    @Test
    public void pushWithoutAChatOpensTheMainScreen() throws Exception {
        main();
        inFront(false);
        // Without conversation data, only a "campaign" pair, the tap leads to the main screen.
        service().onMessageReceived(push("Daxin", "Come back for your reward", "campaign", "1"));
        Notification shown = onlyChatNotice();
        assertEquals("Come back for your reward", shadowOf(shown).getContentText().toString());
        assertTrue(tap(shown) instanceof MainActivity);
    }

    @Test
    public void newTokenIsSavedAndUploaded() {
        main();
        // The upload needs Me connected to the IM server, so the token is fed in only after that.
        assertTrue(AppHost.runUntil(() -> me.equals(ImServer.getConnectedUserID())));
        service().onNewToken("token-9");
        // The token is stored in the openim_config preferences under fcm_token before it reaches
        // the IM server.
        assertEquals("token-9", AppHost.application().getSharedPreferences("openim_config", 0).getString("fcm_token", null));
        assertTrue(AppHost.runUntil(() -> "token-9".equals(ImServer.getFcmToken(me))));
    }

    private static void main() {
        AppHost.launch();
        AppHost.follow();
        AppHost.runUntil(() -> false, 1_000);
    }

    /** A push as the push service hands it over: a notification (title and body; none when null) and data pairs. */
    private static RemoteMessage push(String title, String body, String... data) {
        Bundle push = new Bundle();
        // Every message carries the same "from" value.
        push.putString("from", "1234567890");
        if (title != null) {
            // Notification fields go under the gcm.n. keys, which RemoteMessage reads as its
            // notification part; leaving them out makes a data-only push.
            push.putString("gcm.n.e", "1");
            push.putString("gcm.n.title", title);
            push.putString("gcm.n.body", body);
        }
        // Data is read as key, value pairs, so an odd count would read past the array's end.
        for (int i = 0; i < data.length; i += 2) {
            push.putString(data[i], data[i + 1]);
        }
        return new RemoteMessage(push);
    }

    /** The one notification shown on the chat channel; the others are cleared. */
    private static Notification onlyChatNotice() {
        // Waits until exactly one chat-channel notification is showing.
        assertTrue(AppHost.runUntil(() -> chatNotices().size() == 1));
        Notification shown = chatNotices().get(0);
        // Cancelling everything lets the next call wait from zero again.
        AppHost.application().getSystemService(NotificationManager.class).cancelAll();
        return shown;
    }

    /** The user taps the notification: the screen it opens. */
    private static Activity tap(Notification notification) throws Exception {
        // Clears earlier started activities so follow() sees the screen this tap opens.
        shadowOf(AppHost.application()).clearNextStartedActivities();
        // Fires the PendingIntent as a tap would.
        notification.contentIntent.send();
        return AppHost.follow();
    }

    /** The notifications shown on the chat channel. */
    private static List<Notification> chatNotices() {
        List<Notification> shown = new ArrayList<>();
        for (Notification n : shadowOf(AppHost.application().getSystemService(NotificationManager.class)).getAllNotifications()) {
            // Only the openim_channel channel counts, and notifications on other channels are
            // ignored.
            if ("openim_channel".equals(n.getChannelId())) {
                shown.add(n);
            }
        }
        return shown;
    }

    private static MyFirebaseMessagingService service() {
        // A new service is built and created on each call, so no state in the service object
        // carries from one delivery to the next.
        return Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    /** The user is in the app, or has left it (its process is in the background). */
    private static void inFront(boolean front) {
        // The process list is replaced by one entry for this app and process, so the importance
        // set here is all the app sees.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                AppHost.application().getPackageName(), android.os.Process.myPid(), null);
        process.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(AppHost.application().getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
    }
}
