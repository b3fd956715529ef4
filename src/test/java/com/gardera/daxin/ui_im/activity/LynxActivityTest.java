/*
 * Tests that the tasks button of a group chat opens LynxActivity when the backend's Lynx flag is
 * 1, and the H5 browser otherwise. Helpers create a group through the backend stub, let Ann join
 * it by its invite code, open the group from her chat list and tap the tasks button. Whether the
 * Lynx engine loaded a bundle is read from Robolectric's log under the "LynxView" tag. The bundle
 * file and its version in the "lynx_update" preferences show what was downloaded or kept.
 */
package com.gardera.daxin.ui_im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.gardera.daxin.AppHost;
import com.gardera.daxin.AppTest;
import com.gardera.daxin.R;
import com.gardera.daxin.ui_im.activity.chat.ChatDescActivity;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import stub.backend.BackendServer;
import stub.im.ImServer;

/** The tasks page of a group chat, as a Lynx page (init lynx == 1) or as the H5 page. */
public class LynxActivityTest extends AppTest {

    @Before
    public void setUp() {
        AppHost.startServers();
        AppHost.allow(Manifest.permission.POST_NOTIFICATIONS);
    }

    /** A new group of its owner; returns its invite code. */
    public static String newGroup(long owner, String name) {
        String answer = BackendServer.post(owner, "group/createCroup", "{\"groupName\":\"" + name + "\",\"groupType\":2}");
        String groupID = JsonParser.parseString(answer).getAsJsonObject().getAsJsonObject("data").get("groupID").getAsString();
        // The invite code lives in the group's ex JSON on the IM stub, under "invite".
        return JsonParser.parseString(ImServer.getGroup(groupID).getEx()).getAsJsonObject().get("invite").getAsString();
    }

    /** A group of Bob's that the signed-in Ann is in. */
    private static void groupWithAnn(long ann) {
        String invite = newGroup(BackendServer.createUser("84", "911000009", "pass1234", "Bob"), "Fun");
        // Bob owns the group and Ann joins it by its invite code, so it shows in her chat list.
        BackendServer.post(ann, "group/joinGroup", "{\"groupInviteCode\":\"" + invite + "\",\"inviteType\":4}");
    }

    /** Launches the app and opens the group's chat from the chat list. */
    private static ChatDescActivity groupChat() {
        AppHost.launch();
        Activity main = AppHost.follow();
        ((com.gardera.daxin.widget.ConstraintBottomNavView) main.findViewById(R.id.rv_main_navigation)).getNavItemView(1).performClick();
        RecyclerView list = main.findViewById(R.id.rv_chat_list);
        // Waits for more than one row in the chat list; the last row is taken to be the group.
        assertTrue(AppHost.runUntil(() -> list.getChildCount() > 1));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        list.getChildAt(list.getChildCount() - 1).performClick();
        return (ChatDescActivity) AppHost.follow();
    }

    private static Activity tasks() {
        ChatDescActivity chat = groupChat();
        // Lets 500 ms of queued work run so the chat is set up before its tasks button is tapped.
        AppHost.runUntil(() -> false, 500);
        chat.findViewById(R.id.rl_wallet_return).performClick();
        return AppHost.follow();
    }

    private static boolean engineLoaded(String template) {
        // Matches a log line that starts "loaded campaign.lynx (" for that template; the " ("
        // keeps a longer name such as "campaign.lynx2" from matching.
        return ShadowLog.getLogsForTag("LynxView").stream().anyMatch(l -> l.msg.startsWith("loaded " + template + " ("));
    }

    @Test
    public void tasksOpenTheLynxPageWithTheServersBundle() {
        groupWithAnn(AppHost.signedIn("911000001", "Ann"));
        BackendServer.setLynx(1);
        Activity lynx = tasks();
        assertTrue(lynx instanceof LynxActivity);
        File bundle = new File(lynx.getFilesDir(), "campaign.lynx");
        assertTrue(AppHost.runUntil(() -> engineLoaded("campaign.lynx")));
        assertTrue(bundle.exists());
        // The downloaded version is kept under "version_code_" plus the bundle name; 0 is read
        // when nothing was stored.
        assertEquals(1, lynx.getSharedPreferences("lynx_update", Context.MODE_PRIVATE).getInt("version_code_campaign.lynx", 0));
        assertTrue(!lynx.isFinishing());
    }

    @Test
    public void withoutLynxTheTasksAreTheH5Page() {
        groupWithAnn(AppHost.signedIn("911000001", "Ann"));
        Activity page = tasks();
        assertTrue(page instanceof BrowserActivity);
        assertEquals("https://" + BackendServer.getAddress() + "/campaign.html", page.getIntent().getStringExtra("url"));
        // The H5 page gets its query as the separate "param" extra, not inside the URL.
        assertEquals("tab=1&lang=en", page.getIntent().getStringExtra("param"));
    }

    @Test
    public void aBundleAtTheServersVersionIsKeptAndAnUnknownOneClosesThePage() throws Exception {
        AppHost.signedIn("911000001", "Ann");
        Context app = AppHost.application();
        File bundle = new File(app.getFilesDir(), "campaign.lynx");
        // A bundle with known contents is recorded at version 1, the server's version; after it
        // loads and a further second runs, it must still read "kept", so no download replaced it.
        Files.write(bundle.toPath(), "kept".getBytes(StandardCharsets.UTF_8));
        app.getSharedPreferences("lynx_update", Context.MODE_PRIVATE).edit().putInt("version_code_campaign.lynx", 1).commit();
        Intent intent = new Intent(app, LynxActivity.class).putExtra("url", "campaign.lynx");
        Activity kept = AppHost.start(intent);
        assertTrue(AppHost.runUntil(() -> engineLoaded("campaign.lynx")));
        AppHost.runUntil(() -> false, 1_000);
        assertEquals("kept", new String(Files.readAllBytes(bundle.toPath()), StandardCharsets.UTF_8));
        assertTrue(!kept.isFinishing());

        // A bundle name the server has no version for makes the activity finish.
        Activity unknown = AppHost.start(new Intent(app, LynxActivity.class).putExtra("url", "other.lynx"));
        assertTrue(AppHost.runUntil(unknown::isFinishing));
    }
}
