/*
 * Runnable holding a target and one Serializable argument, both cast in run to the types its mode
 * needs. Modes 0 to 4 pass a MainActivity and a String to the selection and unread-count helpers.
 * Mode 5 passes a MainActivity and a PhoneLoginAPi.Bean to onUserInfoLoaded. Any other mode passes
 * a BrowserActivity and a String to evaluateJs.
 */
package com.gardera.daxin.ui_im.activity;

import com.gardera.daxin.http.api_im.PhoneLoginAPi;

import java.io.Serializable;

/**
 * 按 mode 分派、携带 Serializable 参数的任务。
 */
public final class SerializableArgTask implements Runnable {

    public final int mode;
    public final Object target;
    public final Serializable argument;

    public SerializableArgTask(Object target, Serializable argument, int mode) {
        this.mode = mode;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        // The constructor checks nothing, so a mismatched target or argument throws
        // ClassCastException only here. A null argument passes every cast and reaches the helper
        // as null.
        switch (mode) {
            case 0:
                MainActivity.applyPicSelection((MainActivity) target, (String) argument);
                break;

            case 1:
                MainActivity.applySeekSelection((MainActivity) target, (String) argument);
                break;

            case 2:
                MainActivity.applyTextSelection((MainActivity) target, (String) argument);
                break;

            case 3:
                MainActivity.applyVoiceSelection((MainActivity) target, (String) argument);
                break;

            case 4:
                MainActivity.setUnreadNumber((MainActivity) target, (String) argument);
                break;

            case 5:
                // The only mode whose argument is cast to something other than String.
                MainActivity.onUserInfoLoaded((MainActivity) target, (PhoneLoginAPi.Bean) argument);
                break;

            default:
                BrowserActivity.evaluateJs((BrowserActivity) target, (String) argument);
                break;
        }
    }

}
