package com.zenlafen.jsbridge;

import android.content.Context;

/**
 * Plain stand-in for the renamed Lynx engine (com.zenlafen, not served): no rendering.
 * Base of a native module whose {@link LynxMethod} methods page script calls. The engine builds a
 * module with its {@code com.zenlafen.tasm.behavior.LynxContext} as the context.
 */
public abstract class LynxModule {

    /** The context the module was built with; the engine passes a LynxContext. */
    protected Context mContext;

    public LynxModule(Context context) {
        mContext = context;
    }
}
