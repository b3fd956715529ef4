package com.zenlafen.tasm.behavior.shadow;

/**
 * Plain stand-in for the renamed Lynx engine (com.zenlafen, not served): no rendering.
 * The layout node of a page element; the stand-in lays nothing out.
 */
public class ShadowNode {

    public ShadowNode() {
    }
}
