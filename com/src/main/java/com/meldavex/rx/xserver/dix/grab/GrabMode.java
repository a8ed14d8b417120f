/*
 * Two grab modes, Sync and Async, with no attached data.
 */
package com.meldavex.rx.xserver.dix.grab;

public enum GrabMode {
    Sync
    , Async
}
