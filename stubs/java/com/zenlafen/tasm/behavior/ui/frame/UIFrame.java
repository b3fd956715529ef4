package com.zenlafen.tasm.behavior.ui.frame;

import com.zenlafen.tasm.behavior.LynxContext;
import com.zenlafen.tasm.behavior.ui.LynxUI;

/**
 * Plain stand-in for the renamed Lynx engine (com.zenlafen, not served): no rendering.
 * The UI of a frame element (used by {@link BehaviorGenerator}).
 */
public class UIFrame extends LynxUI {

    /** {@code param} is the engine's creation parameter, passed on unchanged by the behaviour. */
    public UIFrame(LynxContext context, Object param) {
        super(context);
    }
}
