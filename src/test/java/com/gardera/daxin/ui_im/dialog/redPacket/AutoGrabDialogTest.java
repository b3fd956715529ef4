/*
 * Drives the red-packet auto-grab flow end to end against the stub backend: each test opens the
 * bomb card list of a two-member group, opens the set-up dialog from it, confirms a grab count,
 * then sends bomb packets from the peer. The tests check the result in two places, the card list's
 * auto-grab panel and the task record the server returns from `custody/getCustodyList`. Pausing,
 * resuming and ending go through the card list's start and end buttons. The last test confirms
 * that closing the list unregisters the grab manager from EventBus.
 */
package com.gardera.daxin.ui_im.dialog.redPacket;

import static com.gardera.daxin.ui_im.activity.group.GroupHost.chatFromList;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.main;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.pause;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.gardera.daxin.AppHost;
import com.gardera.daxin.AppTest;
import com.gardera.daxin.R;
import com.gardera.daxin.manager.AutoGrabManager;
import com.gardera.daxin.ui_im.activity.setting.HostingDetailActivity;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Map;

import stub.backend.BackendServer;

/** Auto-grab set up from the bomb card list, then run, paused, resumed, stopped, finished. */
public class AutoGrabDialogTest extends AppTest {

    /**
     * User id of the signed-in account, which configures and runs the auto-grab.
     */
    private String me;
    /**
     * User id of the account that owns the group and sends every bomb packet.
     */
    private String peer;
    /**
     * Group id returned by RedHost.group, used as the target of each send.
     */
    private String group;

    /**
     * Starts the servers and signs in. The peer gets a funded wallet so it can send packets, and
     * the signed-in user gets 50000 credited so the grab task can be funded.
     */
    @Before
    public void setUp() {
        AppHost.startServers();
        AppHost.allow(Manifest.permission.POST_NOTIFICATIONS);
        me = String.valueOf(AppHost.signedIn("900000001", "Me"));
        peer = String.valueOf(BackendServer.createUser("84", "900000002", "pass1234", "Peer"));
        RedHost.wallet(peer, 100000);
        BackendServer.credit(Long.parseLong(me), 50000);
        group = RedHost.group(peer, "Fun group", 2, me);
    }

    @Test
    public void autoGrabIsSetUpForTheChosenCountFromTheCardList() throws Exception {
        // Each test starts from a list where one of the two seeded packets is already taken, so
        // the counters below reflect only the packets sent afterwards.
        Dialog cards = bombCards();
        Dialog setup = setup(cards);
        assertEquals("20", RedHost.text(setup, R.id.tv_number_item2));
        setup.findViewById(R.id.ll_number_item2).performClick();
        // 10.00 a packet x 20 packets x funding ratio 1 x the bomb's 1.5 payout.
        assertEquals("₱300.00", RedHost.text(setup, R.id.tv_total_amount));
        setup.findViewById(R.id.rl_auto_confirm).performClick();
        assertTrue(AppHost.runUntil(() -> !setup.isShowing()));

        JsonObject task = task();
        assertEquals(20, task.get("custodyCount").getAsInt());
        // The dialog shows 10.00 per packet, but the server stores the amount as "1000", so this
        // field is in hundredths.
        assertEquals("1000", task.get("amount").getAsString());
        assertEquals(View.VISIBLE, cards.findViewById(R.id.ll_dialog_auto).getVisibility());
        // Right after confirming, the list reports the started state with no grabs, and the second
        // option's count of 20 becomes the denominator.
        assertEquals(cards.getContext().getString(R.string.s_cd_redDesc_auto_start), RedHost.text(cards, R.id.tv_auto_status));
        assertEquals("0/20", RedHost.text(cards, R.id.tv_auto_count));
    }

