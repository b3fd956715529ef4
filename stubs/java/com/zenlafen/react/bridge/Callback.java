package com.zenlafen.react.bridge;

/**
 * Plain stand-in for the renamed Lynx engine (com.zenlafen, not served): no rendering.
 * A script function handed to a module method; the module answers by invoking it.
 */
public interface Callback {

    void invoke(Object... args);
}
