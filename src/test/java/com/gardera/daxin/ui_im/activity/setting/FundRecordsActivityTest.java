/*
 * Drives the wallet screen opened from a group chat, using the BackendServer and ImServer test
 * servers. setUp signs in a user, creates a peer and a group the peer owns with the user in it,
 * and posts one message there. Each test then seeds money or packets on the servers and opens the
 * wallet through wallet(), which finds the chat by its name "Fund group". It then checks the
 * balance, the paged fund list and the sent and grabbed packet lists, along with the screens their
 * rows open.
 */
package com.gardera.daxin.ui_im.activity.setting;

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
import com.gardera.daxin.ui_im.activity.chat.DiceDescActivity;
import com.gardera.daxin.ui_im.activity.group.GroupHost;
import com.gardera.daxin.ui_im.activity.chat.RedPacketDescActivity;
import com.gardera.daxin.ui_im.dialog.redPacket.RedHost;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Before;
import org.junit.Test;

import stub.backend.BackendServer;
import stub.im.ImServer;

/** The wallet a group chat opens, with its fund records and packet records. */
public class FundRecordsActivityTest extends AppTest {

    /**
     * User and group IDs are kept as strings for ImServer and RedHost; the tests turn them back
     * into longs with Long.parseLong where BackendServer wants a number.
     */
    private String me;
    private String peer;
    private String group;

    @Before
    public void setUp() {
        // The servers must be running before any user or group is created below.
        AppHost.startServers();
        AppHost.allow(Manifest.permission.POST_NOTIFICATIONS);
        me = String.valueOf(AppHost.signedIn("912000001", "Me"));
        peer = String.valueOf(BackendServer.createUser("84", "912000002", "pass1234", "Peer"));
        // The peer creates the group with the signed-in user as a member, under the name wallet()
        // later looks up in the chat list.
        group = RedHost.group(peer, "Fund group", 2, me);
        // A message from the peer means the group has had traffic before any test opens it.
        ImServer.sendText(peer, null, group, "welcome");
    }

    @Test
    public void walletShowsTheBalanceAndPagesTheRecords() throws Exception {
        // Amounts on this screen are shown in hundredths: 53 credits of 100 each make the ₱53.00
        // asserted below.
        RedHost.wallet(me, 100);
        for (int i = 0; i < 53; i++) {
            BackendServer.credit(Long.parseLong(me), 100);
        }
        // The transfer is posted straight to the backend as the signed-in user. Being the last
        // record made, it is the newest and is expected as the first row.
        BackendServer.post(Long.parseLong(me), "user/transfer", "{\"amount\":1,\"toUserID\":" + peer + ",\"transPassWord\":\"135790\"}");
        Activity wallet = wallet();
        RecyclerView list = wallet.findViewById(R.id.rv_funds_list);
        // The first page stops at 50 rows, although more records exist.
        assertTrue(AppHost.runUntil(() -> list.getAdapter().getItemCount() == 50));
        assertEquals("₱53.00", GroupHost.text(wallet.findViewById(R.id.tv_fund_balance)));
        // The list is ordered newest first, so its first child is the transfer made above.
        View newest = list.getChildAt(0);
        assertEquals("Transfer to Peer", GroupHost.text(newest.findViewById(R.id.tv_item_fund_name)));
        assertEquals("-₱1.00", GroupHost.text(newest.findViewById(R.id.tv_item_fund_record)));

        // Loading more starts once the refresh has settled.
        SmartRefreshLayout refresh = wallet.findViewById(R.id.rl_funds_refresh);
        // runUntil calls autoLoadMore again and again until it returns true, which is when the
        // layout accepts the load.
        assertTrue(AppHost.runUntil(refresh::autoLoadMore));
        // The second page adds the remaining 5 rows, bringing the list to the full 55.
        assertTrue(AppHost.runUntil(() -> list.getAdapter().getItemCount() == 55));
        AppHost.screenshot(wallet, "wallet");
    }

    @Test
    public void packetRecordsOpenThePacketsDetails() {
        RedHost.wallet(me, 10_000);
        RedHost.wallet(peer, 10_000);
        // Only this packet is sent by the signed-in user. Its 1_000 shows as -₱10.00 in the
        // sending records.
        RedHost.send(me, group, RedHost.LUCKY, 1_000, 5, "");
        RedHost.send(peer, group, RedHost.LUCKY, 2_000, 5, "");
        RedHost.grab(me, 2, 0);
        RedHost.send(peer, group, RedHost.DICE, 1_000, 2, "1,2,3");
        RedHost.grab(me, 3, 1);
        Activity wallet = wallet();
        // A condition that never holds makes runUntil just run the app for the given span, so the
        // wallet can load before it is clicked.
        AppHost.runUntil(() -> false, 1_000);

        wallet.findViewById(R.id.ll_fund_sending).performClick();
        Activity records = AppHost.follow();
        RecyclerView list = records.findViewById(R.id.rv_grabbing_list);
        // One row is expected: the packet the user sent. The peer's packets don't appear in this
        // list.
        assertTrue(AppHost.runUntil(() -> list.getChildCount() == 1));
        assertEquals("-₱10.00", GroupHost.text(list.getChildAt(0).findViewById(R.id.tv_item_fund_record)));
        assertEquals("Fund group", GroupHost.text(list.getChildAt(0).findViewById(R.id.tv_item_group_name)));
        list.getChildAt(0).findViewById(R.id.ll_content).performClick();
        Activity desc = AppHost.follow();
        assertTrue(desc instanceof RedPacketDescActivity);

        // The same wallet activity is used again here, so the grabbing list below is opened from
        // the first screen.
        GroupHost.pause();
        wallet.findViewById(R.id.ll_fund_grabbing).performClick();
        Activity grabbed = AppHost.follow();
        RecyclerView grabs = grabbed.findViewById(R.id.rv_grabbing_list);
        // Two rows: the dice stake, which was made last and so is shown first, and the earlier
        // grab.
        assertTrue(AppHost.runUntil(() -> grabs.getChildCount() == 2));
        // A lucky packet's share isn't a fixed amount, so only the sign and currency of the grab
        // are checked.
        assertTrue(GroupHost.text(grabs.getChildAt(1).findViewById(R.id.tv_item_fund_record)).startsWith("+₱"));
        // The dice game's stake opens the game's details.
        assertEquals("-₱10.00", GroupHost.text(grabs.getChildAt(0).findViewById(R.id.tv_item_fund_record)));
        grabs.getChildAt(0).findViewById(R.id.ll_content).performClick();
        assertTrue(AppHost.follow() instanceof DiceDescActivity);
    }

    /** The wallet, from the group chat's wallet button. */
    private static Activity wallet() {
        // The group chat is found by its name in the main screen's chat list.
        ChatDescActivity chat = GroupHost.chatFromList(GroupHost.main(), "Fund group");
        // The chat runs for a while before its wallet button is clicked.
        AppHost.runUntil(() -> false, 500);
        chat.findViewById(R.id.rl_wallet).performClick();
        // follow returns the activity that the click started.
        return AppHost.follow();
    }
}
