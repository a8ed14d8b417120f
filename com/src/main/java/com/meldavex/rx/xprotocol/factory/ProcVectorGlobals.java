package com.meldavex.rx.xprotocol.factory;

/**
 * Global constant properties for procedure vectors.
 */
public class ProcVectorGlobals {
    private ProcVectorGlobals() {}

    public static final int BYTE_RANGE = 0x100;
    /**
     * This is 0x80, or 128: half of the 256 values a byte can hold.
     */
    public static final int HALF_OF_BYTE_RANGE = BYTE_RANGE / 2;
}
