/*
 * Tests changing the username and the app language, both reached from the fourth bottom-navigation
 * item. Each test first saves a signed-in user, because the launch inside fromMine and the
 * language test expects a saved login. The helpers chain screens through AppHost.follow, which
 * returns the next started activity. The backend's own state is checked by posting to "user/inf"
 * as that user, alongside what the screens show. chooseLanguage also checks that a language change
 * restarts through the splash and closes every earlier screen.
 */
package com.gardera.daxin.ui_im.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.gardera.daxin.AppHost;
import com.gardera.daxin.AppTest;
import com.gardera.daxin.R;
import com.gardera.daxin.ui_im.activity.SplashActivity;
import com.gardera.daxin.widget.ConstraintBottomNavView;
import com.google.gson.JsonParser;
import com.hjq.language.MultiLanguages;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;

/** The username and the language, reached from the "Me" tab. */
public class AccountScreensTest extends AppTest {

    @Before
    public void setUp() {
        AppHost.startServers();
        AppHost.allow(Manifest.permission.POST_NOTIFICATIONS);
    }

    /** Launches the app with the saved login, opens the "Me" tab and taps the view; returns the screen it opened. */
    private static Activity fromMine(int viewId) {
        AppHost.launch();
        Activity main = AppHost.follow();
        ((ConstraintBottomNavView) main.findViewById(R.id.rv_main_navigation)).getNavItemView(3).performClick();
        // The tab's content is not there right after the tap, so the test polls until the wanted
        // view exists before clicking it.
        assertTrue(AppHost.runUntil(() -> main.findViewById(viewId) != null));
        main.findViewById(viewId).performClick();
        // The returned activity is the one the click started, not the main screen.
        return AppHost.follow();
    }

    @Test
    public void usernameIsChangedFromTheIdOnTheProfileHeader() {
        // Returns the backend user id, which the direct posts below use to act as this user.
        long id = AppHost.signedIn("912000011", "Ann");
        Activity screen = fromMine(R.id.tv_mine_id);
        TextView name = screen.findViewById(R.id.et_user_reset_name);
        // The field opens prefilled with the imCode the server currently holds for this user.
        assertEquals(JsonParser.parseString(BackendServer.post(id, "user/inf", "{}")).getAsJsonObject()
                .getAsJsonObject("data").get("imCode").getAsString(), name.getText().toString());
        name.setText("ann_2024");
        screen.findViewById(R.id.btn_name_reset_commit).performClick();
        // The screen closes only after the commit completes, so waiting for it to finish orders
        // the server check below after the change.
        assertTrue(AppHost.runUntil(screen::isFinishing));
        assertTrue(BackendServer.post(id, "user/inf", "{}").contains("\"imCode\":\"ann_2024\""));
    }

    @Test
    public void usernameMustBeGivenAndFreeAndTheDoneKeySendsIt() {
        // A second account claims "taken_name" first, so the later attempt collides with it.
        long other = BackendServer.createUser("84", "912000012", "pass1234", "Taken");
        BackendServer.post(other, "user/changeImCode", "{\"imCode\":\"taken_name\"}");
        long id = AppHost.signedIn("912000014", "Cy");
        Activity screen = fromMine(R.id.tv_mine_id);
        TextView name = screen.findViewById(R.id.et_user_reset_name);
        name.setText("");
        // The Done key on the keyboard submits the same way as the commit button.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // An empty name is refused on the spot with the hint text as a toast.
        assertEquals(screen.getString(R.string.s_user_reset_name_hint),
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        // The test remembers the current dialog so that the poll below can tell when a new one has
        // opened for the request.
        Dialog before = ShadowDialog.getLatestDialog();
        name.setText("taken_name");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != before));
        // The new dialog closes when the request fails; the screen stays open and the server keeps
        // the old name.
        assertTrue(AppHost.runUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
        assertFalse(screen.isFinishing());
        assertFalse(BackendServer.post(id, "user/inf", "{}").contains("taken_name"));
    }

    /** Me → Settings → Language → the row; returns the screen the app restarts at after the splash. */
    private static Activity chooseLanguage(Activity main, int rowId) {
        Activity settings = open(main, R.id.rl_mine_setting);
        Activity language = open(settings, R.id.sb_setting_language);
        // Tapping a language row restarts the app at the splash screen.
        Activity splash = open(language, rowId);
        assertTrue(splash instanceof SplashActivity);
        // The restart has closed the main, settings and language screens.
        assertTrue(settings.isFinishing() && language.isFinishing() && main.isFinishing());
        // Follows past the splash to the screen the app lands on.
        return AppHost.follow();
    }

    /** The "Me" tab's text on its Settings row. */
    private static String settingsRow(Activity main) {
        ((ConstraintBottomNavView) main.findViewById(R.id.rv_main_navigation)).getNavItemView(3).performClick();
        assertTrue(AppHost.runUntil(() -> main.findViewById(R.id.rl_mine_setting) != null));
        // The label is the first child of the Settings row.
        return ((TextView) ((ViewGroup) main.findViewById(R.id.rl_mine_setting)).getChildAt(0)).getText().toString();
    }

    private static Activity open(Activity screen, int viewId) {
        screen.findViewById(viewId).performClick();
        return AppHost.follow();
    }

    @Test
    public void chosenLanguageShowsOnTheScreensAfterTheRestart() {
        AppHost.signedIn("912000013", "Bao");
        AppHost.launch();
        Activity main = AppHost.follow();
        // The user starts in English.
        assertEquals("Settings", settingsRow(main));
        Activity vietnamese = chooseLanguage(main, R.id.sb_language_vi);
        assertEquals("Cài đặt", settingsRow(vietnamese));
        assertEquals("vi", MultiLanguages.getAppLanguage(vietnamese).getLanguage());
        // The application context also returns the Vietnamese string, so the change applies to the
        // whole app and not only to the screen.
        assertEquals("Cài đặt", AppHost.application().getString(R.string.s_mine_item_setting));
        // Switches back from the restarted screen, which is a fresh main activity.
        Activity english = chooseLanguage(vietnamese, R.id.sb_language_en);
        assertEquals("Settings", settingsRow(english));
        assertEquals("en", MultiLanguages.getAppLanguage(english).getLanguage());
    }
}
