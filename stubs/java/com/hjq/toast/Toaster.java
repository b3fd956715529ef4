// Stand-in for Toaster (com.hjq.toast, not served): shows android.widget.Toast toasts in the app's style, on the main thread.
package com.hjq.toast;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.hjq.toast.config.IToastInterceptor;
import com.hjq.toast.config.IToastStyle;
import com.hjq.toast.style.BlackToastStyle;

/**
 * Static toast front. {@link #init(Application)} must run first (the app's Application does it).
 * Each toast is a real {@link Toast} whose view comes from the current {@link IToastStyle}; a new
 * toast cancels the one still showing. Calls from any thread are shown on the main thread.
 * <p>
 * The app calls the show methods by their minified names: {@link #d(CharSequence)} shows a text,
 * {@link #b(int)} shows a string resource, {@link #e(CharSequence)} shows a text for the long
 * duration.
 */
public final class Toaster {

    /** Texts longer than this stay for {@link Toast#LENGTH_LONG}. */
    private static final int SHORT_TEXT_LIMIT = 20;

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private static Application sApplication;
    private static IToastStyle sStyle;
    private static IToastInterceptor sInterceptor;
    private static Toast sCurrentToast;

    private Toaster() {
    }

    public static void init(Application application) {
        sApplication = application;
        if (sStyle == null) {
            sStyle = new BlackToastStyle();
        }
        if (sInterceptor == null) {
            sInterceptor = new ToastLogInterceptor();
        }
    }

    public static void setStyle(IToastStyle style) {
        sStyle = style != null ? style : new BlackToastStyle();
    }

    public static void setInterceptor(IToastInterceptor interceptor) {
        sInterceptor = interceptor;
    }

    /** Shows a text; short texts for the short duration, longer ones for the long one. */
    public static void d(CharSequence text) {
        show(text, text != null && text.length() > SHORT_TEXT_LIMIT ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    }

    /** Shows the text of a string resource; an id that names no string shows the id itself. */
    public static void b(int id) {
        checkInit();
        CharSequence text;
        try {
            text = sApplication.getResources().getText(id);
        } catch (Resources.NotFoundException e) {
            text = String.valueOf(id);
        }
        d(text);
    }

    /** Shows a text for the long duration (used for server failure messages). */
    public static void e(CharSequence text) {
        show(text, Toast.LENGTH_LONG);
    }

    static boolean isDebugBuild() {
        return sApplication != null
                && (sApplication.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    private static void show(CharSequence text, int duration) {
        checkInit();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (sInterceptor != null && sInterceptor.intercept(text)) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showNow(text, duration);
        } else {
            HANDLER.post(() -> showNow(text, duration));
        }
    }

    private static void showNow(CharSequence text, int duration) {
        if (sCurrentToast != null) {
            sCurrentToast.cancel();
        }
        View view = sStyle.createView(sApplication);
        TextView messageView = view instanceof TextView
                ? (TextView) view : view.findViewById(android.R.id.message);
        if (messageView != null) {
            messageView.setText(text);
        }
        Toast toast = new Toast(sApplication);
        toast.setView(view);
        toast.setDuration(duration);
        toast.setGravity(sStyle.getGravity(), sStyle.getXOffset(), sStyle.getYOffset());
        toast.setMargin(sStyle.getHorizontalMargin(), sStyle.getVerticalMargin());
        toast.show();
        sCurrentToast = toast;
    }

    private static void checkInit() {
        if (sApplication == null) {
            throw new IllegalStateException("Toaster.init(Application) has not been called");
        }
    }
}
