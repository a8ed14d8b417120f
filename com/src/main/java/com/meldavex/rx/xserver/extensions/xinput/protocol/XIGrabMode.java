/*
 * Wire values by ordinal: Sync is 0, Async 1 and Touch 2.
 */
package com.meldavex.rx.xserver.extensions.xinput.protocol;

/**
 * The grab mode of XI2 passive grabs. Sync and Async have the ordinals of the core GrabMode.
 */
public enum XIGrabMode {
    Sync,
    Async,
    Touch,
}
