package com.drake.softinput;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Stand-in for SoftInput (com.drake.softinput, not served): keeps a view clear of the soft
 * keyboard. The callers pass the page's content view (a WebView) and its activity.
 */
public final class SoftInputKt {

    private SoftInputKt() {
    }

    /**
     * Lets the activity's window resize for the keyboard and pads the bottom of {@code view} by the
     * part of the keyboard that covers it (the keyboard height above the system bars), so the
     * focused input stays visible also where the window is drawn edge to edge.
     */
    @SuppressWarnings("deprecation")
    public static void a(View view, Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        int left = view.getPaddingLeft();
        int top = view.getPaddingTop();
        int right = view.getPaddingRight();
        int bottom = view.getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            Insets ime = insets.getInsets(WindowInsetsCompat.Type.ime());
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(left, top, right, bottom + Math.max(0, ime.bottom - bars.bottom));
            return insets;
        });
    }
}
