/*
 * Integer element of the XSETTINGS settings data. The constructor passes the Integer type, name
 * and serial to XSetting. The overrides supply the size and encoding of the one int value, its
 * debug output, and equality that adds the value to what super compares.
 */
package com.meldavex.rx.xserver.dix.windowmgr.settingsmgr;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

/**
 * Literal _XSETTINGS_SETTINGS element for an integer
 */
public class XSettingInteger extends XSetting {
    public final int value; // INT32

    public XSettingInteger(@NotNull String name, int serial, int value) {
        super(XSettingType.Integer, name, serial);
        this.value = value;
    }

    /**
     * Must stay in step with encodeData, which writes exactly one CARD32. If the two disagree, the
     * encoded element length no longer matches its bytes.
     */
    @Override
    protected int getBytesForType() {
        // One 4-byte value.
        return 4;
    }

    @Override
    protected void encodeData(XByteBuffer buffer) {
        buffer.putCARD32asInt(value);
    }

    @Override
    protected void debugType(ProtocolDebugBuilder builder) {
        // Shown in decimal in protocol debug output.
        builder.decimal("value", value);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // super compares type, name and serial.
        if (!super.equals(o)) return false;
        XSettingInteger that = (XSettingInteger) o;
        return value == that.value;
    }

    @Override
    public int hashCode() {
        // Mixes in the value after the base hash, so settings equal by type, name and serial but
        // not by value usually hash differently.
        return 31 * super.hashCode() + value;
    }
}
