/*
 * Checks the blacklist screen against the IM server. The server is made to block one user before
 * the app starts, and the test waits until the app has connected before opening the screen. It
 * then checks that the single row shows that user, deletes him, and expects the empty-state view
 * in place of the list.
 */
package com.gardera.daxin.ui_im.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardera.daxin.AppHost;
import com.gardera.daxin.AppTest;
import com.gardera.daxin.R;
import com.gardera.daxin.ui_im.activity.MainActivity;

import org.junit.Test;

import stub.backend.BackendServer;
import stub.im.ImServer;

/** My blacklist (opened by the privacy settings through MyBlackListActivity.start). */
public class MyBlackListActivityTest extends AppTest {

    @Test
    public void removingAUserTakesHimOffTheList() throws Exception {
        AppHost.startServers();
        AppHost.allow(Manifest.permission.POST_NOTIFICATIONS);
        String me = String.valueOf(AppHost.signedIn("900000001", "Me"));
        String bob = String.valueOf(BackendServer.createUser("84", "900000003", "pass1234", "Bob"));
        // The block is made on the IM server before launch, so the screen has to read it from
        // there.
        ImServer.addBlacklist(me, bob);
        AppHost.launch();
        MainActivity main = (MainActivity) AppHost.follow();
        // The screen is opened only once the IM server reports a connected user; the list is
        // fetched after this point.
        assertTrue(AppHost.runUntil(() -> ImServer.getConnectedUserID() != null));
        MyBlackListActivity.start(main);
        MyBlackListActivity screen = (MyBlackListActivity) AppHost.follow();
        RecyclerView list = screen.findViewById(R.id.rv_black_list);
        // The row exists only after the adapter has bound position 0, so the test waits for it
        // before reading it.
        assertTrue(AppHost.runUntil(() -> list.findViewHolderForAdapterPosition(0) != null));
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Bob", ((TextView) row.findViewById(R.id.tv_black_list_name)).getText().toString());
        AppHost.screenshot(screen, "blacklist");

        // The screen runs for two seconds before the delete is pressed.
        AppHost.runUntil(() -> false, 2_000);
        row.findViewById(R.id.tv_black_list_delete).performClick();

        // With its only entry removed, the list is hidden and the no-result view is shown in its
        // place.
        assertTrue(AppHost.runUntil(() -> list.getVisibility() == View.GONE));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_no_result).getVisibility());
    }
}
