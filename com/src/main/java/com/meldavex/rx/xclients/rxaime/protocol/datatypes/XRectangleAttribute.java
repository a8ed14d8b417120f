/*
 * Attribute holding a rectangle in 8 bytes: INT16 x and y for the origin, then CARD16 width and
 * height, read and written in that order. debug and toString print the origin in parentheses and
 * the width and height in brackets.
 */
package com.meldavex.rx.xclients.rxaime.protocol.datatypes;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

public class XRectangleAttribute extends Attribute
{
    private final int x, y;
    private final int width, height;

    public XRectangleAttribute(String name, int attributeID, int x, int y, int width, int height)
    {
        super(name, attributeID);
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    @Override
    public void debug(ProtocolDebugBuilder builder)
    {
        builder.description(name, '(' + String.valueOf(x) + ',' + String.valueOf(y) +
                                    ") for [" + width + ',' + height + ']');
    }

    public static XRectangleAttribute read(XByteBuffer buf, int attributeID, String name)
    {
        int x = buf.getINT16();
        int y = buf.getINT16();
        int w = buf.getCARD16();
        int h = buf.getCARD16();
        return new XRectangleAttribute(name, attributeID, x, y, w, h);
    }

    @Override
    public int size()
    {
        return 8;
    }

    @Override
    public void write(XByteBuffer buf)
    {
        // Casting to short keeps only the low 16 bits of x and y, while width and height go to
        // putCARD16 without a cast.
        buf.putINT16((short) x);
        buf.putINT16((short) y);
        buf.putCARD16(width);
        buf.putCARD16(height);
    }

    @Override
    public String toString()
    {
        return super.toString() + " = (" + x + ", " + y + ") for [" + width + ", " + height + ']';
    }
}