    @Test
    public void autoGrabPausesResumesAndStopsOnTheServer() {
        Dialog cards = bombCards();
        Dialog setup = setup(cards);
        setup.findViewById(R.id.rl_auto_confirm).performClick();
        AppHost.runUntil(() -> !setup.isShowing());
        String wallet = RedHost.text(cards, R.id.tv_balance);
        RedHost.send(peer, group, RedHost.BOMB, 1000, 7, "3");
        // With no option clicked the confirmed count is 10, so one grab from the fresh packet
        // reads "1/10".
        assertTrue(AppHost.runUntil(() -> "1/10".equals(RedHost.text(cards, R.id.tv_auto_count))));
        // The grab rolls into the wallet the list shows.
        assertTrue(AppHost.runUntil(() -> !wallet.equals(RedHost.text(cards, R.id.tv_balance))));

        pause();
        cards.findViewById(R.id.rl_auto_start).performClick();
        // The first click on the start button while running makes the server report status 1. The
        // assertion below ties that status to the paused label.
        assertTrue(AppHost.runUntil(() -> task().get("status").getAsInt() == 1));
        // The condition never holds, so this only lets the app run for 500 ms before the label is
        // read.
        AppHost.runUntil(() -> false, 500);
        assertEquals(cards.getContext().getString(R.string.s_cd_redDesc_auto_pause), RedHost.text(cards, R.id.tv_auto_status));
        // A packet sent while paused stays for the others.
        RedHost.send(peer, group, RedHost.BOMB, 1000, 7, "3");
        AppHost.runUntil(() -> false, 1_000);
        // `gradCount` staying at "1" shows the packet sent while paused was not grabbed.
        assertEquals("1", task().get("gradCount").getAsString());

        pause();
        cards.findViewById(R.id.rl_auto_start).performClick();
        // A second click on the same button resumes, and the server goes back to status 0.
        assertTrue(AppHost.runUntil(() -> task().get("status").getAsInt() == 0));
        RedHost.send(peer, group, RedHost.BOMB, 1000, 7, "3");
        assertTrue(AppHost.runUntil(() -> "2/10".equals(RedHost.text(cards, R.id.tv_auto_count))));

        pause();
        cards.findViewById(R.id.rl_auto_end).performClick();
        // Ending sets status 2. The panel is then expected to hide after a further second of
        // running.
        assertTrue(AppHost.runUntil(() -> task().get("status").getAsInt() == 2));
        AppHost.runUntil(() -> false, 1_000);
        assertEquals(View.GONE, cards.findViewById(R.id.ll_dialog_auto).getVisibility());
    }

    @Test
    public void aFinishedTaskShowsItsEndCardWhoseDetailsListTheGrabs() {
        Dialog cards = bombCards();
        Dialog setup = setup(cards);
        // Typed into the field the dialog watches.
        ((EditText) setup.findViewById(R.id.et_custom_number)).getText().append("2");
        AppHost.runUntil(() -> false, 500);
        setup.findViewById(R.id.rl_auto_confirm).performClick();
        AppHost.runUntil(() -> !setup.isShowing());
        RedHost.send(peer, group, RedHost.BOMB, 1000, 7, "3");
        assertTrue(AppHost.runUntil(() -> "1/2".equals(RedHost.text(cards, R.id.tv_auto_count))));
        RedHost.send(peer, group, RedHost.BOMB, 1000, 7, "3");
        FrameLayout centre = cards.findViewById(R.id.fl_auto_center);
        // After the second grab the count of 2 is reached. The task finishes by itself, so the end
        // label and the end card inside `fl_auto_center` both appear without an explicit end
        // click.
        assertTrue(AppHost.runUntil(() -> cards.getContext().getString(R.string.s_auto_status_end).equals(RedHost.text(cards, R.id.tv_auto_status))
                && centre.getChildAt(0) != null && centre.getChildAt(0).findViewById(R.id.fl_auto_over).isShown()));
        assertEquals(2, task().get("status").getAsInt());

        centre.getChildAt(0).findViewById(R.id.auto_desc_ll).performClick();
        Activity detail = AppHost.follow();
        assertTrue(detail instanceof HostingDetailActivity);
        androidx.recyclerview.widget.RecyclerView grabs = detail.findViewById(R.id.rv_hosting_detail);
        // The detail screen loads the grabs asynchronously, and its list must reach one row per
        // grab, 2 in all.
        assertTrue(AppHost.runUntil(() -> grabs.getAdapter().getItemCount() == 2));
    }

