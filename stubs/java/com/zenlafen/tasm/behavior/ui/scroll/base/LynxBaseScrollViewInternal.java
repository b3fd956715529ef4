package com.zenlafen.tasm.behavior.ui.scroll.base;

/**
 * Plain stand-in for the renamed Lynx engine (com.zenlafen, not served): no rendering.
 * Contract of the engine's scroll views, extended by {@link LynxBaseScrollViewNestedInternal};
 * the stand-in has no scroll view, so it asks for nothing more.
 */
public interface LynxBaseScrollViewInternal {
}
