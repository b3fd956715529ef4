/*
 * Drives the group-creation and group-edit screens end to end under Robolectric, against the stub
 * backend and IM servers that AppHost starts. Each test signs in as the same user, reaches the
 * create screen through fromContactsMenu or the edit screen through the info page, taps the real
 * views, and then checks the outcome on ImServer's group record or the group's ex JSON as well as
 * on screen. The helpers at the bottom stand in for the system when a screen is started for a
 * result. The avatar flow therefore calls startedForResult and resultBack in pairs, in the order
 * the edit screen starts its children.
 */
package com.gardera.daxin.ui_im.activity.group;

import static com.gardera.daxin.ui_im.activity.group.GroupHost.create;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.ex;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.info;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.infoFromChat;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.main;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.text;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardera.daxin.AppHost;
import com.gardera.daxin.AppTest;
import com.gardera.daxin.R;
import com.gardera.daxin.ui_im.activity.chat.ChatDescActivity;
import com.gardera.daxin.ui_im.activity.login.RegisterModifyTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import io.openim.android.sdk.models.GroupInfo;
import stub.backend.BackendServer;
import stub.im.ImServer;

/** Creating a group from the contacts menu, editing its name and avatar. */
public class CreateGroupActivityTest extends AppTest {

    /**
     * The signed-in user's ID as a string, the form compared against ImServer's owner ID and
     * passed to GroupHost helpers.
     */
    private String me;

    @Before
    public void setUp() {
        AppHost.startServers();
        // Both permissions are granted up front so no permission request comes between the taps;
        // the image one serves the avatar test's media picker.
        AppHost.allow(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.READ_MEDIA_IMAGES);
        me = String.valueOf(AppHost.signedIn("900000001", "Me"));
    }

    @Test
    public void groupCreatedFromTheContactsMenuOpensAsItsChatAndShowsOnItsInfoPage() throws Exception {
        Activity create = fromContactsMenu(main());
        ((EditText) create.findViewById(R.id.et_create_group_name)).setText("Lucky friends");
        create.findViewById(R.id.sb_create_group).performClick();
        // One tap on the create button both finishes the create screen and starts the new group's
        // chat, which follow hands back.
        ChatDescActivity chat = (ChatDescActivity) AppHost.follow();
        assertTrue(create.isFinishing());
        // The group ID is taken from the chat once it has loaded, and the stored record is then
        // read on ImServer to check its name and owner.
        GroupInfo group = ImServer.getGroup(groupOf(chat));
        assertEquals("Lucky friends", group.getGroupName());
        assertEquals(me, group.getOwnerUserID());

        Activity info = infoFromChat(chat);
        RecyclerView members = info.findViewById(R.id.rv_status_list);
        // The creator is the only member, yet the list is awaited at two children and the owner
        // label is read from the second one.
        assertTrue(AppHost.runUntil(() -> members.getChildCount() == 2));
        assertEquals("Lucky friends", text(info.findViewById(R.id.tv_group_name)));
        assertEquals(info.getString(R.string.s_member_info_owner), text(members.getChildAt(1).findViewById(R.id.tv_select_contact_item_job)));
        AppHost.screenshot(info, "group-info-created");
    }

