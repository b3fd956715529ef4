package com.zenlafen.tasm.performance.fsp;

/**
 * Plain stand-in for the renamed Lynx engine (com.zenlafen, not served): no rendering.
 * A first-screen snapshot of a page; the stand-in takes none.
 */
public class FSPSnapshot {
}
