/*
 * Covers the account screens reached from the main screen's "Me" tab, each test starting from a
 * saved login: AppHost.signedIn for a phone account, or googleUser for a third-party account
 * without phone or passwords. Helpers open screens by tapping a view and following the screen that
 * opens, then the test fills fields, confirms and waits for the screen to finish. Outcomes are
 * checked on the backend, through its user info and through fresh logins, and in the login data
 * LoginLogic keeps on the device. Some tests first change the account directly on the backend and
 * then refresh the saved login info, so the screens start from that state.
 */
package com.gardera.daxin.ui_im.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.gardera.daxin.AppHost;
import com.gardera.daxin.AppTest;
import com.gardera.daxin.R;
import com.gardera.daxin.ui_im.activity.login.IMLoginActivity;
import com.gardera.daxin.ui_im.logic.LoginLogic;
import com.gardera.daxin.widget.ConstraintBottomNavView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import io.openim.android.sdk.OpenIMClient;
import stub.backend.BackendServer;

/** The account settings reached from the "Me" tab and the rules they rest on. */
public class AccountSettingsTest extends AppTest {

    @Before
    public void setUp() {
        AppHost.startServers();
        AppHost.allow(Manifest.permission.POST_NOTIFICATIONS);
    }

    /** Launches the app with the saved login and opens the "Me" tab; returns the main screen. */
    private static Activity mine() {
        // The launch goes straight to the main screen only because a login has already been saved.
        AppHost.launch();
        Activity main = AppHost.follow();
        ((ConstraintBottomNavView) main.findViewById(R.id.rv_main_navigation)).getNavItemView(3).performClick();
        // The "Me" tab builds its views after the tap, so the settings row is waited for rather
        // than looked up at once.
        assertTrue(AppHost.runUntil(() -> main.findViewById(R.id.rl_mine_setting) != null));
        return main;
    }

    /** Taps the view and returns the screen the tap opened. */
    private static Activity open(Activity screen, int viewId) {
        screen.findViewById(viewId).performClick();
        return AppHost.follow();
    }

    private static Activity settingsRow(int rowId) {
        // Goes from the "Me" tab to settings, then to the given row, returning that row's screen.
        return open(open(mine(), R.id.rl_mine_setting), rowId);
    }

    private static void type(Activity screen, int viewId, String text) {
        ((TextView) screen.findViewById(viewId)).setText(text);
    }

    private static String text(Activity screen, int viewId) {
        return ((TextView) screen.findViewById(viewId)).getText().toString();
    }

    private static boolean finishes(Activity screen) {
        // Confirming starts a request, and the screen finishes only when the reply comes back, so
        // this waits for it.
        return AppHost.runUntil(screen::isFinishing);
    }

