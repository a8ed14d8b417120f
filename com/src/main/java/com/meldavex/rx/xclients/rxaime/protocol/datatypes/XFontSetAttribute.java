/*
 * Attribute carrying a font set name as a CARD16 length followed by that many bytes, decoded with
 * the default charset. write adds padding after the text, and size counts the prefix, the text and
 * that padding.
 */
package com.meldavex.rx.xclients.rxaime.protocol.datatypes;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

public class XFontSetAttribute extends Attribute
{
    public final String fontSet;

    public XFontSetAttribute(String name, int attributeID, String fontSet)
    {
        super(name, attributeID);
        this.fontSet = fontSet;
    }

    @Override
    public void debug(ProtocolDebugBuilder builder)
    {
        builder.description(name, fontSet);
    }

    public static XFontSetAttribute read(XByteBuffer buf, int attributeID, String name)
    {
        int length = buf.getCARD16();
        final byte value[] = new byte[length];
        buf.get(value);
        return new XFontSetAttribute(name, attributeID, new String(value));
    }

    @Override
    public int size()
    {
        // Two prefix bytes, plus the text, plus XByteBuffer.pad of that sum; a 6-byte name gives 2
        // + 6 = 8 before padding is added.
        return 2 + fontSet.getBytes().length + XByteBuffer.pad(2 + fontSet.getBytes().length);
    }

    @Override
    public void write(XByteBuffer buf)
    {
        byte[] bytes = fontSet.getBytes();
        buf.putCARD16(bytes.length);
        buf.put(bytes);
        buf.putPad(2 + bytes.length, 4);
    }

    @Override
    public String toString()
    {
        return super.toString() + " = " + fontSet;
    }
}
