/*
 * Reads one 4-byte value into an immutable CARD32 attribute, writes it back as 4 bytes, and shows
 * it in hex for protocol debugging and in decimal through toString.
 */
package com.meldavex.rx.xclients.rxaime.protocol.datatypes;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

/**
 * Attribute holding one CARD32 value.
 */
public class CARD32Attribute extends Attribute
{
    public final int value;

    public CARD32Attribute(String name, int attributeID, int value)
    {
        super(name, attributeID);
        this.value = value;
    }

    @Override
    public void debug(ProtocolDebugBuilder builder)
    {
        builder.hexInt(name, value);
    }

    public static CARD32Attribute read(XByteBuffer buf, int attributeID, String name)
    {
        // Always takes 4 bytes; AttributeFactory then moves the buffer by the length on the wire.
        return new CARD32Attribute(name, attributeID, buf.getCARD32asInt());
    }

    @Override
    public int size()
    {
        // Fixed, so the length written before the value is 4 and needs no padding.
        return 4;
    }

    @Override
    public void write(XByteBuffer buf)
    {
        buf.putCARD32asInt(value);
    }

    @Override
    public String toString()
    {
        return super.toString() + " = " + value;
    }
}
