/*
 * Checks that coupons given to a user in the newbie group reach the group chat and the coupon
 * list. The user joins the beginner group through the backend and opens it from the chat list. The
 * coupon counter starts hidden, then shows 2 once the backend gives coupons. Tapping it opens
 * RedCouponActivity, whose header and rows are checked, and the popup menu there switches the
 * choice to balance first.
 */
package com.gardera.daxin.ui_im.activity.setting;

import static com.gardera.daxin.ui_im.activity.group.GroupHost.chatFromList;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.main;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.post;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

/** Coupons given in the newbie group show their count in the chat, which opens the coupon list. */
public class RedCouponActivityTest extends AppTest {

    @Test
    public void givenCouponsCountInTheChatAndListWithTheChoiceOfCouponOrBalance() throws Exception {
        AppHost.startServers();
        AppHost.allow(Manifest.permission.POST_NOTIFICATIONS);
        long me = AppHost.signedIn("900000001", "Me");
        // Joining goes through the backend, so the chat list must then show the "Newbie Group"
        // conversation.
        post(String.valueOf(me), "group/joinBeginnerGroup", "{}");
        ChatDescActivity chat = chatFromList(main(), "Newbie Group");
        // The coupon counter is only read after the chat has its group info, so that "hidden" is
        // not just "not loaded yet".
        assertTrue(AppHost.runUntil(() -> chat.groupInfo != null));
        View count = chat.findViewById(R.id.ll_coupon_count);
        assertEquals(View.GONE, count.getVisibility());

        // After this grant, the counter in the open chat must show and read 2 without the chat
        // being reopened.
        BackendServer.giveCoupon(me, 2, 1000, 2);
        assertTrue(AppHost.runUntil(() -> count.isShown() && "2".equals(text(chat.findViewById(R.id.tv_coupon_count)))));
        count.performClick();
        Activity coupons = AppHost.follow();
        assertTrue(coupons instanceof RedCouponActivity);
        assertTrue(AppHost.runUntil(() -> "2 coupons available".equals(text(coupons.findViewById(R.id.tv_my_coupon)))));
        RecyclerView list = coupons.findViewById(R.id.rv_coupon_list);
        // The two bomb-grab coupons, and a locked row for each other kind always listed (bomb send, bomb double).
        assertEquals(4, list.getAdapter().getItemCount());
        AppHost.screenshot(coupons, "coupons");

        // The choice menu is a popup window, which is taken from Robolectric's record of the
        // latest popup on the application.
        coupons.findViewById(R.id.ll_use_coupon_shift).performClick();
        View menu = shadowOf(AppHost.application()).getLatestPopupWindow().getContentView();
        // Picking balance first in the menu changes the label on the coupon screen to the string
        // for that menu entry.
        menu.findViewById(R.id.rl_first_balance).performClick();
        assertEquals(coupons.getString(R.string.s_coupon_first_balance_menu), text(coupons.findViewById(R.id.tv_use_coupon_shift)));
    }
}
