/*
 * Attribute holding a point as two signed 16-bit coordinates. It is read as INT16 x then y,
 * written in the same order and always 4 bytes long, and debug and toString print it as (x,y).
 */
package com.meldavex.rx.xclients.rxaime.protocol.datatypes;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

public class XPointAttribute extends Attribute
{
    public final int x;
    public final int y;

    public XPointAttribute(String name, int attributeID, int x, int y)
    {
        super(name, attributeID);
        this.x = x;
        this.y = y;
    }

    @Override
    public void debug(ProtocolDebugBuilder builder)
    {
        builder.description(name, '(' + String.valueOf(x) + ',' + String.valueOf(y) + ')');
    }

    public static XPointAttribute read(XByteBuffer buf, int attributeID, String name)
    {
        int x = buf.getINT16();
        int y = buf.getINT16();
        return new XPointAttribute(name, attributeID, x, y);
    }

    @Override
    public int size()
    {
        return 4;
    }

    @Override
    public void write(XByteBuffer buf)
    {
        // The casts keep only the low 16 bits, so a value outside the short range such as 40000 is
        // written as -25536.
        buf.putINT16((short) x);
        buf.putINT16((short) y);
    }

    @Override
    public String toString()
    {
        return super.toString() + " = (" + x + ", " + y + ')';
    }
}
