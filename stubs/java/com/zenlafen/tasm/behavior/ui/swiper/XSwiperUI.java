package com.zenlafen.tasm.behavior.ui.swiper;

import com.zenlafen.tasm.behavior.LynxContext;
import com.zenlafen.tasm.behavior.ui.LynxUI;

/**
 * Plain stand-in for the renamed Lynx engine (com.zenlafen, not served): no rendering.
 * The UI of a swiper element.
 */
public class XSwiperUI extends LynxUI {

    /** {@code param} is the engine's creation parameter, passed on unchanged by the behaviour. */
    public XSwiperUI(LynxContext context, Object param) {
        super(context);
    }
}
