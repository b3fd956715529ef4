package com.zenlafen.tasm.behavior.ui;

import com.zenlafen.tasm.behavior.LynxContext;

/**
 * Plain stand-in for the renamed Lynx engine (com.zenlafen, not served): no rendering.
 * The UI of a page element; the stand-in makes no Android view for it.
 */
public class LynxUI {

    protected final LynxContext mContext;

    public LynxUI(LynxContext context) {
        mContext = context;
    }
}
