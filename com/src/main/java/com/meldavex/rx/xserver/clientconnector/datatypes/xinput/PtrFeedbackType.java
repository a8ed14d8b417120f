package com.meldavex.rx.xserver.clientconnector.datatypes.xinput;

/**
 * A control of a pointer feedback
 */
public enum PtrFeedbackType {
    /**
     * Ordinals run DvAccelNum 0, DvAccelDenom 1, DvThreshold 2, so keep this order.
     */
    DvAccelNum,
    DvAccelDenom,
    DvThreshold
}