    @Test
    public void ownerRenamesTheGroupAndGivesItAnAvatarAndAnIntroduction() throws Exception {
        // Puts exactly one picture in the stub gallery, so the media grid below shows a single
        // cell to pick.
        RegisterModifyTest.Gallery.holds(new File(AppHost.application().getCacheDir(), "group.png"));
        // Made directly on the server with the signed-in user as owner, so the test starts from
        // the info page instead of the create screen.
        String group = create(me, "Old name");
        Activity info = info(main(), group);
        info.findViewById(R.id.iv_group_name_edit).performClick();
        Activity edit = AppHost.follow();
        EditText name = edit.findViewById(R.id.et_create_group_name);
        // The edit screen fills the old name in after it opens; waiting for it makes sure that
        // load is done before the name is replaced.
        assertTrue(AppHost.runUntil(() -> "Old name".contentEquals(name.getText())));

        edit.findViewById(R.id.civ_group_avatar).performClick();
        // The avatar tap starts the media picker for a result, and startedForResult runs it so its
        // grid can be tapped.
        Activity select = startedForResult(edit);
        RecyclerView grid = select.findViewById(R.id.rv_media_select_list);
        assertTrue(AppHost.runUntil(() -> grid.getChildCount() == 1));
        grid.getChildAt(0).findViewById(R.id.fl_media_select_check).performClick();
        select.findViewById(R.id.fab_media_select_floating).performClick();
        // Delivers the picker's result to the edit screen, which then starts its next screen for a
        // result.
        resultBack(edit, select);
        resultBack(edit, startedForResult(edit)); // no crop screen here: the picture goes up as it is
        // The upload is proven on the stub storage directory: exactly one file whose name ends in
        // group.png.
        assertTrue(AppHost.runUntil(() -> ImServer.getStorageDir().list((d, f) -> f.endsWith("group.png")).length == 1));
        // Runs the loop for 500 ms with no condition, so callbacks still pending after the upload
        // run before the form is saved.
        AppHost.runUntil(() -> false, 500);

        name.setText("New name");
        ((EditText) edit.findViewById(R.id.et_group_desc)).setText("We share lucky packets");
        edit.findViewById(R.id.sb_create_group).performClick();
        // Saving finishes the edit screen; only after that are the name, face URL and introduction
        // compared on the server.
        assertTrue(AppHost.runUntil(edit::isFinishing));
        GroupInfo saved = ImServer.getGroup(group);
        assertEquals("New name", saved.getGroupName());
        assertTrue(saved.getFaceURL().endsWith("group.png"));
        assertEquals("We share lucky packets", saved.getIntroduction());
    }

    // ------------------------------------------------------------------------------------------ rules

    @Test
    public void onlyVipMembersMayChooseTheLargerGroupSizes() {
        Activity main = main();
        Activity create = fromContactsMenu(main);
        RecyclerView sizes = create.findViewById(R.id.rv_create_group_member);
        // For a plain user both size options are shown, and both are checked as not clickable.
        assertTrue(AppHost.runUntil(() -> sizes.getChildCount() == 2));
        assertFalse(sizes.getChildAt(0).findViewById(R.id.item_create_group).isClickable());
        assertFalse(sizes.getChildAt(1).findViewById(R.id.item_create_group).isClickable());
        // Closed so the second visit builds a new create screen that reads the changed VIP state.
        create.finish();

        BackendServer.setVip(Long.parseLong(me), 1);
        // Waits 1.1 s, the same pause GroupHost.pause uses for the single-click guard, before the
        // contacts menu is tapped again.
        AppHost.runUntil(() -> false, 1_100);
        Activity vip = fromContactsMenu(main);
        RecyclerView vipSizes = vip.findViewById(R.id.rv_create_group_member);
        assertTrue(AppHost.runUntil(() -> vipSizes.getChildCount() == 2
                && vipSizes.getChildAt(1).findViewById(R.id.item_create_group).isClickable()));
        // Taking the second size and creating the group stores 500 as totalMembers in the ex JSON.
        vipSizes.getChildAt(1).findViewById(R.id.item_create_group).performClick();
        ((EditText) vip.findViewById(R.id.et_create_group_name)).setText("Big group");
        vip.findViewById(R.id.sb_create_group).performClick();
        assertEquals(500, ex(groupOf(AppHost.follow())).get("totalMembers").getAsInt());
    }

