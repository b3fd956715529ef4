/*
 * Checks the add-friend hub. The test signs in and waits for the IM connection, then opens the hub
 * through the contacts tab's top menu. It taps each hub row in turn and checks which screen that
 * row starts. The QR card row must also pass Me's user ID as the "userId" extra.
 */
package com.gardera.daxin.ui_im.activity.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.PopupWindow;

import com.gardera.daxin.AppHost;
import com.gardera.daxin.AppTest;
import com.gardera.daxin.R;
import com.gardera.daxin.ui_im.activity.MainActivity;
import com.gardera.daxin.ui_im.activity.setting.ScanQRActivity;
import com.gardera.daxin.widget.ConstraintBottomNavView;

import org.junit.Test;

import stub.im.ImServer;

/** The add-friend hub, opened from the contacts tab's menu. */
public class AddFriendsActivityTest extends AppTest {

    @Test
    public void hubRowsOpenSearchScanMyCardAndPhoneContacts() {
        AppHost.startServers();
        AppHost.allow(Manifest.permission.POST_NOTIFICATIONS);
        long me = AppHost.signedIn("900000001", "Me");
        AppHost.launch();
        MainActivity main = (MainActivity) AppHost.follow();
        // The main screen must hold the IM connection before the contacts tab is used.
        assertTrue(AppHost.runUntil(() -> ImServer.getConnectedUserID() != null));
        ((ConstraintBottomNavView) main.findViewById(R.id.rv_main_navigation)).getNavItemView(MainActivity.TAB_CONTACT).performClick();
        main.findViewById(R.id.iv_contact_top_menu).performClick();
        PopupWindow menu = shadowOf(AppHost.application()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.rl_add_friend).performClick();
        // Choosing the menu row closes the popup.
        assertTrue(!menu.isShowing());
        Activity hub = AppHost.follow();
        assertTrue(hub instanceof AddFriendsActivity);

        assertEquals(SearchActivity.class.getName(), tap(hub, R.id.rl_chat_search).getComponent().getClassName());
        assertEquals(ScanQRActivity.class.getName(), tap(hub, R.id.sb_invite_link).getComponent().getClassName());
        assertEquals(PhoneContactActivity.class.getName(), tap(hub, R.id.sb_invite_phone_contact).getComponent().getClassName());
        Intent card = tap(hub, R.id.sb_invite_code);
        assertEquals(ContactQrcodeActivity.class.getName(), card.getComponent().getClassName());
        // The card screen is opened for Me, whose ID was returned by signedIn.
        assertEquals(String.valueOf(me), card.getStringExtra("userId"));
    }

    /** Taps a row (past the double-tap guard) and returns the screen it starts. */
    private static Intent tap(Activity hub, int id) {
        // The wait comes before the click, so each row's tap stands apart from the one before it.
        AppHost.runUntil(() -> false, 1_100);
        hub.findViewById(id).performClick();
        // getNextStartedActivity removes the intent it returns, so each call reads the activity
        // started by this tap alone.
        return shadowOf(AppHost.application()).getNextStartedActivity();
    }
}
