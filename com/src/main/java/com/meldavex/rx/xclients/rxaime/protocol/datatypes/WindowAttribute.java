/*
 * Attribute carrying a single 32-bit window value. read takes one CARD32 as an int and write puts
 * it back. size is fixed at 4 bytes, and debug and toString show the value in hex.
 */
package com.meldavex.rx.xclients.rxaime.protocol.datatypes;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

public class WindowAttribute extends Attribute
{
    public final int value;

    public WindowAttribute(String name, int attributeID, int value)
    {
        super(name, attributeID);
        this.value = value;
    }

    @Override
    public void debug(ProtocolDebugBuilder builder)
    {
        builder.hexInt(name, value);
    }

    public static WindowAttribute read(XByteBuffer buf, int attributeID, String name)
    {
        int value = buf.getCARD32asInt();
        return new WindowAttribute(name, attributeID, value);
    }

    @Override
    public int size()
    {
        return 4;
    }

    @Override
    public void write(XByteBuffer buf)
    {
        buf.putCARD32(value);
    }

    @Override
    public String toString()
    {
        // Integer.toHexString prints a negative int as its unsigned bit pattern, so -1 shows as
        // 0xffffffff.
        return super.toString() + " = 0x" + Integer.toHexString(value);
    }
}
