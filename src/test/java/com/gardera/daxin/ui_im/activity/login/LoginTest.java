/*
 * Drives the login screen end to end against in-process stub servers: BackendServer accounts are
 * seeded, the app is launched through AppHost, and fields are filled and buttons tapped as a user
 * would. Each test then waits on the main loop with AppHost.runUntil for a toast, a filled field
 * or the next screen, and checks the outcome on both sides: the local login state in LoginLogic
 * and the session the IM stub sees. The saved-preference stores are static, so setUp empties them
 * before every test, and endRequests stops outstanding requests after it. Update-dialog, captcha
 * and phone-check behaviour are switched on through BackendServer before the screen opens.
 */
package com.gardera.daxin.ui_im.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.gardera.daxin.AppHost;
import com.gardera.daxin.AppTest;
import com.gardera.daxin.R;
import com.gardera.daxin.ui_im.activity.MainActivity;
import com.gardera.daxin.ui_im.dialog.VerifyDialog;
import com.gardera.daxin.ui_im.logic.LoginLogic;
import com.gardera.daxin.widget.IMCountdownView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stub.backend.BackendServer;
import stub.im.ImServer;

/** Logging in and registering from the login screen the launcher reaches. */
public class LoginTest extends AppTest {

    @Before
    public void setUp() {
        // Servers start before any launch, since loginScreen fetches the area list from the
        // backend straight away.
        AppHost.startServers();
        AppHost.allow(Manifest.permission.POST_NOTIFICATIONS);
        // SPUtils keeps its stores in static fields: the last test's login would still be saved.
        SPUtils.getInstance("").clear();
        // The "update" store is emptied as well as the default one, so every test sees the update
        // check from the same starting state.
        SPUtils.getInstance("update").clear();
    }

    @After
    public void endRequests() {
        // Stopping requests here keeps a reply that is still in flight from landing in the next
        // test's app.
        AppHost.stopRequests();
    }

