package com.zenlafen.tasm.behavior.ui.swiper;

import com.zenlafen.tasm.behavior.shadow.ShadowNode;

/**
 * Plain stand-in for the renamed Lynx engine (com.zenlafen, not served): no rendering.
 * The layout node of a swiper element.
 */
public class SwiperShadowNode extends ShadowNode {

    public SwiperShadowNode() {
    }
}