    private static String toast() {
        // Meant only for use after a toast has been shown, since it reads the latest one with no
        // null check.
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    private static JsonObject serverInfo(long id) {
        // Reads the backend's own view of the account, independent of what the app has saved.
        return JsonParser.parseString(BackendServer.post(id, "user/inf", "{}")).getAsJsonObject().getAsJsonObject("data");
    }

    private static boolean logsIn(String phone, String password) {
        // A backend login with the given phone under area 84, true when the reply carries code
        // 200.
        return BackendServer.post(0, "login", "{\"area\":\"84\",\"phone\":\"" + phone + "\",\"passWord\":\"" + password
                + "\",\"type\":1}").contains("\"code\":200");
    }

    /** A saved login of a user who signed up with Google, so has no phone and no passwords; returns the id. */
    private static long googleUser(String idToken) {
        JsonObject data = JsonParser.parseString(BackendServer.post(0, "auth/google", "{\"idToken\":\"" + idToken + "\"}"))
                .getAsJsonObject().getAsJsonObject("data");
        // The backend reply is saved the way a login would save it, so the next launch treats this
        // user as signed in.
        LoginLogic.saveUserLoginToken(data.get("token").getAsString());
        LoginLogic.saveUserLoginIMToken(data.get("imToken").getAsString());
        LoginLogic.saveUserID(data.get("id").getAsString());
        LoginLogic.saveUserLoginInfo(data.toString());
        // The id comes back as a number so it can be compared with the backend's lookups.
        return data.get("id").getAsLong();
    }

    @Test
    public void thirdPartyUserBindsAPhoneBeforeWithdrawing() {
        long id = googleUser("google-ann");
        Activity main = mine();
        // The dialog showing before the tap is noted, so the wait below only ends once a different
        // dialog appears.
        Dialog before = ShadowDialog.getLatestDialog();
        main.findViewById(R.id.rl_mine_withdraw).performClick();
        assertTrue(AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != before));
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_go_setting).performClick();
        Activity bind = AppHost.follow();
        assertTrue(bind instanceof ThirdBindActivity);
        // The payment password fields become visible after the screen loads, and are filled in
        // below.
        assertTrue(AppHost.runUntil(() -> bind.findViewById(R.id.ll_area_pay).getVisibility() == android.view.View.VISIBLE));
        type(bind, R.id.pay_phone_et, "911000007");
        // The code is requested only after the phone is typed, so it is sent to that number.
        bind.findViewById(R.id.set_password_ver_code_countdown).performClick();
        assertTrue(AppHost.runUntil(() -> !text(bind, R.id.set_password_ver_code_et).isEmpty()));
        type(bind, R.id.et_new_password, "login777");
        type(bind, R.id.et_new_password_again, "login777");
        type(bind, R.id.et_new_password_pay, "777777");
        type(bind, R.id.et_new_password_again_pay, "777777");
        bind.findViewById(R.id.sb_confirm_set_password).performClick();
        assertTrue(finishes(bind));
        // The new number now points to the same account, and that account accepts the new login
        // password.
        assertEquals(id, BackendServer.userIdByPhone("84", "911000007"));
        assertTrue(logsIn("911000007", "login777"));
        assertTrue(serverInfo(id).get("setTransPassword").getAsBoolean());
    }

    @Test
    public void phonelessAccountBindsItsPhoneOnTheProfileWithTheSmsCode() {
        long id = googleUser("google-bo");
        // An avatar is set on the backend first, and the saved login info is refreshed from the
        // backend so the profile screen starts with it.
        BackendServer.post(id, "user/modifyInfo", "{\"avatorimg\":\"file:///bo.jpg\"}");
        LoginLogic.saveUserLoginInfo(serverInfo(id).toString());
        Activity profile = open(settingsRow(R.id.sb_setting_safe), R.id.sb_safe_phone);
        // The screen fills its area code after it opens; typing the phone before then would race
        // it.
        assertTrue(AppHost.runUntil(() -> !((PersonalFileActivity) profile).areaCode.isEmpty()));
        type(profile, R.id.file_phone_et, "911000030");
        profile.findViewById(R.id.sb_confirm_file).performClick();
        // Confirming before a code has been fetched stops on a local check with that hint, and
        // nothing is sent.
        assertEquals(profile.getString(R.string.s_user_reset_name_hint4), toast());
        profile.findViewById(R.id.file_ver_code_countdown).performClick();
        assertTrue(AppHost.runUntil(() -> !text(profile, R.id.file_ver_code_et).isEmpty()));
        profile.findViewById(R.id.sb_confirm_file).performClick();
        assertTrue(finishes(profile));
        // The code the screen filled in is accepted, and the number is bound to this account.
        assertEquals(id, BackendServer.userIdByPhone("84", "911000030"));
    }

    @Test
    public void loginPasswordIsChangedFromAccountSecurity() {
        AppHost.signedIn("911000008", "Ben");
        Activity safe = settingsRow(R.id.sb_setting_safe);
        Activity screen = open(safe, R.id.sb_safe_login_password);
        type(screen, R.id.et_new_password, "fresh888");
        type(screen, R.id.et_new_password_again, "fresh888");
        screen.findViewById(R.id.sb_confirm_set_password).performClick();
        assertTrue(finishes(screen));
        assertTrue(logsIn("911000008", "fresh888"));
        // The old password, the one signedIn set up, no longer logs in.
        assertFalse(logsIn("911000008", "pass1234"));
    }

    @Test
    public void payPasswordIsSetFromAccountSecurity() {
        long id = AppHost.signedIn("911000009", "Cai");
        Activity screen = open(settingsRow(R.id.sb_setting_safe), R.id.sb_safe_pay_password);
        type(screen, R.id.et_new_password, "909090");
        type(screen, R.id.et_new_password_again, "909090");
        screen.findViewById(R.id.sb_confirm_set_password).performClick();
        assertTrue(finishes(screen));
        assertTrue(serverInfo(id).get("setTransPassword").getAsBoolean());
        // The flag is updated in the locally saved login info too, not only on the server.
        assertTrue(LoginLogic.getUserLoginInfo().contains("\"setTransPassword\":true"));
    }

    @Test
    public void avatarAndNicknameAreEditedFromTheProfileHeader() throws Exception {
        long id = AppHost.signedIn("911000010", "Dan");
        AppHost.allow(Manifest.permission.READ_MEDIA_IMAGES);
        Activity profile = open(mine(), R.id.rl_mine_head);
        type(profile, R.id.et_person_nickname, "Daniel");
        File picture = new File(profile.getCacheDir(), "me.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // The file's content does not matter here: it is uploaded as it is and only its name
            // is checked.
            out.write(new byte[] {1, 2, 3});
        }
        profile.findViewById(R.id.iv_person_file_avatar).performClick();
        // The album answers with the picture the user picked; the crop screen answers for itself.
        Intent album = shadowOf(profile).getNextStartedActivityForResult().intent;
        // The album's reply is the picked path in the imageList extra, and it arrives with
        // RESULT_OK.
        shadowOf(profile).receiveResult(album, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("imageList", new ArrayList<>(Collections.singletonList(picture.getPath()))));
        Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
        // The crop screen really runs, and whatever result it sets is handed back to the profile.
        Activity cropScreen = AppHost.start(crop);
        shadowOf(profile).receiveResult(crop, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());
        // The picture goes up to the IM file store; the profile is saved with its address.
        assertTrue(AppHost.runUntil(() -> ((PersonalFileActivity) profile).imageUrl.endsWith("me.jpg")));
        profile.findViewById(R.id.sb_confirm_file).performClick();
        assertTrue(finishes(profile));
        JsonObject info = serverInfo(id);
        assertEquals("Daniel", info.get("nickname").getAsString());
        // The avatar saved on the backend is exactly the address from the upload.
        assertEquals(((PersonalFileActivity) profile).imageUrl, info.get("avatorimg").getAsString());
    }

    @Test
    public void onlineStatusIsHiddenFromPrivacy() {
        long id = AppHost.signedIn("911000012", "Eve");
        Activity status = open(settingsRow(R.id.sb_setting_privacy), R.id.sb_private_online);
        // With nothing changed, the status screen starts with its "all" option checked.
        assertTrue(((android.widget.CheckBox) status.findViewById(R.id.cb_status_all)).isChecked());
        status.findViewById(R.id.sb_status_hide).performClick();
        // Hiding the status changes only lookOnline; lookPhone keeps its value of 0.
        assertTrue(AppHost.runUntil(() -> serverInfo(id).get("lookOnline").getAsInt() == 2));
        assertEquals(0, serverInfo(id).get("lookPhone").getAsInt());
    }

    @Test
    public void accountIsDeletedOnlyOnceTheUserConfirms() {
        AppHost.signedIn("911000014", "Fay");
        String token = LoginLogic.getUserLoginToken();
        Activity settings = open(mine(), R.id.rl_mine_setting);
        settings.findViewById(R.id.sb_setting_delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming before the box is ticked is refused with a toast, and the account stays.
        dialog.findViewById(R.id.rl_delete_confirm).performClick();
        assertEquals(settings.getString(R.string.s_setting_delete_account_hint2), toast());
        dialog.findViewById(R.id.cb_delete_select).performClick();
        dialog.findViewById(R.id.rl_delete_confirm).performClick();
        Activity login = AppHost.follow();
        assertTrue(login instanceof IMLoginActivity);
        // Once the delete is confirmed, the old token is no longer known, the password no longer
        // logs in and the saved token is cleared.
        assertEquals(0, BackendServer.userIdByToken(token));
        assertFalse(logsIn("911000014", "pass1234"));
        assertEquals("", LoginLogic.getUserLoginToken());
    }

    @Test
    public void logOutEndsTheSessionAndShowsTheLoginScreen() {
        AppHost.signedIn("911000015", "Gus");
        String token = LoginLogic.getUserLoginToken();
        Activity main = mine();
        Activity settings = open(main, R.id.rl_mine_setting);
        Activity login = open(settings, R.id.sb_setting_logout);
        assertTrue(login instanceof IMLoginActivity);
        // Both screens behind the login screen have to finish, so Back cannot return to them.
        assertTrue(main.isFinishing() && settings.isFinishing());
        assertEquals("", LoginLogic.getUserLoginToken());
        assertEquals("", LoginLogic.getUserLoginIMToken());
        assertEquals("", LoginLogic.getUserID());
        assertEquals("", LoginLogic.getUserLoginInfo());
        // The IM client's user is cleared as well as the four saved values.
        assertEquals("", OpenIMClient.getInstance().getLoginUserID());
        assertEquals(0, BackendServer.userIdByToken(token));
        // Logging out ends the session only: the old token is invalid, yet the account still logs
        // in, unlike a deleted one.
        assertTrue(logsIn("911000015", "pass1234"));
    }

    // ------------------------------------------------------------------------------------------------- rules

    @Test
    public void passwordsAreCheckedBeforeAndByTheServer() {
        AppHost.signedIn("911000020", "Hal");
        Activity screen = open(settingsRow(R.id.sb_setting_safe), R.id.sb_safe_login_password);
        screen.findViewById(R.id.sb_confirm_set_password).performClick();
        // These checks show their message in the hint view on the screen, not as a toast.
        assertEquals(screen.getString(R.string.s_password_hint), text(screen, R.id.tv_set_password_hint));
        type(screen, R.id.et_new_password, "abc");
        screen.findViewById(R.id.sb_confirm_set_password).performClick();
        assertEquals(screen.getString(R.string.s_password_again_hint), text(screen, R.id.tv_set_password_hint));
        type(screen, R.id.et_new_password_again, "abd");
        screen.findViewById(R.id.sb_confirm_set_password).performClick();
        assertEquals(screen.getString(R.string.s_password_fail_hint), text(screen, R.id.tv_set_password_hint));
        // Matching but too short: the server refuses, the hint shows why and the screen stays.
        type(screen, R.id.et_new_password_again, "abc");
        screen.findViewById(R.id.sb_confirm_set_password).performClick();
        // The server's reason, which mentions a length of 6, replaces the local hint.
        assertTrue(AppHost.runUntil(() -> text(screen, R.id.tv_set_password_hint).contains("6")));
        // Waits two and a half seconds with nothing to wait for, giving a wrongly finishing screen
        // time to finish before the check below.
        AppHost.runUntil(() -> false, 2_500);
        assertFalse(screen.isFinishing());
        // The refused change left the old password in place.
        assertTrue(logsIn("911000020", "pass1234"));
    }

    @Test
    public void payPasswordChangeTakesTheSmsCodeAndCountsDown() {
        long id = AppHost.signedIn("911000021", "Ida");
        // A payment password already exists on the backend, and the saved info is refreshed to
        // match, so changing it needs an SMS code.
        BackendServer.post(id, "user/changeTransPassWord", "{\"password\":\"111111\",\"agPassword\":\"111111\",\"type\":1}");
        LoginLogic.saveUserLoginInfo(serverInfo(id).toString());
        Activity screen = open(settingsRow(R.id.sb_setting_safe), R.id.sb_safe_pay_password);
        type(screen, R.id.et_new_password, "222222");
        type(screen, R.id.et_new_password_again, "222222");
        screen.findViewById(R.id.sb_confirm_set_password).performClick();
        // The first confirm asks for a code, and the hint is what shows that it did.
        assertTrue(AppHost.runUntil(() -> !text(screen, R.id.tv_set_password_hint).isEmpty()));
        TextView countdown = screen.findViewById(R.id.set_password_ver_code_countdown);
        // The label is kept so its return after the countdown can be checked.
        String label = countdown.getText().toString();
        countdown.performClick();
        assertTrue(AppHost.runUntil(() -> !text(screen, R.id.set_password_ver_code_et).isEmpty()));
        // The code filled in is the one the backend last issued for this number.
        assertEquals(BackendServer.lastCode("84", "911000021", 4), text(screen, R.id.set_password_ver_code_et));
        assertFalse(countdown.isEnabled());
        assertEquals("59" + screen.getString(R.string.s_login_verifyCode_countdown), countdown.getText().toString());
        // The countdown runs to its end on its own, and the button is usable again with its first
        // label.
        assertTrue(AppHost.runUntil(countdown::isEnabled));
        assertEquals(label, countdown.getText().toString());
        // The same confirm now carries the code and goes through.
        screen.findViewById(R.id.sb_confirm_set_password).performClick();
        assertTrue(finishes(screen));
    }
}
