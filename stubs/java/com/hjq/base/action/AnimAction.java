package com.hjq.base.action;

/** Stand-in for the AndroidProject base module (com.hjq.base, not served): window animation styles for dialogs. */
public interface AnimAction {

    /** The platform's default dialog animation: a short fade and scale, as an iOS-like alert does. */
    int ANIM_IOS = android.R.style.Animation_Dialog;
}
