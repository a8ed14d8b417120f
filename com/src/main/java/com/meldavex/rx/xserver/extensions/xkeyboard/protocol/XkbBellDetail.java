package com.meldavex.rx.xserver.extensions.xkeyboard.protocol;

/**
 * There is only one constant, so AllBellEvents always has ordinal 0.
 */
public enum XkbBellDetail {

    /**
     * All bell events are requested
     */
    AllBellEvents,

}
