package com.gardera.daxin.ui_im.dialog.redPacket;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.gardera.daxin.AppHost;
import com.gardera.daxin.R;
import com.gardera.daxin.ui_im.activity.chat.ChatDescActivity;
import com.gardera.daxin.ui_im.activity.group.GroupHost;
import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stub.backend.BackendServer;
import stub.im.ImServer;

/** What the red packet and game tests share: money and packets on the server, the packet views of a chat. */
public final class RedHost {

    /** Packet types as the app sends them. */
    public static final int BOMB = 1;
    public static final int LUCKY = 2;
    public static final int DICE = 5;

    private RedHost() {
    }

    /** A group (groupType 2 public, 1 private) of the owner with the members in it, dice stakes 10, 20 and 50. */
    public static String group(String owner, String name, int groupType, String... members) {
        String group = GroupHost.post(owner, "group/createCroup", "{\"groupName\":\"" + name + "\",\"groupType\":" + groupType
                + ",\"groupMembers\":100,\"diceAmount\":\"1000,2000,5000\"}").getAsJsonObject("data").get("groupID").getAsString();
        // Members join through the IM server, after the backend has created the group.
        ImServer.inviteMembers(group, owner, List.of(members));
        return group;
    }

    /** A user who may pay: a payment password and a balance (minor units) on the server. */
    public static void wallet(String user, long balance) {
        // The payment password and its confirmation must match.
        BackendServer.post(Long.parseLong(user), "user/changeUserInf",
                "{\"transPassword\":\"135790\",\"agTransPassword\":\"135790\"}");
        BackendServer.credit(Long.parseLong(user), balance);
    }

    /** The sender's packet in the group, as game/createRedPacket answers (landmine digit or dice faces in extra). */
    public static JsonObject send(String sender, String group, int type, long amount, int count, String extra) {
        // A packet is addressed by the group's invite code, not by its id.
        String invite = GroupHost.ex(group).get("invite").getAsString();
        // Only bomb (landmine digit, sent unquoted) and dice (faces, quoted) carry extra. For
        // other types extra is ignored and may be null.
        String more = type == BOMB ? ",\"landmineNum\":" + extra : type == DICE ? ",\"dicePoints\":\"" + extra + "\"" : "";
        return GroupHost.post(sender, "game/createRedPacket", "{\"groupInviteCode\":\"" + invite + "\",\"type\":" + type
                + ",\"totalAmount\":" + amount + ",\"totalCount\":" + count + ",\"toUserID\":-1" + more + "}");
    }

    /** Another user's grab of the packet (diceType 0 for a red packet). */
    public static JsonObject grab(String user, int packet, int diceType) {
        return GroupHost.post(user, "game/grabRedPacket", "{\"packetID\":" + packet + ",\"diceType\":" + diceType + "}");
    }

    /** The packet's details as the server keeps them. */
    public static JsonObject info(String user, int packet) {
        return GroupHost.post(user, "game/redPacketInf", "{\"packetID\":" + packet + "}").getAsJsonObject("data");
    }

    /** The bubble of the last red packet the chat shows, once the chat has settled. */
    public static View lastPacket(ChatDescActivity chat) {
        RecyclerView list = chat.findViewById(R.id.rv_chatDesc);
        View[] bubble = new View[1];
        // The array carries the bubble out of the lambda, and the loop waits until one shows.
        assertTrue(AppHost.runUntil(() -> (bubble[0] = lastBubble(list)) != null));
        // A one-second settle. The bubble is then looked up again, because the list may have bound
        // another view in the meantime.
        AppHost.runUntil(() -> false, 1_000);
        return lastBubble(list);
    }

    private static View lastBubble(RecyclerView list) {
        // The loop walks back from the last laid-out row, and only a bubble that shows counts.
        for (int i = list.getChildCount() - 1; i >= 0; i--) {
            View view = list.getChildAt(i).findViewById(R.id.iv_cdItem_redPacket_ll);
            if (view != null && view.isShown()) {
                return view;
            }
        }
        return null;
    }

    /** Taps the chat's button of a packet kind (0 dice, 1 lucky, 2 bomb) once its count shows; returns the list dialog. */
    public static Dialog packetList(ChatDescActivity chat, int kind) {
        ViewGroup buttons = chat.findViewById(R.id.ll_red_packet_container);
        // The container holds three buttons (dice, lucky, bomb). Wait until all three are there
        // and the chosen one shows.
        assertTrue(AppHost.runUntil(() -> buttons.getChildCount() == 3 && buttons.getChildAt(kind).isShown()));
        buttons.getChildAt(kind).performClick();
        return shown(3_000);
    }

    /** The dialog shown last, once the app has had the time to fill it. */
    public static Dialog shown(long millis) {
        // The condition never holds, so this waits the full time before taking the newest dialog.
        AppHost.runUntil(() -> false, millis);
        return ShadowDialog.getLatestDialog();
    }

    /** The showing dialog that holds the view, once it shows. */
    public static Dialog dialogWith(int id) {
        Dialog[] found = new Dialog[1];
        assertTrue(AppHost.runUntil(() -> {
            // The loop does not stop at the first match, so the last showing dialog that holds the
            // view wins.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && dialog.findViewById(id) != null) {
                    found[0] = dialog;
                }
            }
            return found[0] != null;
        }));
        // A one-second wait so the dialog is filled before it is read.
        AppHost.runUntil(() -> false, 1_000);
        return found[0];
    }

    /** The "next" button of the explanation the card list shows on a first bomb grab, or null. */
    public static View explainNext(Dialog dialog) {
        // The explanation is found by its tag on the window's decor view. When the tag is absent,
        // the method returns null.
        View explain = dialog.getWindow().getDecorView().findViewWithTag("explain_view");
        return explain == null ? null : explain.findViewById(R.id.sb_explain_next);
    }

    /** Goes through the first bomb grab's explanation (its second step grabs the centre card). */
    public static void explain(Dialog cards) {
        // Each step gets three seconds, and the loop ends once the explanation is gone.
        for (View next = explainNext(cards); next != null; next = explainNext(cards)) {
            next.performClick();
            AppHost.runUntil(() -> false, 3_000);
        }
    }

    public static String text(Dialog dialog, int id) {
        return GroupHost.text(dialog.findViewById(id));
    }
}
