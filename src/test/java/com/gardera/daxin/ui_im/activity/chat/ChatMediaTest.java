/*
 * Drives the chat screen from start to finish against the backend and IM servers that AppHost
 * starts. Each test signs in or registers, then opens a conversation from the main list through
 * the shared helpers. It acts on views with tap or hold. It then polls with AppHost.runUntil until
 * the peer's stored messages, the cache folder, a toast, a dialog or a started intent shows the
 * outcome. Activities started for a result are run and answered by hand: startedForResult first,
 * then resultBack. The helpers are public and static, so other test classes can call them.
 */
package com.gardera.daxin.ui_im.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardera.daxin.AppHost;
import com.gardera.daxin.AppTest;
import com.gardera.daxin.R;
import com.gardera.daxin.ui_im.activity.BrowserActivity;
import com.gardera.daxin.ui_im.activity.contact.ContactInfoActivity;
import com.gardera.daxin.ui_im.logic.LoginLogic;
import com.gardera.daxin.utils.AMRConverter;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import io.openim.android.sdk.models.CardElem;
import io.openim.android.sdk.models.Message;
import stub.backend.BackendServer;
import stub.im.ImServer;

/** Voice, files and contact cards sent from a chat, and the service chat's video reward. */
public class ChatMediaTest extends AppTest {

    /**
     * User ID of the signed-in account, as text; set anew before each test together with the peer
     * and conversation IDs below.
     */
    private String me;
    private String peer;
    private String conversation;