    @Test
    public void chosenRedPacketAmountsGoWithTheNewGroup() {
        Activity create = fromContactsMenu(main());
        TextView amount = create.findViewById(R.id.tv_create_red_packet_amount);
        // The default choice shows three amounts with two decimals each.
        assertTrue(AppHost.runUntil(() -> "10.00 20.00 50.00".contentEquals(amount.getText())));
        create.findViewById(R.id.rl_choose_red_packet).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        RecyclerView options = picker.findViewById(R.id.rv_create_group_member);
        AppHost.runUntil(() -> options.getChildCount() == 3);
        // The picker lists three options and the third is taken.
        options.getChildAt(2).findViewById(R.id.item_rl_amount).performClick();
        picker.findViewById(R.id.sb_amount_sure).performClick();
        // Confirming changes the row at once, so no wait comes before this check.
        assertEquals("50.00 100.00 200.00", amount.getText().toString());

        ((EditText) create.findViewById(R.id.et_create_group_name)).setText("High stakes");
        // The 1.1 s pause lets the create tap pass the single-click guard after the picker's taps.
        AppHost.runUntil(() -> false, 1_100);
        create.findViewById(R.id.sb_create_group).performClick();
        // Amounts are stored in hundredths: 50.00, 100.00 and 200.00 become 5000, 10000 and 20000.
        assertEquals("[5000,10000,20000]", ex(groupOf(AppHost.follow())).get("groupAmountArr").toString());
    }

    @Test
    public void aGroupNeedsANameThatIsNotOnlySpaces() {
        Activity create = fromContactsMenu(main());
        EditText name = create.findViewById(R.id.et_create_group_name);
        // With no name the button still takes the tap, and the input tip comes up as a toast.
        create.findViewById(R.id.sb_create_group).performClick();
        assertEquals(create.getString(R.string.s_create_group_name_input_tip), toast());
        // A name of spaces only disables the button, while " a " enables it again, so the letters
        // inside the spaces decide.
        name.setText("   ");
        assertFalse(create.findViewById(R.id.sb_create_group).isEnabled());
        name.setText(" a ");
        assertTrue(create.findViewById(R.id.sb_create_group).isEnabled());
    }

    // ------------------------------------------------------------------------------------------ helpers

    /** Contacts tab, "+" menu, "Create group". */
    private static Activity fromContactsMenu(Activity main) {
        // The javadoc names this the contacts tab; the 1.1 s wait after it also clears the
        // single-click guard before the menu icon is tapped.
        main.findViewById(R.id.nav_item_2).performClick();
        AppHost.runUntil(() -> false, 1_100);
        main.findViewById(R.id.iv_contact_top_menu).performClick();
        // The "+" menu is a PopupWindow outside the activity's view tree, so it is found through
        // the application's shadow.
        PopupWindow menu = shadowOf(AppHost.application()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.rl_create_group).performClick();
        Activity create = AppHost.follow();
        // A further second lets the create screen's first loads run before the caller reads its
        // views.
        AppHost.runUntil(() -> false, 1_000);
        return create;
    }

    /** The group of a group chat, once the chat has loaded it. */
    private static String groupOf(Activity chat) {
        // groupInfo is set some time after the chat starts, so it is awaited before its ID is
        // read.
        assertTrue(AppHost.runUntil(() -> ((ChatDescActivity) chat).groupInfo != null));
        return ((ChatDescActivity) chat).groupInfo.getGroupID();
    }

    /** The system's part: the screen the caller started for a result runs. */
    private static Activity startedForResult(Activity caller) {
        // Takes the plain start record off the application's queue so later getNextStartedActivity
        // calls do not return it again; the caller's for-result record is only peeked, leaving it
        // for resultBack.
        shadowOf(AppHost.application()).getNextStartedActivity();
        return AppHost.start(shadowOf(caller).peekNextStartedActivityForResult().intent);
    }

    private static void resultBack(Activity caller, Activity child) {
        // Consumes the caller's oldest for-result record and delivers the child's result code and
        // data to it, as the system would once the child finishes; each call matches one earlier
        // startedForResult.
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        shadowOf(caller).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }
}
