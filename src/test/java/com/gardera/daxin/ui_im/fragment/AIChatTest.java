/*
 * Tests of the AI tab: questions and their answers, the picture, text, voice and picture-analysis
 * modes, the local history of sessions, reporting an answer, and the refusal of empty or
 * overlapping questions. aiTab launches the app with the saved login and clicks the centre of the
 * navigation to reach the AI page. A session is a child fragment tagged "AI_answer" on that page.
 * ask, mode and reopen first leave any open session and then wait in opens for a new, resumed
 * fragment under that tag. rows flattens a session's adapter data into strings, and answer waits
 * for a given count of AI rows with no thinking row left. Replies come from the stub backend,
 * whose fixed texts the assertions match.
 */
package com.gardera.daxin.ui_im.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.gardera.daxin.AppHost;
import com.gardera.daxin.AppTest;
import com.gardera.daxin.R;
import com.gardera.daxin.http.api_im.AIChatApi;
import com.gardera.daxin.ui_im.DB.DatabaseHelper;
import com.gardera.daxin.ui_im.activity.MainActivity;
import com.gardera.daxin.widget.ConstraintBottomNavView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stub.backend.BackendServer;

/** The AI tab, talking to the AI in its modes with a local history, reporting an answer. */
public class AIChatTest extends AppTest {

    /**
     * The stub server's reply to "How are you?", which quotes the question and counts its three
     * words.
     */
    private static final String ANSWER = "You asked: \"How are you?\" (3 word(s)). I am the test server's assistant"
            + " and can only repeat it.";

    /**
     * The signed-in user's ID appears in the expected feedback line and selects the per-user
     * database that the last test edits.
     */
    private long user;

    @Before
    public void setUp() {
        AppHost.startServers();
        AppHost.allow(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.READ_MEDIA_IMAGES);
        user = AppHost.signedIn("911300001", "Ann");
    }

