/*
 * Outcomes of a grab attempt, as returned by DeviceGrabProposal.
 */
package com.meldavex.rx.xserver.dix.grab;

public enum GrabReplyStatus {
    GrabSuccess
    , AlreadyGrabbed
    , GrabInvalidTime
    , GrabNotViewable
    , GrabFrozen
}
