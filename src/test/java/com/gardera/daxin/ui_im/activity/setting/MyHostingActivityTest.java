/*
 * Covers the auto-grab task list reached from the settings. The test funds both users and starts a
 * task on the backend for five grabs in the peer's group. One packet from the peer then uses one
 * of those grabs. The test pauses the task from its row, checks the status stored on the server
 * and the toast, and then follows the row back to its group chat.
 */
package com.gardera.daxin.ui_im.activity.setting;

import static com.gardera.daxin.ui_im.activity.group.GroupHost.main;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.post;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.text;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.gardera.daxin.AppHost;
import com.gardera.daxin.AppTest;
import com.gardera.daxin.R;
import com.gardera.daxin.ui_im.activity.chat.ChatDescActivity;
import com.gardera.daxin.ui_im.dialog.redPacket.RedHost;

import org.junit.Test;

import stub.backend.BackendServer;

/** The user's auto-grab tasks, paused from their list and followed back to their group. */
public class MyHostingActivityTest extends AppTest {

    @Test
    public void aTaskIsPausedFromTheListAndLeadsBackToItsGroup() {
        AppHost.startServers();
        AppHost.allow(Manifest.permission.POST_NOTIFICATIONS);
        String me = String.valueOf(AppHost.signedIn("900000001", "Me"));
        String peer = String.valueOf(BackendServer.createUser("84", "900000002", "pass1234", "Peer"));
        // The peer's funds pay for the packet sent below, and the credit to the signed-in user
        // funds the grabs.
        RedHost.wallet(peer, 100000);
        BackendServer.credit(Long.parseLong(me), 50000);
        String group = RedHost.group(peer, "Fun group", 2, me);
        // The task is started on the backend rather than through the screen, for 5 grabs of 1000
        // each in the new group.
        post(me, "custody/start", "{\"groupID\":" + group + ",\"custodyCount\":5,\"custodyAmount\":1000}");
        // This one packet is grabbed by the task, so the row reads 1/5: one grab used out of the
        // custodyCount of 5.
        RedHost.send(peer, group, RedHost.BOMB, 1000, 7, "3");

        SettingActivity.start(main());
        AppHost.follow().findViewById(R.id.sb_setting_hosting).performClick();
        Activity tasks = AppHost.follow();
        RecyclerView list = tasks.findViewById(R.id.rv_hosting);
        assertTrue(AppHost.runUntil(() -> list.getChildCount() == 1));
        View row = list.getChildAt(0);
        assertEquals("1/5", text(row.findViewById(R.id.tv_auto_count)));
        // Pausing is checked on the backend, not on the screen: the first task in the custody list
        // must reach status 1.
        row.findViewById(R.id.rl_auto_start).performClick();
        assertTrue(AppHost.runUntil(() -> post(me, "custody/getCustodyList", "{\"pageNum\":1,\"pageSize\":10}").getAsJsonObject("data")
                .getAsJsonArray("records").get(0).getAsJsonObject().get("status").getAsInt() == 1));
        assertEquals("Auto-grab paused", toast());

        // The same row also leads back to the group; the chat's title has to load before it can be
        // compared.
        row.findViewById(R.id.ll_back_to_group).performClick();
        Activity chat = AppHost.follow();
        assertTrue(chat instanceof ChatDescActivity);
        assertTrue(AppHost.runUntil(() -> "Fun group".equals(text(chat.findViewById(R.id.tv_chatDesc_titleName)))));
    }
}
