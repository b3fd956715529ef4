package com.zenlafen.tasm.behavior;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * Plain stand-in for the renamed Lynx engine (com.zenlafen, not served): no rendering.
 * The context the engine gives to its modules and UI elements: it wraps the Android context the
 * page's view was built with.
 */
public class LynxContext extends ContextWrapper {

    public LynxContext(Context base) {
        super(base);
    }

    /** The wrapped Android context (the one given to {@code LynxViewBuilder.build}). */
    public Context getContext() {
        return getBaseContext();
    }
}
