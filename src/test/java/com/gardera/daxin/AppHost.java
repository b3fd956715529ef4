package com.gardera.daxin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.gardera.daxin.manager.AudioDownloadManager;
import com.gardera.daxin.manager.BadgeManager;
import com.gardera.daxin.manager.ChargeHintManager;
import com.gardera.daxin.manager.DeepLinkManager;
import com.gardera.daxin.manager.MediaManager;
import com.gardera.daxin.manager.ResourceManager;
import com.gardera.daxin.manager.SoundEffectManager;
import com.gardera.daxin.manager.UnreadRetryManager;
import com.gardera.daxin.ui_im.DB.ChatDatabase;
import com.gardera.daxin.ui_im.DB.OpenIMDatabaseManager;
import com.gardera.daxin.ui_im.im.IMEvent;
import com.gardera.daxin.ui_im.logic.LoginLogic;
import com.gardera.daxin.utils.ChatListDataProcessor;
import com.gardera.daxin.utils.DataProcessor;
import com.gardera.daxin.utils.NotificationUtils;
import com.blankj.utilcode.util.SPUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hjq.http.EasyConfig;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ActivityReflector;
import org.robolectric.util.reflector.Reflector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import stub.backend.BackendServer;
import stub.im.ImServer;

/**
 * The host's part of a run: the stand-in servers on 127.0.0.1 with the app pointed at them, the launcher start,
 * following each activity the app starts, the permissions a user allows, and screenshots of what is shown.
 */
public final class AppHost {

    /**
     * The most a wait on the app's background work (HTTP answers, uploads, sends, downloads) takes: such a wait ends as
     * soon as its condition holds, so only a slow machine comes near it.
     */
    public static final long WAIT = 30_000;

    private AppHost() {
    }