    /**
     * Before each test, starts the servers and grants the notification, microphone and media
     * permissions. It then signs in one account and creates a second one for the peer.
     */
    @Before
    public void setUp() {
        AppHost.startServers();
        AppHost.allow(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
        me = String.valueOf(AppHost.signedIn("900000001", "Me"));
        peer = String.valueOf(BackendServer.createUser("84", "900000002", "pass1234", "Peer"));
        // The single-chat ID built from both user IDs, used to read the peer's copy of the
        // conversation.
        conversation = ImServer.singleConversationID(me, peer);
    }

    // ------------------------------------------------------------------------------------------ jobs

    @Test
    public void aVoiceHeldDownArrivesAndPlaysBackAfterItsDownload() {
        // Tapping the microphone icon swaps the text input for the hold-to-talk button, whose
        // visibility is checked next.
        ChatDescActivity chat = friendsChat(me, peer);
        tap(chat.findViewById(R.id.ivAudio));
        View button = chat.findViewById(R.id.btnAudio);
        assertEquals(View.VISIBLE, button.getVisibility());
        // A 3 s hold with no finger movement, so the recording is sent; its duration is read back
        // below as 3 seconds.
        hold(button, 3_000, 0);
        // Polls until the peer's newest message has content type 103; only then is its sound
        // element read.
        assertTrue(AppHost.runUntil(() -> last(ImServer.getMessages(peer, conversation)).getContentType() == 103));
        Message voice = last(ImServer.getMessages(peer, conversation));
        assertEquals(3, voice.getSoundElem().getDuration());
        assertTrue(voice.getSoundElem().getSourceUrl().startsWith("http://"));

        // The clip is fetched from its address into the audio cache, then played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_000, 0));
        // Runs the app for 600 ms under a condition that never holds, so the new message row is
        // laid out before lastRow reads it.
        AppHost.runUntil(() -> false, 600);
        View row = lastRow(chat);
        tap(row.findViewById(R.id.ll_cdItem_audio_content));
        // The voice clip is downloaded into this directory; the poll waits until exactly one .amr
        // file is there.
        File cache = new File(AMRConverter.getAudioCacheDir());
        assertTrue(AppHost.runUntil(() -> cache.list((dir, name) -> name.endsWith(".amr")).length == 1));
        // Playback is detected by the status icon turning into an AnimationDrawable.
        ImageView state = lastRow(chat).findViewById(R.id.tv_cdItem_audio_status);
        assertTrue(AppHost.runUntil(() -> state.getDrawable() instanceof AnimationDrawable));
    }

    /**
     * The file button starts ACTION_OPEN_DOCUMENT for a result. The test answers that request with
     * a file URI to a JPEG made by picture. It expects a type 102 message whose source picture URL
     * ends with the file name.
     */
    @Test
    public void aFileChosenOnTheDeviceIsSentAsAPicture() throws IOException {
        ChatDescActivity chat = friendsChat(me, peer);
        tap(chat.findViewById(R.id.ivAdd));
        tap(chat.findViewById(R.id.rlFile));
        // getNextStartedActivityForResult returns the pending request and removes it, so it is
        // read once and the same intent is passed to receiveResult.
        Intent picker = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        File photo = picture("receipt.jpg");
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertTrue(AppHost.runUntil(() -> last(ImServer.getMessages(peer, conversation)).getContentType() == 102));
        assertTrue(last(ImServer.getMessages(peer, conversation)).getPictureElem().getSourcePicture().getUrl().endsWith("receipt.jpg"));
    }

    /**
     * The contacts picker opened from the plus panel lists friends once they load. Tapping one
     * shows a dialog whose send button closes the picker and sends a type 108 card with the chosen
     * user's ID. Tapping that card in the chat then starts the contact profile with the ID among
     * its extras.
     */
    @Test
    public void aContactCardIsSentAndOpensTheContactsProfile() {
        String other = String.valueOf(BackendServer.createUser("84", "900000003", "pass1234", "Other"));
        // The third account must be a friend of the signed-in user to show up in the picker.
        ImServer.makeFriends(me, other);
        ChatDescActivity chat = friendsChat(me, peer);
        tap(chat.findViewById(R.id.ivAdd));
        tap(chat.findViewById(R.id.rlContact));
        Activity contacts = AppHost.follow();
        // One-element array so the polling lambda can hand the found row out; a captured local
        // must be effectively final.
        View[] row = new View[1];
        assertTrue(AppHost.runUntil(() -> (row[0] = rowWith(contacts.findViewById(R.id.rv_my_friends),
                R.id.tv_add_friend_name, "Other")) != null));
        tap(row[0].findViewById(R.id.rl_item_friend));
        assertTrue(AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != null));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.rl_send_card));
        assertTrue(contacts.isFinishing());
        assertTrue(AppHost.runUntil(() -> last(ImServer.getMessages(peer, conversation)).getContentType() == 108));
        assertEquals(other, last(ImServer.getMessages(peer, conversation)).getCardElem().getUserID());

        // Lets the card row be laid out before it is tapped.
        AppHost.runUntil(() -> false, 600);
        tap(lastRow(chat).findViewById(R.id.ll_contact_info));
        // The profile start is recorded on the application's shadow, not the chat's.
        Intent opened = shadowOf(AppHost.application()).getNextStartedActivity();
        assertEquals(ContactInfoActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getExtras().toString().contains(other));
    }

    /**
     * The backend is stopped after the chat opens, and the friend must still appear in the picker.
     * The finally block restarts it on the saved port even when an assertion fails.
     */
    @Test
    public void theContactsToSendShowWhenTheServerCannotBeReached() {
        String other = String.valueOf(BackendServer.createUser("84", "900000003", "pass1234", "Other"));
        ImServer.makeFriends(me, other);
        ChatDescActivity chat = friendsChat(me, peer);
        int port = BackendServer.getPort();
        BackendServer.stop();
        try {
            tap(chat.findViewById(R.id.ivAdd));
            tap(chat.findViewById(R.id.rlContact));
            Activity contacts = AppHost.follow();
            assertTrue(AppHost.runUntil(() -> rowWith(contacts.findViewById(R.id.rv_my_friends),
                    R.id.tv_add_friend_name, "Other") != null));
        } finally {
            BackendServer.start(port);
        }
    }

    /**
     * Calling the player's completion listener by hand finishes the player, and its result is then
     * delivered to the chat, which shows a reward dialog. The task's 500 appears there as ₱5.00,
     * while the backend balance reads 500. The claim button opens the browser on a page whose
     * extras name campaign.html.
     */
    @Test
    public void watchingTheServiceVideoToItsEndPaysItsReward() {
        ChatDescActivity chat = registeredWithAVideoTask();
        watch(chat);
        Activity player = startedForResult(chat);
        VideoView view = player.findViewById(R.id.vv_video_play_view);
        // The completion listener is invoked directly, with a null player.
        shadowOf(view).getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());
        // Hands the finished player's result back to the chat, which triggers the reward check.
        resultBack(chat, player);
        assertTrue(AppHost.runUntil(() -> rewardShown() != null));
        Dialog reward = rewardShown();
        assertEquals("₱5.00", ((TextView) reward.findViewById(R.id.tv_award_amount)).getText().toString());
        assertEquals(500, balance());
        tap(reward.findViewById(R.id.sb_go_claim));
        Activity page = AppHost.follow();
        assertTrue(page instanceof BrowserActivity);
        assertTrue(page.getIntent().getExtras().toString().contains("campaign.html"));
    }

    // ------------------------------------------------------------------------------------------ rules

    @Test
    public void aVoiceTooShortOrSlidAwayIsNotSent() {
        // A hold that is too short, and one that slides away, both leave the conversation
        // unchanged. The last message is still the peer's "hello", and the voice_record cache
        // folder ends up empty.
        ChatDescActivity chat = friendsChat(me, peer);
        tap(chat.findViewById(R.id.ivAudio));
        View button = chat.findViewById(R.id.btnAudio);
        // A 500 ms hold is rejected with the record_too_short toast.
        hold(button, 500, 0);
        assertEquals(chat.getString(R.string.record_too_short), toast());
        // dy is -200 dp turned into pixels by the density, so the finger moves upward before
        // release. With density 2, for example, the move is 400 px up from y = 10.
        hold(button, 3_000, -200 * chat.getResources().getDisplayMetrics().density);
        AppHost.runUntil(() -> false, 1_000);
        assertEquals("hello", last(ImServer.getMessages(peer, conversation)).getTextElem().getContent());
        assertEquals(0, new File(chat.getCacheDir(), "voice_record").list().length);
    }

    /**
     * A non-image file picked the same way is not sent as a picture. The peer instead gets a text
     * reading the unsupported_type string in square brackets.
     */
    @Test
    public void aFileThatIsNoPictureGoesOutAsUnsupported() throws IOException {
        ChatDescActivity chat = friendsChat(me, peer);
        tap(chat.findViewById(R.id.ivAdd));
        tap(chat.findViewById(R.id.rlFile));
        Intent picker = shadowOf(chat).getNextStartedActivityForResult().intent;
        // The file only begins with PDF-style bytes; it is not an image.
        File notes = new File(chat.getCacheDir(), "notes.pdf");
        try (FileOutputStream out = new FileOutputStream(notes)) {
            out.write("%PDF-1.4 not a picture".getBytes());
        }
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));
        String text = "[" + chat.getString(R.string.unsupported_type) + "]";
        // The null check covers newest messages that carry no text element.
        assertTrue(AppHost.runUntil(() -> last(ImServer.getMessages(peer, conversation)).getTextElem() != null
                && text.equals(last(ImServer.getMessages(peer, conversation)).getTextElem().getContent())));
    }

    /**
     * The peer sends a card for an account that is not the signed-in user's friend. Its row shows
     * the add section and hides the send-message link. Tapping add gives the success toast, and
     * once the other side accepts, the user has 2 friends: the peer and the new one.
     */
    @Test
    public void aCardOfAStrangerOffersToAddThem() {
        String other = String.valueOf(BackendServer.createUser("84", "900000003", "pass1234", "Other"));
        ImServer.makeFriends(me, peer);
        Message card = new Message();
        card.setContentType(108);
        CardElem elem = new CardElem();
        elem.setUserID(other);
        elem.setNickname("Other");
        card.setCardElem(elem);
        // Sent from the peer to the user with a null group, so it lands in the single chat opened
        // next.
        ImServer.sendMessage(peer, me, null, card);
        ChatDescActivity chat = openFromList(main(), "Peer");
        View add = lastRow(chat).findViewById(R.id.ll_not_friend);
        assertTrue(AppHost.runUntil(() -> add.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, lastRow(chat).findViewById(R.id.tv_cdItem_send_message).getVisibility());
        tap(lastRow(chat).findViewById(R.id.tv_desc_add));
        assertTrue(AppHost.runUntil(() -> chat.getString(R.string.s_search_result_add_friend_success).equals(toast())));
        ImServer.acceptFriendApplication(other, me, "ok");
        assertEquals(2, ImServer.getFriends(me).size());
    }

    /**
     * In a group, tapping a friend in the picker closes the picker at once, with no dialog step.
     * The type 108 card then shows up in the group conversation carrying the chosen friend's ID.
     */
    @Test
    public void inAGroupAChosenContactGoesOutWithoutAsking() {
        ImServer.makeFriends(me, peer);
        // The peer creates the group through the backend; its JSON reply holds the new ID at
        // data.groupID.
        String group = JsonParser.parseString(BackendServer.post(Long.parseLong(peer), "group/createCroup",
                "{\"groupName\":\"Team\",\"groupType\":2}")).getAsJsonObject().getAsJsonObject("data").get("groupID").getAsString();
        ImServer.inviteMembers(group, peer, Collections.singletonList(me));
        // A message in the group makes the group appear in the user's conversation list under its
        // name.
        ImServer.sendText(peer, null, group, "welcome");
        ChatDescActivity chat = openFromList(main(), "Team");
        tap(chat.findViewById(R.id.ivAdd));
        tap(chat.findViewById(R.id.rlContact));
        Activity contacts = AppHost.follow();
        View[] row = new View[1];
        assertTrue(AppHost.runUntil(() -> (row[0] = rowWith(contacts.findViewById(R.id.rv_my_friends),
                R.id.tv_add_friend_name, "Peer")) != null));
        tap(row[0].findViewById(R.id.rl_item_friend));
        assertTrue(contacts.isFinishing());
        String groupChat = ImServer.groupConversationID(group);
        assertTrue(AppHost.runUntil(() -> last(ImServer.getMessages(peer, groupChat)).getContentType() == 108));
        assertEquals(peer, last(ImServer.getMessages(peer, groupChat)).getCardElem().getUserID());
    }

    /**
     * Leaving the player with back shows no dialog and pays nothing. Watching to the end twice
     * pays only once: the second completion ends in the already-claimed toast, and the balance
     * stays at 500.
     */
    @Test
    public void aVideoLeftEarlyOrWatchedAgainPaysNothingMore() {
        ChatDescActivity chat = registeredWithAVideoTask();
        watch(chat);
        Activity player = startedForResult(chat);
        player.onBackPressed();
        resultBack(chat, player);
        AppHost.runUntil(() -> false, 1_000);
        assertNull(rewardShown());
        assertEquals(0, balance());

        // Two full watches in a row; each one is launched and answered the same way as in the
        // paying test.
        for (int time = 0; time < 2; time++) {
            watch(chat);
            player = startedForResult(chat);
            shadowOf((VideoView) player.findViewById(R.id.vv_video_play_view)).getOnCompletionListener().onCompletion(null);
            resultBack(chat, player);
            AppHost.runUntil(() -> false, 1_500);
        }
        assertEquals("This reward has already been claimed", toast());
        assertEquals(500, balance());
    }

    // ------------------------------------------------------------------------------------------ helpers

    /** The chat with a friend who said "hello", opened from the conversation list. */
    public static ChatDescActivity friendsChat(String me, String peer) {
        // The row is found by the literal name "Peer", so the peer account must carry that
        // nickname whatever ID is passed.
        ImServer.makeFriends(me, peer);
        ImServer.sendText(peer, me, null, "hello");
        return openFromList(main(), "Peer");
    }

    /**
     * Launches the app and returns the activity that follow hands over; the tests search its
     * rv_chat_list for conversations.
     */
    public static Activity main() {
        AppHost.launch();
        return AppHost.follow();
    }

    /** Taps the conversation row with the name and returns the chat it opens. */
    public static ChatDescActivity openFromList(Activity main, String name) {
        // Polls until an attached row shows the name, clicks it, and runs the app 500 ms more
        // before the chat is returned.
        View[] row = new View[1];
        assertTrue(AppHost.runUntil(() -> (row[0] = rowWith(main.findViewById(R.id.rv_chat_list),
                R.id.tv_chat_item_name, name)) != null));
        row[0].performClick();
        ChatDescActivity chat = (ChatDescActivity) AppHost.follow();
        AppHost.runUntil(() -> false, 500);
        return chat;
    }

    /**
     * Checks only the children the RecyclerView has attached, and returns the first whose textId
     * view shows exactly the text. A null list, no match or a row that is not attached gives null,
     * which keeps the caller's poll going.
     */
    public static View rowWith(RecyclerView list, int textId, String text) {
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(textId);
            if (view != null && text.contentEquals(view.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * The last attached child of the message list; with no children getChildAt(-1) gives null.
     */
    public static View lastRow(ChatDescActivity chat) {
        RecyclerView list = chat.findViewById(R.id.rv_chatDesc);
        return list.getChildAt(list.getChildCount() - 1);
    }

    /** A tap; the @SingleClick guard wants time between two taps on one view. */
    public static void tap(View view) {
        // Moves the clock 2 s ahead so taps never fall within the guard's interval, then runs the
        // app 100 ms so the click takes effect.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        view.performClick();
        AppHost.runUntil(() -> false, 100);
    }

    /** The system's part: the screen the caller started for a result runs. */
    public static Activity startedForResult(Activity caller) {
        // Removes the matching entry from the application's queue of started activities, then
        // starts the activity from the caller's pending request. peek leaves that request in place
        // for resultBack, so call this once per launch, before resultBack.
        shadowOf(AppHost.application()).getNextStartedActivity();
        return AppHost.start(shadowOf(caller).peekNextStartedActivityForResult().intent);
    }

    /** The system's part: the screen's result goes back to its caller. */
    public static void resultBack(Activity caller, Activity child) {
        // Takes the pending request off the caller and delivers the child's result code and result
        // intent to it.
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        shadowOf(caller).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /**
     * Newest message; an empty list makes get(-1) throw IndexOutOfBoundsException.
     */
    public static Message last(List<Message> messages) {
        return messages.get(messages.size() - 1);
    }

    /**
     * Text of the latest toast, or null if none has shown; the toast's view is cast to TextView.
     */
    public static String toast() {
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    /** A 64 x 64 photo in the device's camera folder. */
    public static File picture(String name) throws IOException {
        // Creates the DCIM folder if it is missing. Each pixel's colour comes from its index: i =
        // 1 is pixel (1, 0) with rgb(7, 13, 31).
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), name);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 64 * 64; i++) {
            bitmap.setPixel(i % 64, i / 64, Color.rgb(i * 7, i * 13, i * 31));
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    /** Presses the button, holds it for the time, moves the finger by dy and lets go. */
    private static void hold(View button, long millis, float dy) {
        // Down, move and up share one down time. The clock advances by millis between the down
        // event and the rest, so the view sees the hold's length. The move and up events carry the
        // dy offset.
        long down = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
        button.dispatchTouchEvent(MotionEvent.obtain(down, down + millis, MotionEvent.ACTION_MOVE, 10, 10 + dy, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(down, down + millis, MotionEvent.ACTION_UP, 10, 10 + dy, 0));
        AppHost.runUntil(() -> false, 300);
    }

    /** A new account registered on the login screen, with a video task from the server, in its service chat. */
    private static ChatDescActivity registeredWithAVideoTask() {
        LoginLogic.saveUserLoginToken("");
        AppHost.launch();
        Activity login = AppHost.follow();
        // Each step on the login screen goes through slowTap, so the screen's own work runs before
        // the click.
        slowTap(login.findViewById(R.id.login_go_register_tv));
        ((EditText) login.findViewById(R.id.login_phone_et)).setText("900000009");
        slowTap(login.findViewById(R.id.login_input_ver_code_countdown));
        EditText code = login.findViewById(R.id.login_input_ver_code_et);
        // The verification code field is filled without typing; the poll waits until it has text.
        assertTrue(AppHost.runUntil(() -> code.getText().length() > 0));
        slowTap(login.findViewById(R.id.login_submit_sb));
        // The server's video task for the new account, before the app (its main thread held) goes on.
        for (int i = 0; i < AppHost.WAIT / 10 && BackendServer.userIdByPhone("84", "900000009") <= 0; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interruption turns into an unchecked failure of the test.
                throw new IllegalStateException(e);
            }
        }
        // The task pays 500 and is named "Watch and earn", the text watch looks for.
        BackendServer.addVideoTask(BackendServer.userIdByPhone("84", "900000009"), "Watch and earn", 500);
        Activity profile = AppHost.follow();
        slowTap(profile.findViewById(R.id.register_modify_skip_tv));
        // After the profile step is skipped, the service chat is found in the main list by its
        // s_mine_item_service label.
        return openFromList(AppHost.follow(), profile.getString(R.string.s_mine_item_service));
    }

    /** Taps the video of the task. */
    private static void watch(ChatDescActivity chat) {
        // Waits for the service row with the task's name, then taps its image, which starts the
        // player for a result.
        View[] row = new View[1];
        assertTrue(AppHost.runUntil(() -> (row[0] = rowWith(chat.findViewById(R.id.rv_chatDesc),
                R.id.tv_cdItem_service_content, "Watch and earn")) != null));
        tap(row[0].findViewById(R.id.iv_cdItem_service_image));
    }

    /** A tap after a second of the app running (background work of the login screen goes on meanwhile). */
    private static void slowTap(View view) {
        // Runs the app 1.1 s first, then clicks; unlike tap, it does not move the clock.
        AppHost.runUntil(() -> false, 1_100);
        view.performClick();
    }

    /** The reward dialog, when it shows. */
    private static Dialog rewardShown() {
        // Only a showing dialog that has the award amount view counts; any other dialog, or a
        // dismissed one, gives null.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.tv_award_amount) != null ? dialog : null;
    }

    private static long balance() {
        // Balance of the registered account, looked up by its phone each time.
        return BackendServer.balanceOf(BackendServer.userIdByPhone("84", "900000009"));
    }
}
