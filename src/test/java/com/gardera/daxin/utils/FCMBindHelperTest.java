/*
 * Checks the FCM token upload that FCMBindReceiver runs on a RETRY_FCM_UPLOAD broadcast, with the
 * token in the fcm_token extra. With the IM session connected, the token reaches ImServer for the
 * signed-in user. With no session, the upload fails: retry_count in the openim_config preferences
 * reaches 4, and an alarm is set at least an hour later carrying the same intent.
 */
package com.gardera.daxin.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Intent;

import com.gardera.daxin.AppHost;
import com.gardera.daxin.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import stub.im.ImServer;

/** The FCM token upload that the retry alarm (action RETRY_FCM_UPLOAD) runs again. */
public class FCMBindHelperTest extends AppTest {

    private String me;

    @Before
    public void setUp() {
        AppHost.startServers();
        AppHost.allow(Manifest.permission.POST_NOTIFICATIONS);
        me = String.valueOf(AppHost.signedIn("900000031", "Me"));
    }

    @Test
    public void retryAlarmUploadsTheTokenForTheSignedInUser() {
        AppHost.launch();
        AppHost.follow();
        // The upload goes through the IM session, so the test first waits until ImServer reports
        // this user connected.
        assertTrue(AppHost.runUntil(() -> me.equals(ImServer.getConnectedUserID())));

        AppHost.application().sendBroadcast(retry("token-1"));
        assertTrue(AppHost.runUntil(() -> "token-1".equals(ImServer.getFcmToken(me))));
    }

    @Test
    public void uploadFailingRetriesThreeTimesASecondApartThenInAnHour() {
        // The alarm wakes the app while the IM session is not connected: each upload fails.
        long start = System.currentTimeMillis();
        AppHost.application().sendBroadcast(retry("token-2"));
        AlarmManager alarms = AppHost.application().getSystemService(AlarmManager.class);
        assertTrue(AppHost.runUntil(() -> shadowOf(alarms).peekNextScheduledAlarm() != null));
        assertEquals(4, AppHost.application().getSharedPreferences("openim_config", 0).getInt("retry_count", 0));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        // 3_600_000 ms is one hour, counted from before the broadcast, so the alarm must lie at
        // least an hour ahead.
        assertTrue(alarm.getTriggerAtMs() >= start + 3_600_000L);
        // The alarm's PendingIntent must carry the same action and token so that the next wake-up
        // uploads the token again.
        Intent again = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("RETRY_FCM_UPLOAD", again.getAction());
        assertEquals("token-2", again.getStringExtra("fcm_token"));
        assertNull(ImServer.getFcmToken(me));
    }

    private static Intent retry(String token) {
        return new Intent(AppHost.application(), FCMBindHelper.FCMBindReceiver.class)
                .setAction("RETRY_FCM_UPLOAD").putExtra("fcm_token", token);
    }
}
