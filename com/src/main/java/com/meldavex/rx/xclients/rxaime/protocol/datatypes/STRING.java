/*
 * Decodes a string stored as a two-byte length, then that many bytes each widened to a char as an
 * unsigned value, then padding.
 */
package com.meldavex.rx.xclients.rxaime.protocol.datatypes;

import com.meldavex.rx.session.nio.XByteBuffer;

public class STRING
{
    private final String str;

    public static STRING read(XByteBuffer buffer)
    {
        int len = buffer.getShort();
        // The padding covers the two-byte prefix as well as the text, so it is computed from len +
        // 2 before the loop counts len down.
        final int pad = XByteBuffer.pad(len + 2);
        final StringBuilder sb = new StringBuilder(len);
        while (len-- > 0)
        {
            sb.append((char) (buffer.get() & 0xFF));
        }
        buffer.skipPAD8(pad);
        return new STRING(sb.toString());
    }

    public STRING(String str)
    {
        this.str = str;
    }

    public String getString()
    {
        return str;
    }
}
