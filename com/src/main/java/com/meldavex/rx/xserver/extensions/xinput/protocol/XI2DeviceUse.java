/*
 * Maps XI2 device use wire values to constants by ordinal and groups them with four predicates by
 * role and kind.
 */
package com.meldavex.rx.xserver.extensions.xinput.protocol;

/**
 * The XI2 device use. Each ordinal equals the wire value: MasterPointer is 1, FloatingSlave 5.
 */
public enum XI2DeviceUse {
    /**
     * Placeholder that keeps MasterPointer at 1.
     */
    Unused_0,
    MasterPointer,
    MasterKeyboard,
    SlavePointer,
    SlaveKeyboard,
    FloatingSlave;

    /**
     * Unused_0 satisfies none of the four predicates.
     */
    public boolean isMaster() {
        return this == MasterPointer || this == MasterKeyboard;
    }

    /**
     * FloatingSlave counts as a slave but, like Unused_0, is neither a pointer nor a keyboard.
     */
    public boolean isSlave() {
        return this == SlavePointer || this == SlaveKeyboard || this == FloatingSlave;
    }

    public boolean isPointer() {
        return this == MasterPointer || this == SlavePointer;
    }

    public boolean isKeyboard() {
        return this == MasterKeyboard || this == SlaveKeyboard;
    }
}
