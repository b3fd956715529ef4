package com.zenlafen.tasm.behavior.ui.scroll;

import com.zenlafen.tasm.behavior.LynxContext;
import com.zenlafen.tasm.behavior.ui.LynxUI;

/**
 * Plain stand-in for the renamed Lynx engine (com.zenlafen, not served): no rendering.
 * The UI of a scroll-view element.
 */
public class LynxUIScrollView extends LynxUI {

    public LynxUIScrollView(LynxContext context) {
        super(context);
    }
}