    /** Starts (once per JVM) and empties the back-end and IM stand-ins, and points the app at them. */
    public static void startServers() {
        // Android's runtime always sets this; the app's User-Agent falls back to it.
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15; Robolectric)");
        // Only the first test of the JVM starts the back-end; its address then stays in
        // daxin.hostUrl.
        if (!BackendServer.isRunning()) {
            System.setProperty("daxin.hostUrl", BackendServer.start(0));
        }
        BackendServer.reset();
        ImServer.reset();
    }

    /**
     * Ends a test's run of the app as the process's end would: no request or app thread still under way, none of the
     * app's singletons, caches or dialog flags left.
     */
    public static void close() {
        // Cancelled first, so the wait below does not wait out their answers.
        stopRequests();
        // The app's own background threads finish their work before the test's databases and files go.
        runUntil(() -> !busy());
        // The app's singletons, as a new process has them: none yet.
        for (Class<?> type : new Class<?>[] {ChargeHintManager.class, SoundEffectManager.class, ResourceManager.class,
                BadgeManager.class, NotificationUtils.class, AudioDownloadManager.class, MediaManager.class,
                UnreadRetryManager.class, DeepLinkManager.class, ChatListDataProcessor.class, ChatDatabase.class,
                OpenIMDatabaseManager.class}) {
            // Clears every static field whose type is its own class, whatever the field is named.
            for (java.lang.reflect.Field field : type.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    try {
                        field.setAccessible(true);
                        // A static field: the object argument is ignored.
                        field.set(null, null);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        // The packet states the chat merges from status messages, kept by conversation and packet id for the process's
        // life; the next test's server numbers its packets anew.
        DataProcessor.clearAllCacheEnhanced();
        // The IM event hub's dialog flags, as a new process has them.
        IMEvent.sIsAutoGrabBusy = false;
        IMEvent.sIsCouponShowing = false;
        IMEvent.sIsRedGrabDialogBusy = false;
        IMEvent.sIsRedGrabDialogShowing = false;
        IMEvent.sCouponDataCache = null;
        IMEvent.sCouponDialog = null;
    }

    /**
     * What a new process starts without, set up before each test's application is made ({@link NewProcess}): that
     * application registers its crash handler and IM event hub again, which a live process never does twice.
     */
    public static void newProcess() {
        // UtilCode keeps the first application it saw and the preference stores opened on it (SPUtils caches them):
        // the next test's app opens its own, as a new process would.
        try {
            // Private fields of the libraries, by name: if one is renamed, this fails with
            // IllegalStateException.
            java.lang.reflect.Field app = com.blankj.utilcode.util.Utils.class.getDeclaredField("sApp");
            app.setAccessible(true);
            app.set(null, null);
            java.lang.reflect.Field stores = SPUtils.class.getDeclaredField("SP_UTILS_MAP");
            stores.setAccessible(true);
            ((java.util.Map<?, ?>) stores.get(null)).clear();
            // FileProvider keeps the folders it shares per authority; the next app's folders are elsewhere.
            java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
            // The screens and dialogs of the last run stay registered with the default EventBus; a new process has none.
            java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            // With no instance, EventBus.getDefault() builds a fresh bus with no subscribers.
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // What the app's crash handler hands a crash on to: the trace shows in the test's output.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> error.printStackTrace());
    }

    /**
     * Cancels the app's HTTP requests still under way and waits (up to WAIT) until they have ended, so that no answer
     * of one test's run (e.g. a token the next test's reset no longer knows) reaches the next test.
     */
    public static void stopRequests() {
        okhttp3.Dispatcher dispatcher = EasyConfig.getInstance().getClient().dispatcher();
        dispatcher.cancelAll();
        // Waits on the real clock, not the looper's: OkHttp's calls end on its own threads.
        long end = System.currentTimeMillis() + WAIT;
        while (dispatcher.runningCallsCount() > 0 && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                // An interrupt ends the wait early and keeps the flag set for the caller.
                return;
            }
        }
    }

    /**
     * A user of the back-end stand-in whose login the app has saved, as after an earlier login: the next launch goes
     * straight to the main screen. Returns the user's id.
     */
    public static long signedIn(String phone, String nickname) {
        // The login below uses the same area and password; it is posted with 0 as the user id, as
        // before any login.
        long id = BackendServer.createUser("84", phone, "pass1234", nickname);
        JsonObject data = JsonParser.parseString(BackendServer.post(0, "login",
                "{\"area\":\"84\",\"phone\":\"" + phone + "\",\"passWord\":\"pass1234\",\"type\":1}"))
                .getAsJsonObject().getAsJsonObject("data");
        // Saved where the app's own login saves them, so a launch finds a signed-in user.
        LoginLogic.saveUserLoginIMToken(data.get("imToken").getAsString());
        LoginLogic.saveUserLoginToken(data.get("token").getAsString());
        LoginLogic.saveUserID(String.valueOf(id));
        LoginLogic.saveUserLoginInfo(data.toString());
        return id;
    }

    /** The user allows what the app asks for. */
    public static void allow(String... permissions) {
        // A permission not named here stays denied.
        shadowOf(application()).grantPermissions(permissions);
    }

    public static Application application() {
        return RuntimeEnvironment.getApplication();
    }

    /** Opens the app as the launcher does and returns its first screen. */
    public static Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClassName(application(), application().getPackageName() + ".ui_im.activity.SplashActivity");
        return start(intent);
    }

    /** Creates and resumes the activity an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            // The intent must name its component: an implicit one throws NullPointerException
            // here.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup() runs create, start, post-create, resume and visible, as the system does for
            // a new activity.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The system's part when the screen opened on top of this one closes: this one pauses, then resumes. */
    public static void returnTo(Activity activity) {
        ActivityReflector screen = Reflector.reflector(ActivityReflector.class, activity);
        // With the looper paused, both calls run before any message they post, as in one system
        // step; idle() then runs those.
        shadowOf(Looper.getMainLooper()).runPaused(() -> {
            screen.performPause();
            screen.performResume(true, "resume()");
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app run until it starts another activity (up to WAIT), then starts that one. */
    public static Activity follow() {
        return follow(WAIT);
    }

    /** Lets the app run until it starts another activity, then starts that one; null if none within the time. */
    public static Activity follow(long timeoutMillis) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each started activity is
        // followed once.
        runUntil(() -> (next[0] = shadowOf(application()).getNextStartedActivity()) != null, timeoutMillis);
        return next[0] == null ? null : start(next[0]);
    }

    /** Runs the main looper (and its clock) in small steps until the condition holds (up to WAIT); false if it never does. */
    public static boolean runUntil(BooleanSupplier condition) {
        return runUntil(condition, WAIT);
    }

    /**
     * Runs the main looper (and its clock) in small steps until the condition holds; false on timeout, once both the
     * time and the app's clock have run that long (a run for a fixed time moves the clock that far on a slow machine
     * too). Either way it returns once the background work the app then has under way has ended too (up to WAIT from
     * the start, the clock standing still): a condition on a stand-in's state may hold before the app has had the
     * answer, and a run for a fixed time leaves no HTTP answer or thread's result for later, however slow the machine.
     */
    public static boolean runUntil(BooleanSupplier condition, long timeoutMillis) {
        long start = System.currentTimeMillis();
        long clock = SystemClock.uptimeMillis();
        boolean held;
        // Ends only once both clocks have passed. Each pass moves the app's clock 50 ms and sleeps
        // at least 5 ms, so a 1 000 ms timeout moves that clock between 1 s and about 10 s.
        while (!(held = condition.getAsBoolean()) && (System.currentTimeMillis() <= start + timeoutMillis
                || SystemClock.uptimeMillis() < clock + timeoutMillis)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                // An interrupt returns false at once, without waiting for background work.
                return false;
            }
        }
        // idle() runs only what is already due, so the app's clock stands still while this waits
        // for threads.
        while (busy() && System.currentTimeMillis() < start + WAIT) {
            shadowOf(Looper.getMainLooper()).idle();
            // Parks 5 ms so the background threads get to run.
            LockSupport.parkNanos(5_000_000);
        }
        // One last pass for what the finished work posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        return held;
    }

    /** Whether the app has background work under way: an HTTP request, a thread of its own, a busy pool thread. */
    private static boolean busy() {
        okhttp3.Dispatcher dispatcher = EasyConfig.getInstance().getClient().dispatcher();
        // Queued calls count too: they run as soon as a dispatcher slot frees.
        if (dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() > 0) {
            return true;
        }
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // A thread of its own runs one job and ends; a pool's thread is busy while it runs.
            boolean own = thread.getName().matches("Thread-\\d+");
            boolean pool = thread.getName().matches("pool-\\d+-thread-\\d+|AsyncTask #\\d+");
            // An idle pool thread waits for work, so only RUNNABLE counts; && binds before ||.
            if (own && thread.isAlive() || pool && thread.getState() == Thread.State.RUNNABLE) {
                return true;
            }
        }
        return false;
    }

    /** Draws the activity's window into target/screens/<name>.png. */
    public static File screenshot(Activity activity, String name) throws IOException {
        View decor = activity.getWindow().getDecorView();
        shadowOf(Looper.getMainLooper()).idle();
        // At least 1×1: a window not laid out yet is 0 wide, which createBitmap refuses.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens/ under the working directory on first use.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless; the quality of 100 is ignored for it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
