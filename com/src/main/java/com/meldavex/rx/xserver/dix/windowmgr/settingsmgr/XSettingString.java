package com.meldavex.rx.xserver.dix.windowmgr.settingsmgr;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

/**
 * Literal _XSETTINGS_SETTINGS element for a literal string
 */
public class XSettingString extends XSetting {
    @NotNull
    public final String value;

    /**
     * Construct a literal string setting
     *
     * @param name  key to identify
     * @param serial serial counter to summarize protocol exchange
     * @param value string value
     */
    public XSettingString(@NotNull String name, int serial, @NotNull String value) {
        super(XSettingType.String, name, serial);

        this.value = value;
    }

    @Override
    protected int getBytesForType() {
        // A 4-byte length, then the string with its pad. A 5-char value takes 4 + 5 + pad bytes.
        return 4 + getStringBytes(value);
    }

    @Override
    protected void encodeData(XByteBuffer buffer) {
        // The length written is the String's char count, the same count getBytesForType uses.
        buffer.putCARD32asInt(value.length());
        buffer.putSTRING8(value, true);
    }

    @Override
    protected void debugType(ProtocolDebugBuilder builder) {
        builder.description("value", value);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // super compares type, name and serial.
        if (!super.equals(o)) return false;

        XSettingString that = (XSettingString) o;

        return value.equals(that.value);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + value.hashCode();
        return result;
    }
}
