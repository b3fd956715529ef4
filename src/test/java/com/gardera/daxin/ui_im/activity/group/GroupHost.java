package com.gardera.daxin.ui_im.activity.group;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardera.daxin.AppHost;
import com.gardera.daxin.R;
import com.gardera.daxin.ui_im.activity.chat.ChatDescActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stub.backend.BackendServer;
import stub.im.ImServer;

/** What the group screens' tests share: groups on the servers, the ways into the group screens, reading them. */
public final class GroupHost {

    private GroupHost() {
    }

    /** The main screen, from the launcher with the saved login. */
    public static Activity main() {
        // Launching with a saved login leads straight to the main screen, which follow() returns.
        AppHost.launch();
        return AppHost.follow();
    }

    /** A public group the owner created on the server, with the members in it. */
    public static String create(String owner, String name, String... members) {
        // Groups made this way hold at most 100 members. The info page shows this as the second
        // number of its member count.
        return create(owner, name, 100, members);
    }

    /** A public group of at most size members. */
    public static String create(String owner, String name, int size, String... members) {
        // groupType 2 makes a public group.
        String json = BackendServer.post(Long.parseLong(owner), "group/createCroup",
                "{\"groupName\":\"" + name + "\",\"groupType\":2,\"groupMembers\":" + size + "}");
        String group = JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("data").get("groupID").getAsString();
        // Members are added through the IM server after the backend has created the group, and
        // only if any are given.
        if (members.length > 0) {
            ImServer.inviteMembers(group, owner, List.of(members));
        }
        return group;
    }

    /** The group's settings as the server keeps them in the IM group's ex. */
    public static JsonObject ex(String group) {
        return JsonParser.parseString(ImServer.getGroup(group).getEx()).getAsJsonObject();
    }

    /** Sends a group/* request as the user and returns its answer. */
    public static JsonObject post(String user, String path, String json) {
        return JsonParser.parseString(BackendServer.post(Long.parseLong(user), path, json)).getAsJsonObject();
    }

    /** Taps the chat list's row with the name and returns the chat it opens. */
    public static ChatDescActivity chatFromList(Activity main, String name) {
        RecyclerView list = main.findViewById(R.id.rv_chat_list);
        View[] row = new View[1];
        assertTrue(AppHost.runUntil(() -> (row[0] = row(list, R.id.tv_chat_item_name, name)) != null));
        row[0].performClick();
        return (ChatDescActivity) AppHost.follow();
    }

    /** The chat's "more", tapped until the chat knows it is in the group and opens the info page. */
    public static Activity infoFromChat(Activity chat) {
        Intent[] next = new Intent[1];
        // Taps "more" again on every check until a screen starts. A tap made before the chat has
        // loaded the group starts nothing.
        assertTrue(AppHost.runUntil(() -> chat.findViewById(R.id.tv_chatDesc_more).performClick()
                && (next[0] = shadowOf(AppHost.application()).getNextStartedActivity()) != null));
        return waitForMembers(AppHost.start(next[0]));
    }

    /** The group info page as the chat's "more" opens it, once its member rows are shown. */
    public static Activity info(Activity from, String group) {
        GroupInfoActivity.start(from, group);
        return waitForMembers(AppHost.follow());
    }

    private static Activity waitForMembers(Activity info) {
        RecyclerView list = info.findViewById(R.id.rv_status_list);
        // Waits for a second child. In a new group the owner's row is the second child, so a
        // single child means no member row is shown yet.
        assertTrue(AppHost.runUntil(() -> list.getAdapter() != null && list.getChildCount() > 1));
        return info;
    }

    /** Taps an entry of the info page's "more" menu and returns the screen it opens, if any. */
    public static Activity menu(Activity info, int entry) {
        info.findViewById(R.id.rl_member_info_more).performClick();
        PopupWindow menu = shadowOf(AppHost.application()).getLatestPopupWindow();
        menu.getContentView().findViewById(entry).performClick();
        // After a 300 ms wait this gives null when the entry opens only a dialog, as leaving and
        // dissolving do.
        AppHost.runUntil(() -> false, 300);
        Intent next = shadowOf(AppHost.application()).getNextStartedActivity();
        return next == null ? null : AppHost.start(next);
    }

    /** The member row of the info page (or the admins page) showing the name, once it shows. */
    public static View member(Activity screen, String name) {
        View[] row = new View[1];
        // Does not assert. Returns null if no row with the name appears before runUntil gives up.
        AppHost.runUntil(() -> (row[0] = shown(screen, name)) != null);
        return row[0];
    }

    /** The member row showing the name now, if any. */
    public static View shown(Activity screen, String name) {
        RecyclerView list = screen.findViewById(R.id.rv_status_list);
        View row = row(list, R.id.tv_group_member_name, name);
        // The info page and the admins page use different row layouts, so both name views are
        // tried.
        return row != null ? row : row(list, R.id.tv_select_contact_item_name, name);
    }

    public static View row(RecyclerView list, int textId, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(textId);
            // contentEquals, because getText() is a CharSequence and not always a String.
            if (view != null && text.contentEquals(view.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps a view of the dialog shown last. */
    public static void tapInDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        AppHost.runUntil(() -> false, 300);
    }

    public static String dialogText(int id) {
        return text(ShadowDialog.getLatestDialog().findViewById(id));
    }

    public static String toast() {
        // Null when no toast has been shown.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    public static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Lets a second tap on the same view pass its @SingleClick guard. */
    public static void pause() {
        AppHost.runUntil(() -> false, 1_100);
    }
}
