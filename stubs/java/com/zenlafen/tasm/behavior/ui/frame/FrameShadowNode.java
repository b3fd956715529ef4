package com.zenlafen.tasm.behavior.ui.frame;

import com.zenlafen.tasm.behavior.shadow.ShadowNode;

/**
 * Plain stand-in for the renamed Lynx engine (com.zenlafen, not served): no rendering.
 * The layout node of a frame element (used by {@link BehaviorGenerator}).
 */
public class FrameShadowNode extends ShadowNode {

    public FrameShadowNode() {
    }
}