    private static IMLoginActivity loginScreen() {
        // Each call launches the app again, so a test that calls this twice gets a second login
        // screen, as the update-dialog test relies on.
        AppHost.launch();
        IMLoginActivity login = (IMLoginActivity) AppHost.follow();
        // Typing before the four area entries arrive would race the list load; the wait makes the
        // area picker usable.
        AppHost.runUntil(() -> IMLoginActivity.getAreaList(login).size() == 4);
        return login;
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A tap; the @SingleClick guard wants time between two taps on one view. */
    private static void tap(Activity a, int id) {
        // Every tap, the first included, moves the clock two seconds first, so a repeated tap on
        // the submit button counts as a new tap and its toast can be checked again.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        a.findViewById(id).performClick();
    }

    private static String toast() {
        // Reads the text of the latest toast from its TextView, or null when no toast has been
        // shown yet.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    private static boolean toastShows(String text) {
        // Waits on the main loop rather than reading once, because these toasts carry the server's
        // reply and only appear after the request returns.
        return AppHost.runUntil(() -> text.equals(toast()));
    }

    @Test
    public void passwordLoginReachesMainScreen() {
        long id = BackendServer.createUser("84", "912345678", "secret12", "Ann");
        IMLoginActivity login = loginScreen();
        type(login, R.id.login_phone_et, "912345678");
        type(login, R.id.login_input_password_et, "secret12");
        // Submitting with the password form, the screen's starting mode, sends the phone and
        // password to the backend.
        tap(login, R.id.login_submit_sb);
        Activity main = AppHost.follow();
        assertTrue(main instanceof MainActivity);
        // A password login opens the main screen with index 2; registration passes 1 and a restart
        // passes 0.
        assertEquals(2, main.getIntent().getIntExtra("index", -1));
        assertEquals(String.valueOf(id), LoginLogic.getUserID());
        assertEquals(String.valueOf(id), ImServer.getConnectedUserID());
        // The login screen has to finish, or Back on the main screen would return to it.
        assertTrue(login.isFinishing());
    }

    @Test
    public void codeLoginFillsTheSentCodeAndCountsDown() {
        long id = BackendServer.createUser("84", "912345678", "secret12", "Ann");
        IMLoginActivity login = loginScreen();
        // This switches the form from password to verification code.
        tap(login, R.id.login_login_mode_tv);
        type(login, R.id.login_phone_et, "912345678");
        tap(login, R.id.login_input_ver_code_countdown);
        assertTrue(AppHost.runUntil(() -> !text(login, R.id.login_input_ver_code_et).isEmpty()));
        // The filled code has to be the one the backend last issued for this number, not just any
        // text.
        assertEquals(BackendServer.lastCode("84", "912345678", 1), text(login, R.id.login_input_ver_code_et));
        // The countdown is still running after the code has arrived.
        assertTrue(IMLoginActivity.getVerCodeCountdown(login).isRunning());
        tap(login, R.id.login_submit_sb);
        assertTrue(AppHost.follow() instanceof MainActivity);
        assertEquals(String.valueOf(id), LoginLogic.getUserID());
    }

    @Test
    public void registerLeadsToProfileScreen() {
        long inviter = BackendServer.createUser("84", "911111111", "secret12", "Bob");
        // The inviter's own invitation code is read from the backend's user info, the same reply
        // the app receives.
        String remcode = com.google.gson.JsonParser.parseString(BackendServer.post(inviter, "user/inf", "{}"))
                .getAsJsonObject().getAsJsonObject("data").get("remcode").getAsString();
        IMLoginActivity login = loginScreen();
        tap(login, R.id.login_go_register_tv);
        type(login, R.id.login_phone_et, "922222222");
        tap(login, R.id.login_input_ver_code_countdown);
        assertTrue(AppHost.runUntil(() -> !text(login, R.id.login_input_ver_code_et).isEmpty()));
        // An unknown invitation code is refused by the server, and its message comes back as a
        // toast.
        type(login, R.id.register_inviteCode_et, "nobody");
        tap(login, R.id.login_submit_sb);
        assertTrue(toastShows("The invitation code is not valid"));
        type(login, R.id.register_inviteCode_et, remcode);
        tap(login, R.id.login_submit_sb);
        Activity next = AppHost.follow();
        // A new account goes on to complete its profile rather than to the main screen.
        assertTrue(next instanceof RegisterModifyActivity);
        long id = BackendServer.userIdByPhone("84", "922222222");
        assertEquals(String.valueOf(id), LoginLogic.getUserID());
        assertEquals(String.valueOf(id), ImServer.getConnectedUserID());
    }

    @Test
    public void wrongPasswordShowsTheServerMessage() {
        BackendServer.createUser("84", "912345678", "secret12", "Ann");
        IMLoginActivity login = loginScreen();
        type(login, R.id.login_phone_et, "912345678");
        type(login, R.id.login_input_password_et, "wrong1");
        tap(login, R.id.login_submit_sb);
        assertTrue(toastShows("Wrong phone number or password"));
        // A refused login leaves no token saved.
        assertEquals("", LoginLogic.getUserLoginToken());
    }

    @Test
    public void emptyFieldsAreRefusedBeforeAnyRequest() {
        IMLoginActivity login = loginScreen();
        // Each refusal below is read right after the tap with no wait, which shows the check runs
        // on the device before anything is sent.
        tap(login, R.id.login_submit_sb);
        assertEquals(login.getString(R.string.s_login_input_phone), toast());
        type(login, R.id.login_phone_et, "912345678");
        tap(login, R.id.login_submit_sb);
        assertEquals(login.getString(R.string.s_login_input_password), toast());
        // After switching to code mode the password is no longer required, but the missing code
        // is.
        tap(login, R.id.login_login_mode_tv);
        tap(login, R.id.login_submit_sb);
        assertEquals(login.getString(R.string.s_login_input_verifyCode), toast());
    }

    @Test
    public void privacyAndTermsOpenOnTheH5Domain() {
        IMLoginActivity login = loginScreen();
        tap(login, R.id.register_agreement_one_tv);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView web = dialog.findViewById(R.id.wv_browser_view);
        // The address is built from the backend's host, so the page follows whatever server the
        // app talks to.
        assertEquals("https://" + BackendServer.getAddress() + "/proto/PrivacyPolicy02.html?", shadowOf(web).getLastLoadedUrl());
        dialog.dismiss();
        // The first dialog is dismissed so the next latest dialog is the terms page and not the
        // privacy one again.
        tap(login, R.id.register_agreement_two_tv);
        web = ShadowDialog.getLatestDialog().findViewById(R.id.wv_browser_view);
        assertEquals("https://" + BackendServer.getAddress() + "/proto/TermsofService02.html?", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void captchaSwitchAsksTheVerifyPageFirst() throws Exception {
        BackendServer.createUser("84", "912345678", "secret12", "Ann");
        // With this flag set on the backend, a code request is expected to show the captcha page
        // before any code is sent.
        BackendServer.setRobotValidate(1);
        IMLoginActivity login = loginScreen();
        tap(login, R.id.login_login_mode_tv);
        type(login, R.id.login_phone_et, "912345678");
        tap(login, R.id.login_input_ver_code_countdown);
        assertTrue(AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != null));
        Dialog verify = ShadowDialog.getLatestDialog();
        // No code exists yet, so the request waits until the captcha has passed.
        assertNull(BackendServer.lastCode("84", "912345678", 1));
        // The captcha page reports success through its JavaScript bridge, on the bridge's thread.
        Object bridge = shadowOf((WebView) verify.findViewById(R.id.web_content)).getJavascriptInterface("AndroidCaptchaInterface");
        Thread page = new Thread(() -> ((VerifyDialog.Builder.AndroidCaptchaInterface) bridge).onCaptchaSuccess("captcha-passed"));
        page.start();
        // Joining makes sure the bridge call has returned before the main loop is polled for its
        // result.
        page.join();
        assertTrue(AppHost.runUntil(() -> !text(login, R.id.login_input_ver_code_et).isEmpty()));
        assertEquals(BackendServer.lastCode("84", "912345678", 1), text(login, R.id.login_input_ver_code_et));
        // Once the captcha has passed, the dialog closes by itself.
        assertTrue(!verify.isShowing());
    }

    @Test
    public void phoneLengthCheckAndCountdownRules() {
        // The backend is told to check phone numbers, and a five-digit number is then refused with
        // the app's phone error text.
        BackendServer.setPhoneValidate(1);
        BackendServer.createUser("84", "912345678", "secret12", "Ann");
        IMLoginActivity login = loginScreen();
        tap(login, R.id.login_login_mode_tv);
        type(login, R.id.login_phone_et, "91234");
        tap(login, R.id.login_input_ver_code_countdown);
        assertTrue(toastShows(login.getString(R.string.common_phone_input_error)));
        type(login, R.id.login_phone_et, "912345678");
        tap(login, R.id.login_input_ver_code_countdown);
        assertTrue(AppHost.runUntil(() -> !text(login, R.id.login_input_ver_code_et).isEmpty()));
        IMCountdownView countdown = IMLoginActivity.getVerCodeCountdown(login);
        // The first label after a successful request is 59s, and the button cannot be pressed
        // while the countdown runs.
        assertEquals("59s", countdown.getText().toString());
        assertTrue(!countdown.isEnabled());
        // Back to the password form: the running countdown stops and its button comes back.
        tap(login, R.id.login_login_mode_tv);
        assertEquals(login.getString(R.string.s_login_stop_countdown), toast());
        assertTrue(countdown.isEnabled() && !countdown.isRunning());
        // Stopping the countdown puts back the original button label.
        assertEquals("Get code", countdown.getText().toString());
    }

    @Test
    public void theChosenAreaCodeIsTheOneSent() {
        // The account lives under area 63, so a login under the picker's default area fails until
        // the picker is switched.
        BackendServer.createUser("63", "912345678", "secret12", "Ann");
        IMLoginActivity login = loginScreen();
        type(login, R.id.login_phone_et, "912345678");
        type(login, R.id.login_input_password_et, "secret12");
        tap(login, R.id.login_submit_sb);
        assertTrue(toastShows("Wrong phone number or password"));
        // Only the picker changes; the phone and password fields keep what was typed, so the
        // second submit differs in area alone.
        IMLoginActivity.getCountryCodePicker(login).setCountryForPhoneCode(63);
        tap(login, R.id.login_submit_sb);
        assertTrue(AppHost.follow() instanceof MainActivity);
    }

    @Test
    public void aRestartWithTheSavedLoginSkipsTheLoginScreen() {
        BackendServer.createUser("84", "912345678", "secret12", "Ann");
        IMLoginActivity login = loginScreen();
        type(login, R.id.login_phone_et, "912345678");
        type(login, R.id.login_input_password_et, "secret12");
        tap(login, R.id.login_submit_sb);
        assertTrue(AppHost.follow() instanceof MainActivity);
        // The second launch relies on the login saved by the first; setUp clears it only between
        // tests.
        AppHost.launch();
        Activity next = AppHost.follow();
        assertTrue(next instanceof MainActivity);
        // A launch with a saved login opens the main screen with index 0.
        assertEquals(0, next.getIntent().getIntExtra("index", -1));
    }

    @Test
    public void aForcedUpdateCanOnlyGoToTheStore() throws Exception {
        // The backend announces version 1.0.2, which the app takes as an update it must install.
        BackendServer.setForceUpdate(1, "1.0.2");
        // The device's store app opens the store page.
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity");
        // Registering an activity for https views lets the store intent resolve, so the dialog can
        // start it.
        shadowOf(AppHost.application().getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("https");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(AppHost.application().getPackageManager()).addIntentFilterForActivity(store, filter);

        IMLoginActivity login = loginScreen();
        Dialog update = ShadowDialog.getLatestDialog();
        // The close icon is hidden once the update details load, so the dialog has no way out
        // except the store.
        assertTrue(AppHost.runUntil(() -> update.findViewById(R.id.dialog_close_iv).getVisibility() == View.GONE));
        update.findViewById(R.id.sb_confirm_update).performClick();
        Intent opened = shadowOf(AppHost.application()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.gardera.daxin", opened.getDataString());
        // After the store opens, the dialog is still showing, so the user cannot get past it.
        assertTrue(update.isShowing());
    }

    @Test
    public void aNewerVersionIsOfferedUntilTheUserClosesIt() {
        // The same version is announced, but this time closing the dialog is allowed.
        BackendServer.setForceUpdate(0, "1.0.2");
        loginScreen();
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update != null && update.isShowing());
        TextView title = update.findViewById(R.id.tv_update_title);
        assertTrue(AppHost.runUntil(() -> title.getText().toString().contains("1.0.2")));
        update.findViewById(R.id.dialog_close_iv).performClick();
        assertFalse(update.isShowing());

        loginScreen();
        // The second login screen shows no new dialog: the latest dialog is still the one closed
        // above.
        assertSame(update, ShadowDialog.getLatestDialog());
    }
}