    /** Launches the app with the saved login and opens the AI page from the centre of the navigation. */
    private static AIMainFragment aiTab() {
        // AppHost.follow returns the activity the launch started.
        AppHost.launch();
        Activity main = AppHost.follow();
        ((ConstraintBottomNavView) main.findViewById(R.id.rv_main_navigation)).getCenterContainer().performClick();
        // The click is expected to add the AI page to the activity's fragments; if it did not, the
        // test fails here instead of with a null later.
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof AIMainFragment) {
                return (AIMainFragment) f;
            }
        }
        throw new AssertionError("no AI page");
    }

    private static <V extends View> V view(Fragment fragment, int id) {
        // The result is cast to whatever view type the caller assigns it to, so a wrong id or type
        // fails at the call site.
        return fragment.requireView().findViewById(id);
    }

    private static void type(Fragment fragment, int id, String text) {
        ((TextView) view(fragment, id)).setText(text);
    }

    /** Does what opens an AI session over the page and returns the session, once it shows. */
    private static AIFragment opens(AIMainFragment page, Runnable action) {
        // The fragment already under the tag is remembered so that a stale session is not taken as
        // the newly opened one.
        Fragment before = page.getChildFragmentManager().findFragmentByTag("AI_answer");
        action.run();
        AIFragment[] chat = new AIFragment[1];
        // Waits until the tag names a different fragment than before and that fragment is resumed,
        // so its views and adapter can be used.
        assertTrue(AppHost.runUntil(() -> (chat[0] = (AIFragment) page.getChildFragmentManager()
                .findFragmentByTag("AI_answer")) != null && chat[0] != before && chat[0].isResumed()));
        return chat[0];
    }

    /** Leaves the open session, if any, by its back button. */
    private static void back(AIMainFragment page) {
        Fragment open = page.getChildFragmentManager().findFragmentByTag("AI_answer");
        // Clicks only when the page reports a child showing and a fragment exists under the tag;
        // otherwise there is nothing to leave.
        if (page.isChildFragmentShowing() && open != null) {
            view(open, R.id.iv_ai_back_main).performClick();
        }
    }

    /** Asks the question on the AI page and returns the session it opens. */
    private static AIFragment ask(AIMainFragment page, String question) {
        // Leaves any open session first so the question box of the page itself is the one being
        // typed into.
        back(page);
        type(page, R.id.et_content_ask_ai, question);
        return opens(page, () -> view(page, R.id.iv_send_ai).performClick());
    }

    /** Opens a mode from the page's menu. */
    private static AIFragment mode(AIMainFragment page, int menuId) {
        back(page);
        return opens(page, () -> view(page, menuId).performClick());
    }

    /** Opens the session of that title from the page's history drawer. */
    private static AIFragment reopen(AIMainFragment page, String title) {
        back(page);
        // history opens the drawer and waits a second, so its rows are laid out before row
        // searches them.
        history(page);
        return opens(page, () -> row(view(page, R.id.rv_ask_history), R.id.tv_ai_history_title, title).performClick());
    }

    private static void send(AIFragment chat, String text) {
        type(chat, R.id.et_ai_content, text);
        view(chat, R.id.iv_chat_ai_send).performClick();
    }

    /** The rows of the session as "me: text" and "ai: text"; the thinking row as "...". */
    private static List<String> rows(AIFragment chat) {
        List<String> rows = new ArrayList<>();
        for (AIChatApi.Bean bean : AIFragment.getChatAdapter(chat).getData()) {
            // The thinking row is checked first, so it reads "..." whichever side it belongs to.
            rows.add(bean.isThinking() ? "..." : (bean.isMe() ? "me: " : "ai: ") + bean.getContent());
        }
        return rows;
    }

    private static AIChatApi.Bean answer(AIFragment chat, int answers) {
        // Requires the exact count of AI rows and no thinking placeholder. The last item is then
        // the newest answer, which may also be an error text.
        assertTrue(AppHost.runUntil(() -> rows(chat).stream().filter(r -> r.startsWith("ai: ")).count() == answers
                && !rows(chat).contains("...")));
        List<AIChatApi.Bean> data = AIFragment.getChatAdapter(chat).getData();
        return data.get(data.size() - 1);
    }

    /** The laid-out row of the list that shows the text, or null. */
    private static View row(RecyclerView list, int textId, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            TextView label = child.findViewById(textId);
            // Matching is by prefix, so a truncated history title matches, and an empty text
            // matches the first row that has the label.
            if (label != null && label.getText().toString().startsWith(text)) {
                return child;
            }
        }
        return null;
    }

    /** Opens the page's history drawer and returns the titles it lists. */
    private static List<String> history(AIMainFragment page) {
        view(page, R.id.iv_ai_history).performClick();
        // Gives the drawer a second to open and bind its rows before they are read.
        AppHost.runUntil(() -> false, 1_000);
        RecyclerView list = view(page, R.id.rv_ask_history);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.tv_ai_history_title);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    /** Deletes the session of that title from a history list, confirming the question. */
    private static void delete(RecyclerView history, String title) {
        row(history, R.id.tv_ai_history_title, title).findViewById(R.id.tv_ai_history_delete).performClick();
        // The delete tap is expected to raise a confirmation dialog, which is the latest one
        // shown.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_base_confirm).performClick();
    }

    private static String toast() {
        // Reads the text of the latest toast, whose view the test expects to be a TextView.
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    /** Answers the app's picture chooser with the file, as the chooser would. */
    private static void pick(AIFragment chat, File picture) {
        // The photo button makes the app start its picture chooser for a result, which the shadow
        // records.
        view(chat, R.id.iv_ai_take_photo).performClick();
        Activity main = chat.requireActivity();
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        ArrayList<String> paths = new ArrayList<>();
        paths.add(picture.getPath());
        // Hands the chooser's intent back with RESULT_OK and the path in an "imageList" string
        // list, the shape the app reads.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().putStringArrayListExtra("imageList", paths));
    }

    private static File picture(String name, int width, int height) throws IOException {
        File file = new File(AppHost.application().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank bitmap of the given size is written as a JPEG at quality 80, so the analysis
            // can report its size, for example 64 x 48.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        return file;
    }

    @Test
    public void questionIsAnsweredAndKeptInTheHistoryAfterARestart() throws IOException {
        AIFragment chat = ask(aiTab(), "How are you?");
        assertEquals(ANSWER, answer(chat, 1).getContent());
        AppHost.screenshot(chat.requireActivity(), "ai_answer");

        // A second launch stands in as the restart; the question must still be listed from the
        // local history.
        AIMainFragment restarted = aiTab();
        assertEquals(List.of("How are you?"), history(restarted));
        AIFragment reopened = reopen(restarted, "How are you?");
        assertTrue(AppHost.runUntil(() -> rows(reopened).equals(List.of("me: How are you?", "ai: " + ANSWER))));
    }

    @Test
    public void eachModeAnswersInItsOwnKind() {
        // With status 1 the page offers its mode menu.
        BackendServer.setStatus(1);
        AIMainFragment page = aiTab();
        // Generated pictures and voices are expected to be served by the backend under /files/.
        String files = "http://" + BackendServer.getAddress() + "/files/";

        AIFragment pictures = mode(page, R.id.rl_create_pic);
        send(pictures, "a red cat");
        assertTrue(answer(pictures, 1).getFileUrl().startsWith(files));
        // The picture row is found by its caption, which quotes the prompt.
        View pictureRow = row(view(pictures, R.id.rv_chatDesc), R.id.tv_cdItem_ai_image_text, "Here is a picture of \"a red cat\"");
        assertEquals(View.VISIBLE, pictureRow.findViewById(R.id.iv_cdItem_ai_image).getVisibility());

        AIFragment texts = mode(page, R.id.rl_create_text);
        send(texts, "rain");
        assertTrue(answer(texts, 1).getContent().startsWith("A few lines about rain:\n1. Rain is the topic you gave."));

        // The centre's tools offer the modes too, with or without the menu.
        MainActivity main = (MainActivity) page.requireActivity();
        ((ConstraintBottomNavView) main.findViewById(R.id.rv_main_navigation)).getCenterContainer().performLongClick();
        // A long press on the centre opens a popup of tools, and the voice item is tapped there.
        shadowOf(AppHost.application()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_main_ai_create_voice).performClick();
        AIFragment[] opened = new AIFragment[1];
        // A session opened from the popup is looked up among the activity's fragments, not under
        // the page's tag. The first resumed AIFragment found is captured.
        assertTrue(AppHost.runUntil(() -> main.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof AIFragment && (opened[0] = (AIFragment) f).isResumed())));
        AIFragment voices = opened[0];
        send(voices, "good morning");
        assertTrue(answer(voices, 1).getFileUrl().startsWith(files));
        // The device can play any clip it is given.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        // The empty prefix picks the first row that has a voice caption.
        View voiceRow = row(view(voices, R.id.rv_chatDesc), R.id.tv_cdItem_ai_voice_text, "");
        voiceRow.findViewById(R.id.ll_cdItem_audio_content).performClick();
        ImageView wave = voiceRow.findViewById(R.id.tv_cdItem_audio_status);
        // Playback shows as a running frame animation on the row's status icon.
        assertTrue(AppHost.runUntil(() -> wave.getDrawable() instanceof AnimationDrawable
                && ((AnimationDrawable) wave.getDrawable()).isRunning()));
    }

    @Test
    public void analysingAPictureNeedsAPictureOfAtMost4MB() throws IOException {
        BackendServer.setStatus(1);
        AIFragment chat = mode(aiTab(), R.id.rl_analyze_pic);
        send(chat, "What is this?");
        assertEquals(chat.getString(R.string.s_chat_ai_no_picture_hint), toast());

        File big = new File(AppHost.application().getCacheDir(), "big.jpg");
        try (FileOutputStream out = new FileOutputStream(big)) {
            // 4 × 1024 × 1024 + 1 = 4194305 zero bytes, one byte over the 4 MB limit; the file is
            // no real picture, so the send is refused on size alone.
            out.write(new byte[4 * 1024 * 1024 + 1]);
        }
        pick(chat, big);
        send(chat, "What is this?");
        assertEquals(chat.getString(R.string.s_chat_ai_picture_oversize_hint), toast());
        // Neither refused send added a row to the session.
        assertTrue(rows(chat).isEmpty());

        File small = picture("small.jpg", 64, 48);
        pick(chat, small);
        send(chat, "What is this?");
        assertTrue(answer(chat, 1).getContent().startsWith("The picture is 64 x 48 pixels"));
        // The first item, the user's own row, keeps the local path of the picked picture as its
        // file URL.
        assertEquals(small.getPath(), AIFragment.getChatAdapter(chat).getItem(0).getFileUrl());
    }

    @Test
    public void reportedAnswerNeedsAReasonAndDisappears() {
        AIMainFragment page = aiTab();
        AIFragment chat = ask(page, "How are you?");
        answer(chat, 1);
        // The warning control on the answer's row opens the report dialog.
        row(view(chat, R.id.rv_chatDesc), R.id.tv_cdItem_ai_text, ANSWER).findViewById(R.id.tv_cdItem_warning).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming with no reason chosen is refused with a toast asking for one.
        dialog.findViewById(R.id.rl_confirm).performClick();
        assertEquals(chat.getString(R.string.s_ai_report_reason), toast());
        dialog.findViewById(R.id.sb_reason_other).performClick();
        dialog.findViewById(R.id.rl_confirm).performClick();
        // Choosing "other" also needs written advice before the report can be sent.
        assertEquals(chat.getString(R.string.s_ai_report_reason_other_hint), toast());
        ((TextView) dialog.findViewById(R.id.et_advise)).setText("It only repeats me");
        dialog.findViewById(R.id.rl_confirm).performClick();

        assertTrue(AppHost.runUntil(() -> !rows(chat).contains("ai: " + ANSWER)));
        assertFalse(dialog.isShowing());
        assertEquals("Thank you for your feedback", toast());
        // The backend records feedback as the user ID, a colon and the advice.
        assertEquals(List.of(user + ": It only repeats me"), BackendServer.feedback());
        AIFragment reopened = reopen(page, "How are you?");
        // The removal is kept in the local history, so the reopened session holds only the
        // question.
        assertTrue(AppHost.runUntil(() -> rows(reopened).equals(List.of("me: How are you?"))));
    }

    @Test
    public void emptyQuestionIsNotSent() {
        AIMainFragment page = aiTab();
        // Outside status 1 the page offers no mode menu, only the question box.
        assertTrue(AppHost.runUntil(() -> view(page, R.id.ll_ai_menu).getVisibility() == View.GONE));
        view(page, R.id.iv_send_ai).performClick();
        assertEquals(page.getString(R.string.s_chat_edit_question_empty_hint), toast());
        AppHost.runUntil(() -> false, 500);
        // The empty question opened no session and left nothing in the history.
        assertFalse(page.isChildFragmentShowing());
        assertTrue(history(page).isEmpty());

        AIFragment chat = ask(page, "How are you?");
        answer(chat, 1);
        List<String> before = rows(chat);
        send(chat, "");
        assertEquals(chat.getString(R.string.s_chat_need_edit_text), toast());
        AppHost.runUntil(() -> false, 500);
        // The empty send added no row, not even a thinking one.
        assertEquals(before, rows(chat));
    }

    @Test
    public void oneQuestionAtATimeAndAFailedOneIsKeptAsAnError() {
        AIMainFragment page = aiTab();
        MainActivity main = (MainActivity) page.requireActivity();
        ConstraintBottomNavView navigation = main.findViewById(R.id.rv_main_navigation);
        AIFragment chat = ask(page, "How are you?");
        answer(chat, 1);

        // While this question is unanswered, switching to the chat tab is refused with a busy hint
        // and the AI page stays visible.
        send(chat, "And now?");
        navigation.getNavItemView(MainActivity.TAB_CHAT).performClick();
        assertEquals(main.getString(R.string.s_main_ai_busy_hint), toast());
        assertTrue(page.isVisible());
        assertFalse(main.getChatFragment().isVisible());
        // The second answer arrives after the refused switch.
        answer(chat, 2);

        // With the backend stopped the request fails. The error text, "fail_to_request" string
        // plus ": " plus the reason, is kept as the AI row and also shown as a toast.
        BackendServer.stop();
        send(chat, "Still there?");
        AIChatApi.Bean error = answer(chat, 3);
        assertTrue(error.getContent().startsWith(main.getString(R.string.fail_to_request) + ": "));
        assertEquals(error.getContent(), toast());
        // Once no request is pending, the tab switch goes through.
        navigation.getNavItemView(MainActivity.TAB_CHAT).performClick();
        assertTrue(main.getChatFragment().isVisible());
        assertFalse(page.isVisible());

        navigation.getCenterContainer().performClick();
        AIFragment reopened = reopen(page, "How are you?");
        // Three questions and three replies make six rows; the last pair is the failed exchange,
        // kept as it was shown.
        assertTrue(AppHost.runUntil(() -> rows(reopened).size() == 6));
        assertEquals(List.of("me: Still there?", "ai: " + error.getContent()), rows(reopened).subList(4, 6));
    }

    @Test
    public void historyDropsDeletedSessionsAndThoseUnusedForAWeek() {
        AIMainFragment page = aiTab();
        answer(ask(page, "First question"), 1);
        answer(ask(page, "Second question, a long one"), 1);
        back(page);
        List<String> both = history(page);
        assertEquals(2, both.size());
        // Titles longer than 20 characters are cut: "Second question, a long one" keeps its first
        // 20, "Second question, a l", plus "...". "First question", at 14, stays whole.
        assertTrue(both.containsAll(List.of("First question", "Second question, a l...")));
        delete(view(page, R.id.rv_ask_history), "First question");
        assertTrue(AppHost.runUntil(() -> history(page).equals(List.of("Second question, a l..."))));

        // Deleting the open session from its own history drawer closes it.
        AIFragment second = reopen(page, "Second question, a l...");
        // The open session has its own history button and drawer.
        view(second, R.id.iv_ai_history).performClick();
        AppHost.runUntil(() -> false, 1_000);
        delete(view(second, R.id.rv_ask_history), "Second question, a l...");
        // Deleting the session that is showing closes it, and the page no longer reports a child.
        assertTrue(AppHost.runUntil(() -> !page.isChildFragmentShowing()));
        assertTrue(history(page).isEmpty());

        answer(ask(page, "Third question"), 1);
        back(page);
        // A week and a day pass: the session and its messages were last touched that long ago.
        long weekAgo = System.currentTimeMillis() - Duration.ofDays(8).toMillis();
        // Opens the same per-user database file the app uses, through the app's own helper for its
        // path.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(DatabaseHelper.getOpenIMDatabase(AppHost.application(),
                String.valueOf(user)).getPath(), null, SQLiteDatabase.OPEN_READWRITE)) {
            // Sessions and messages are both backdated eight days, so nothing in them is newer
            // than a week.
            db.execSQL("UPDATE chat_sessions SET createTime = ?, updateTime = ?", new Object[]{weekAgo, weekAgo});
            db.execSQL("UPDATE chat_messages SET timestamp = ?", new Object[]{weekAgo});
        }
        // Each history call reopens the drawer, so the list is read again until the old session no
        // longer appears.
        assertTrue(AppHost.runUntil(() -> history(page).isEmpty()));
    }
}
