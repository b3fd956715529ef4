/*
 * Turns a Throwable into a crash report screen. start flattens the throwable into its class's
 * simple name, its printed stack trace and the current time, puts them in extras and launches the
 * screen in a fresh task. initData shows the title and trace at once, then builds the version and
 * device details on a pool thread and posts them back to the main thread. The share button joins
 * those details and the trace into one plain-text message.
 */
package com.gardera.daxin.ui_im.activity.setting;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.gardera.daxin.R;
import com.gardera.daxin.app.AppActivity;
import com.gardera.daxin.manager.ThreadPoolManager;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shown after a crash in debug builds (other/CrashHandler): the exception's name, the device and
 * app details and the stack trace, which the share button sends as plain text.
 */
public final class CrashActivity extends AppActivity {

    /**
     * These keys are shared by start and initData; changing one side without the other leaves the
     * screen empty.
     */
    private static final String INTENT_KEY_TITLE = "crash_title";
    private static final String INTENT_KEY_STACK_TRACE = "crash_stack_trace";
    private static final String INTENT_KEY_TIME = "crash_time";

    private TextView mTitleView;
    private TextView mInfoView;
    private TextView mMessageView;
    /**
     * Never null: initData stores an empty string when the extra is missing, so sharing still
     * works without a trace.
     */
    private String mStackTrace = "";

    /**
     * Opens the screen in a new task; the throwable goes as text, since the process that threw it
     * is about to end.
     */
    public static void start(Application application, Throwable throwable) {
        // A null throwable opens nothing.
        if (throwable == null) {
            return;
        }
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        Intent intent = new Intent(application, CrashActivity.class);
        intent.putExtra(INTENT_KEY_TITLE, throwable.getClass().getSimpleName());
        intent.putExtra(INTENT_KEY_STACK_TRACE, writer.toString());
        intent.putExtra(INTENT_KEY_TIME, System.currentTimeMillis());
        // NEW_TASK is needed because an Application context starts the screen; CLEAR_TASK removes
        // the activities already in that task, so only this screen remains.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        application.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.crash_activity;
    }

    @Override
    protected void initView() {
        mTitleView = findViewById(R.id.tv_crash_title);
        mInfoView = findViewById(R.id.tv_crash_info);
        mMessageView = findViewById(R.id.tv_crash_message);
        setOnClickListener(R.id.btn_crash_share);
    }

    @Override
    protected void initData() {
        String title = getString(INTENT_KEY_TITLE);
        String stackTrace = getString(INTENT_KEY_STACK_TRACE);
        mStackTrace = stackTrace != null ? stackTrace : "";
        mTitleView.setText(title);
        mMessageView.setText(mStackTrace);

        long time = getLong(INTENT_KEY_TIME);
        // The package manager may be slow; the details are gathered off the main thread.
        ThreadPoolManager.getInstance().execute(() -> {
            // A time that is missing or not above zero falls back to the moment the details are
            // collected.
            StringBuilder info = collectInfo(time > 0 ? time : System.currentTimeMillis());
            // The details reach the screen on the main thread; showErrorInfo drops them if the
            // screen is already closing.
            post(() -> showErrorInfo(this, info));
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_crash_share) {
            StringBuilder text = new StringBuilder();
            // The details view stays empty until the background work lands; until then only the
            // trace is shared, with no leading blank lines.
            if (mInfoView.getText().length() > 0) {
                text.append(mInfoView.getText()).append("\n\n");
            }
            text.append(mStackTrace);
            shareErrorInfo(this, text);
        }
    }

    private StringBuilder collectInfo(long time) {
        String versionName = "";
        long versionCode = 0;
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;
            // getLongVersionCode exists from API 28 (P); older devices use the int versionCode,
            // widened to long.
            versionCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                    ? packageInfo.getLongVersionCode() : packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
            // Our own package is always there.
        }
        String crashTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(time));
        // crash_device_info is filled with seven arguments in this order: brand, model, release,
        // SDK level, version name, version code and crash time.
        return new StringBuilder(getString(R.string.crash_device_info, Build.BRAND, Build.MODEL,
                Build.VERSION.RELEASE, Build.VERSION.SDK_INT, versionName, versionCode, crashTime));
    }

    /** Puts the device and app details on screen. */
    public static void showErrorInfo(CrashActivity activity, StringBuilder info) {
        // The posted task may run after the user left; setting text on a finishing or destroyed
        // screen is skipped.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        activity.mInfoView.setText(info);
    }

    /** Offers {@code text} to the apps that take plain text. */
    public static void shareErrorInfo(CrashActivity activity, StringBuilder text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        // The chooser, titled with crash_share_title, asks for a target each time rather than
        // using a default app.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.crash_share_title)));
    }
}