    @Test
    public void autoGrabStartsAgainAfterItsEndCardIsClosed() {
        Dialog cards = bombCards();
        Dialog setup = setup(cards);
        ((EditText) setup.findViewById(R.id.et_custom_number)).getText().append("1");
        AppHost.runUntil(() -> false, 500);
        setup.findViewById(R.id.rl_auto_confirm).performClick();
        AppHost.runUntil(() -> !setup.isShowing());
        RedHost.send(peer, group, RedHost.BOMB, 1000, 7, "3");
        FrameLayout centre = cards.findViewById(R.id.fl_auto_center);
        assertTrue(AppHost.runUntil(() -> centre.getChildAt(0) != null && centre.getChildAt(0).findViewById(R.id.fl_auto_over).isShown()));

        // On a finished task the end button closes the end card and hides the panel, which lets
        // the set-up dialog be opened again.
        cards.findViewById(R.id.rl_auto_end).performClick();
        assertTrue(AppHost.runUntil(() -> cards.findViewById(R.id.ll_dialog_auto).getVisibility() == View.GONE));
        Dialog again = setup(cards);
        again.findViewById(R.id.rl_auto_confirm).performClick();
        assertTrue(AppHost.runUntil(() -> !again.isShowing()));
        // The new task starts fresh at the default count of 10, with no grabs carried over from
        // the finished one.
        assertEquals("0/10", RedHost.text(cards, R.id.tv_auto_count));
    }

    @Test
    public void closingTheCardListWhileAutoGrabRunsLeavesNoListenerBehind() throws Exception {
        Dialog cards = bombCards();
        Dialog setup = setup(cards);
        setup.findViewById(R.id.rl_auto_confirm).performClick();
        assertTrue(AppHost.runUntil(() -> !setup.isShowing()));

        cards.findViewById(R.id.dialog_close_iv).performClick();
        assertTrue(AppHost.runUntil(() -> !cards.isShowing()));
        // Reads EventBus's private subscriber map by reflection, because the library offers no
        // public way to list every registered subscriber.
        Field subscribers = EventBus.class.getDeclaredField("typesBySubscriber");
        subscribers.setAccessible(true);
        assertTrue(((Map<?, ?>) subscribers.get(EventBus.getDefault())).keySet().stream()
                .noneMatch(subscriber -> subscriber instanceof AutoGrabManager));
    }

    /** The bomb card list with two packets, after the first grab's explanation took one of them. */
    private Dialog bombCards() {
        // Both packets are sent before the list opens, so the list is built with two cards.
        RedHost.send(peer, group, RedHost.BOMB, 1000, 7, "3");
        RedHost.send(peer, group, RedHost.BOMB, 1000, 7, "3");
        Dialog cards = RedHost.packetList(chatFromList(main(), "Fun group"), 2);
        RedHost.explain(cards);
        return cards;
    }

    /** The auto-grab button of the card list and the set-up dialog it opens. */
    private static Dialog setup(Dialog cards) {
        // Waits until the total amount text is filled, so callers read a computed total rather
        // than an empty view.
        cards.findViewById(R.id.sb_auto).performClick();
        Dialog setup = RedHost.dialogWith(R.id.rl_auto_confirm);
        AppHost.runUntil(() -> !RedHost.text(setup, R.id.tv_total_amount).isEmpty());
        return setup;
    }

    /** The user's auto-grab task as the server lists it. */
    private JsonObject task() {
        // Requests the first page of up to 10 tasks and takes the first record. When the server
        // has no task yet, `get(0)` throws instead of returning null.
        return post(me, "custody/getCustodyList", "{\"pageNum\":1,\"pageSize\":10}")
                .getAsJsonObject("data").getAsJsonArray("records").get(0).getAsJsonObject();
    }
}
