package com.zenlafen.tasm.performance.fsp;

/**
 * Plain stand-in for the renamed Lynx engine (com.zenlafen, not served): no rendering.
 * Receiver of meaningful-content snapshots; the stand-in captures none, so it asks for nothing.
 */
public interface IMeaningfulContentSnapshotCaptureHandler {
}
